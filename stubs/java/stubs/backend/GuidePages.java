// Stand-in for the app's backend server: city guides, their lists and neighbourhoods, points of interest, the map.
package stubs.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GuidePages {
	/** Miles from the map's centre within which an item is nearby. */
	private static final double NEAR = 50;
	/** POI types in the order their groups are listed. */
	private static final List<String> TYPES = Arrays.asList("coaster", "ride", "show", "shop", "poi");

	static void register(BackendServer s) {
		s.page("cityguide", GuidePages::cityguide);
		s.page("cityguidelocal", GuidePages::cityguidelocal);
		s.page("cityguidelist", GuidePages::cityguidelist);
		s.page("poi", GuidePages::poi);
		s.page("location", GuidePages::location);
	}

	/** The city dmaid with its parent and counts, its promotions (tag _dma), then its places filtered and sorted. */
	static void cityguide(Req r) throws Exception {
		List<Map<String, String>> out = new ArrayList<>();
		Map<String, String> city = city(r, r.p("dmaid"));
		if (city != null) {
			city = new LinkedHashMap<>(city);
			Map<String, String> parent = city(r, Store.g(city, "parentDMAID"));
			city.put("parentDMAName", parent == null ? "" : Store.g(parent, "name"));
			city.put("childDMACount", String.valueOf(children(r).size()));
			city.put("listCount", String.valueOf(lists(r).size()));
			out.add(city);
			for (Map<String, String> a : r.store.records) {
				if (!Store.g(a, "alertID").isEmpty() && r.p("dmaid").equals(Store.g(a, "_dma"))) {
					out.add(a);
				}
			}
			out.addAll(Store.sort(r, r.store.filter(r, r.store.view(r, "Attraction", "Event", "POI"))));
		}
		r.xml(out);
	}

	/** The lists of dmaid and its neighbourhoods. */
	static void cityguidelocal(Req r) throws Exception {
		r.xml(lists(r));
	}

	/** The neighbourhoods of dmaid, grouped by headerText. */
	static void cityguidelist(Req r) throws Exception {
		List<Map<String, String>> out = children(r);
		out.sort(Comparator.comparing((Map<String, String> c) -> Store.g(c, "headerText")).thenComparing(c -> Store.g(c, "title")));
		r.xml(out);
	}

	/** The points of interest of attractionid, grouped by type. */
	static void poi(Req r) throws Exception {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> p : r.store.view(r, "POI")) {
			if (Store.g(p, "_attraction").equals(r.p("attractionid"))) {
				out.add(p);
			}
		}
		out.sort(Comparator.comparingInt((Map<String, String> p) -> {
			int i = TYPES.indexOf(Store.g(p, "type").toLowerCase());
			return i < 0 ? TYPES.size() : i;
		}).thenComparing(p -> Store.g(p, "type")).thenComparing(p -> Store.g(p, "title")));
		r.xml(out);
	}

	/** Places, events and POIs within NEAR miles of lat/lon whatever the city, filtered and sorted, then the suggestions. */
	static void location(Req r) throws Exception {
		r.q.remove("dmaid");
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : Store.sort(r, r.store.filter(r, r.store.view(r, "Attraction", "Event", "POI")))) {
			if (a.containsKey("_mi") && Double.parseDouble(a.get("_mi")) <= NEAR) {
				out.add(a);
			}
		}
		for (Map<String, String> a : r.store.view(r, "Suggestion")) {
			if (Store.g(a, "_page").equals("location")) {
				out.add(a);
			}
		}
		r.xml(out);
	}

	private static Map<String, String> city(Req r, String dmaid) {
		for (Map<String, String> c : r.store.view(r, "City")) {
			if (!dmaid.isEmpty() && dmaid.equals(c.get("dmaID"))) {
				return c;
			}
		}
		return null;
	}

	private static List<Map<String, String>> children(Req r) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> c : r.store.view(r, "City")) {
			if (!r.p("dmaid").isEmpty() && r.p("dmaid").equals(c.get("parentDMAID"))) {
				out.add(c);
			}
		}
		return out;
	}

	private static List<Map<String, String>> lists(Req r) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> l : r.store.view(r, "List")) {
			if (!r.p("dmaid").isEmpty() && r.store.inDma(Store.g(l, "dmaID"), r.p("dmaid"))) {
				out.add(l);
			}
		}
		return out;
	}
}
