// Stand-in for the app's backend server: lists, events, offers, alerts (read/deleted state) and view hits.
package stubs.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class AlertPages {
	/** Per reader (member, else device): alertIDs read, alertIDs deleted. */
	private final Map<String, Set<String>> viewed = new ConcurrentHashMap<>(), deleted = new ConcurrentHashMap<>();
	/** Views per item identity (Store.key of the hit's query). */
	private final Map<String, Integer> hits = new ConcurrentHashMap<>();

	static void register(BackendServer s) {
		AlertPages p = new AlertPages();
		s.page("list", AlertPages::list);
		s.page("events", AlertPages::events);
		s.page("deals", AlertPages::deals);
		s.page("dealfavorites", AlertPages::dealfavorites);
		s.page("messages", p::messages);
		s.page("messagesent", p::messagesent);
		s.page("hit", p::hit);
	}

	/** The attractions and events (by eventID) of list lid's _items, filtered and sorted. */
	static void list(Req r) throws Exception {
		List<String> ids = new ArrayList<>();
		for (Map<String, String> l : r.store.view(r, "List")) {
			if (Store.g(l, "attractionID").equals(r.p("lid"))) {
				Collections.addAll(ids, Store.g(l, "_items").split(","));
			}
		}
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : r.store.view(r, "Attraction", "Event")) {
			if (ids.contains(Store.g(a, Store.g(a, "systemCategory").equals("Event") ? "eventID" : "attractionID"))) {
				out.add(a);
			}
		}
		r.xml(Store.sort(r, r.store.filter(r, out)));
	}

	/** Events in the filter's window (of attractionid when given), by date, then by the request's sort. */
	static void events(Req r) throws Exception {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> e : r.store.filter(r, r.store.view(r, "Event"))) {
			if (!r.has("attractionid") || Store.g(e, "attractionID").equals(r.p("attractionid"))) {
				out.add(e);
			}
		}
		Store.sort(r, out).sort(Comparator.comparingDouble(e -> Double.parseDouble(e.getOrDefault("_days", "0"))));
		r.xml(out);
	}

	/** Offers of attractionid, else all the filters allow; priority ones first. */
	static void deals(Req r) throws Exception {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> d : r.store.view(r, "Deal")) {
			if (!r.has("attractionid") || Store.g(d, "attractionID").equals(r.p("attractionid"))) {
				out.add(d);
			}
		}
		r.xml(priority(r.has("attractionid") ? out : Store.sort(r, r.store.filter(r, out))));
	}

	/** Offers on the attractions among member mid's favourites. */
	static void dealfavorites(Req r) throws Exception {
		Set<String> favs = r.member().isEmpty() ? Collections.emptySet() : r.store.favorites(r.member());
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> d : r.store.view(r, "Deal")) {
			if (favs.contains(Store.key(Collections.singletonMap("attractionid", Store.g(d, "attractionID"))))) {
				out.add(d);
			}
		}
		r.xml(priority(out));
	}

	private static List<Map<String, String>> priority(List<Map<String, String>> list) {
		list.sort(Comparator.comparing(d -> !Store.g(d, "hasPriority").equalsIgnoreCase("True")));
		return list;
	}

	private static String reader(Req r) {
		return r.member().isEmpty() ? "device:" + r.p("deviceid") : "member:" + r.member();
	}

	/** Alerts to everyone, this member or this device, not deleted; each carries its target's record. */
	void messages(Req r) throws Exception {
		Set<String> read = viewed.getOrDefault(reader(r), Collections.emptySet());
		Set<String> gone = deleted.getOrDefault(reader(r), Collections.emptySet());
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : r.store.view(r, "Message")) {
			String to = Store.g(m, "_to"), id = Store.g(m, "alertID");
			if ((to.isEmpty() || to.equals(r.member()) || to.equals(r.p("deviceid"))) && !gone.contains(id)) {
				Map<String, String> msg = new LinkedHashMap<>(target(r, Store.g(m, "_target")));
				m.forEach((k, v) -> {
					if (!k.equals("systemCategory")) {
						msg.put(k, v);
					}
				});
				msg.put("alertViewed", read.contains(id) ? "True" : "");
				out.add(msg);
			}
		}
		r.xml(out);
	}

	/** "Kind:id" (Event by eventID, City by dmaID, others by attractionID) as this request sees it. */
	private static Map<String, String> target(Req r, String t) {
		String[] kv = t.split(":", 2);
		String idKey = kv[0].equalsIgnoreCase("Event") ? "eventID" : kv[0].equalsIgnoreCase("City") ? "dmaID" : "attractionID";
		for (Map<String, String> a : r.store.view(r, kv[0])) {
			if (kv.length > 1 && Store.g(a, idKey).equals(kv[1])) {
				return a;
			}
		}
		return Collections.singletonMap("systemCategory", "");
	}

	/** action=view marks alert msid read, action=delete removes it, for this reader. */
	void messagesent(Req r) throws Exception {
		Map<String, Set<String>> state = r.p("action").equalsIgnoreCase("view") ? viewed : r.p("action").equalsIgnoreCase("delete") ? deleted : null;
		if (state != null && !r.p("msid").isEmpty()) {
			state.computeIfAbsent(reader(r), k -> ConcurrentHashMap.newKeySet()).add(r.p("msid"));
		}
		r.xml(Collections.emptyList());
	}

	/** Counts a view of the item named by returnValue()'s keys; answers the count so far as countTotal. */
	void hit(Req r) throws Exception {
		String item = Store.key(r.q);
		int n = item.isEmpty() ? 0 : hits.merge(item, 1, Integer::sum);
		Map<String, String> rec = new LinkedHashMap<>();
		rec.put("countTotal", String.valueOf(n));
		r.xml(Collections.singletonList(rec));
	}
}
