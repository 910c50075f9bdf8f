// Stand-in for the app's backend server: getting there (parking, bike stations, travel options, transit timetable).
package stubs.backend;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class TravelPages {
	static void register(BackendServer s) {
		s.page("parking", r -> near(r, "Parking"));
		s.page("travelbike", r -> near(r, "Bike"));
		s.page("travel", TravelPages::travel);
		s.page("travelroute", r -> r.xml(of(r, "Route", "travelTravelID", r.p("travelid"))));
		s.page("travelstops", TravelPages::travelstops);
		s.page("travelstop", TravelPages::travelstop);
		s.page("site", TravelPages::site);
	}

	/** Places of this kind the request's filters allow, sorted (nearest first by default). */
	static void near(Req r, String kind) throws Exception {
		r.xml(abs(r, Store.sort(r, r.store.filter(r, r.store.view(r, kind)))));
	}

	/** Travel options of the city dmaid, else of the city nearest lat/lon; the transit suggestion last. */
	static void travel(Req r) throws Exception {
		String dma = r.p("dmaid");
		if (dma.isEmpty()) {
			dma = r.store.view(r, "City").stream().filter(c -> Store.g(c, "parentDMAID").isEmpty() && c.containsKey("_mi"))
					.min(Comparator.comparingDouble(c -> Double.parseDouble(c.get("_mi")))).map(c -> c.get("dmaID")).orElse("");
		}
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : r.store.view(r, "Travel")) {
			if (r.store.inDma(Store.g(a, "dmaID"), dma)) {
				out.add(a);
			}
		}
		out.addAll(of(r, "Suggestion", "_page", "travel"));
		r.xml(abs(r, out));
	}

	/** The stops of route routeid in order, each with both directions (named for the end they run to) and the route's colours. */
	static void travelstops(Req r) throws Exception {
		List<Map<String, String>> stops = of(r, "Stop", "travelTravelID", r.p("travelid"), "travelRouteID", r.p("routeid"));
		for (Map<String, String> route : of(r, "Route", "travelTravelID", r.p("travelid"), "travelRouteID", r.p("routeid"))) {
			for (Map<String, String> s : stops) {
				s.put("travelDirection", route.get("_dir1"));
				s.put("travelDirectionText", "To " + stops.get(stops.size() - 1).get("travelLabel"));
				s.put("travelStopID2", s.get("travelStopID"));
				s.put("travelDirection2", route.get("_dir2"));
				s.put("travelDirectionText2", "To " + stops.get(0).get("travelLabel"));
				colours(route, s);
			}
		}
		r.xml(stops);
	}

	/** The next five arrivals at stopid going dir, from now: departures from the route's end every _headway minutes from _first to _last, plus the stop's running time. */
	static void travelstop(Req r) throws Exception {
		List<Map<String, String>> out = new ArrayList<>();
		List<Map<String, String>> stops = of(r, "Stop", "travelTravelID", r.p("travelid"), "travelRouteID", r.p("routeid"));
		for (Map<String, String> route : of(r, "Route", "travelTravelID", r.p("travelid"), "travelRouteID", r.p("routeid"))) {
			boolean one = r.p("dir").equals(route.get("_dir1"));
			if (!one && !r.p("dir").equals(route.get("_dir2"))) {
				continue;
			}
			long end = Long.parseLong(stops.get(stops.size() - 1).get("_min"));
			String to = stops.get(one ? stops.size() - 1 : 0).get("travelLabel");
			long first = LocalTime.parse(route.get("_first")).toSecondOfDay() / 60, last = LocalTime.parse(route.get("_last")).toSecondOfDay() / 60;
			LocalDateTime now = LocalDateTime.now();
			for (Map<String, String> s : stops) {
				if (!s.get("travelStopID").equals(r.p("stopid"))) {
					continue;
				}
				long run = one ? Long.parseLong(s.get("_min")) : end - Long.parseLong(s.get("_min"));
				for (int day = 0; day < 2; day++) {
					for (long t = first; t <= last && out.size() < 5; t += Long.parseLong(route.get("_headway"))) {
						LocalDateTime at = LocalDate.now().plusDays(day).atStartOfDay().plusMinutes(t + run);
						if (!at.isBefore(now)) {
							Map<String, String> a = new LinkedHashMap<>();
							a.put("title", route.get("travelLabel") + " to " + to);
							a.put("subtitle", "Arrives " + at.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)));
							a.put("travelTime", Duration.between(now, at).toMinutes() + " min");
							out.add(colours(route, a));
						}
					}
				}
			}
		}
		r.xml(out);
	}

	/** The web page of a parking place or travel page, by attractionID. */
	static void site(Req r) throws Exception {
		StringBuilder b = new StringBuilder("<html><body>");
		for (Map<String, String> a : r.store.view(r, "Parking", "Travel")) {
			if (Store.g(a, "attractionID").equals(r.p("id"))) {
				b.append("<h2>").append(Req.esc(a.get("title"))).append("</h2><p>").append(Req.esc(Store.g(a, "subtitle")))
						.append("</p><p>").append(Req.esc(Store.g(a, "price"))).append("</p>");
			}
		}
		r.send("text/html", b.append("</body></html>").toString());
	}

	/** Records of this kind whose fields equal the given name, value pairs. */
	static List<Map<String, String>> of(Req r, String kind, String... match) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : r.store.view(r, kind)) {
			boolean keep = true;
			for (int i = 0; i < match.length; i += 2) {
				keep &= Store.g(a, match[i]).equals(match[i + 1]);
			}
			if (keep) {
				out.add(a);
			}
		}
		return out;
	}

	private static Map<String, String> colours(Map<String, String> route, Map<String, String> a) {
		a.put("colorHEX", route.get("colorHEX"));
		a.put("colorText", route.get("colorText"));
		a.put("travelType", route.get("travelType"));
		return a;
	}

	/** A website on this server ("/...") as an absolute address. */
	private static List<Map<String, String>> abs(Req r, List<Map<String, String>> list) {
		for (Map<String, String> a : list) {
			if (Store.g(a, "website").startsWith("/")) {
				a.put("website", r.base + a.get("website"));
			}
		}
		return list;
	}
}
