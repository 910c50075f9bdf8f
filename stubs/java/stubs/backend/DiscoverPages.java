// Stand-in for the app's backend server: the home feed, member lookup, favourites and crash reports.
package stubs.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class DiscoverPages {
	static void register(BackendServer s) {
		s.page("discover", DiscoverPages::discover);
		s.page("memberid", DiscoverPages::memberid);
		s.page("favorite", DiscoverPages::favorite);
		s.page("reporterror", DiscoverPages::reporterror);
	}

	/** Top cities, the lists (of dmaid when set), then attractions and events filtered and sorted. */
	static void discover(Req r) throws Exception {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> c : Store.sort(r, r.store.view(r, "City"))) {
			if (Store.g(c, "parentDMAID").isEmpty()) {
				out.add(c);
			}
		}
		for (Map<String, String> l : r.store.view(r, "List")) {
			if (r.p("dmaid").isEmpty() || r.store.inDma(Store.g(l, "dmaID"), r.p("dmaid"))) {
				out.add(l);
			}
		}
		out.addAll(Store.sort(r, r.store.filter(r, r.store.view(r, "Attraction", "Event"))));
		r.xml(out);
	}

	/** The member bound to this deviceid; no record at all when none is. */
	static void memberid(Req r) throws Exception {
		Map<String, String> m = r.store.members.get(r.store.devices.getOrDefault(r.p("deviceid"), ""));
		r.xml(m == null ? Collections.emptyList() : Collections.singletonList(m));
	}

	/** action=add|delete of the item named by returnValue()'s keys, for member mid. */
	static void favorite(Req r) throws Exception {
		String item = Store.key(r.q);
		if (!r.member().isEmpty() && !item.isEmpty()) {
			Set<String> favs = r.store.favorites(r.member());
			if (r.p("action").equalsIgnoreCase("add")) {
				favs.add(item);
			} else if (r.p("action").equalsIgnoreCase("delete")) {
				favs.remove(item);
			}
		}
		r.xml(Collections.emptyList());
	}

	/** Keeps the posted form field "error". */
	static void reporterror(Req r) throws Exception {
		r.store.errors.add(r.p("error"));
		System.err.println("reporterror: " + r.p("error"));
		r.xml(Collections.emptyList());
	}
}
