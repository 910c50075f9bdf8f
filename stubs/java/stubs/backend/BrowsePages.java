// Stand-in for the app's backend server: search, reviews, and the web pages of an item, travel option or form.
package stubs.backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class BrowsePages {
	/** Item identity to writer (member, else device) to {rate, review}. */
	final Map<String, Map<String, String[]>> reviews = new ConcurrentHashMap<>();
	/** Submitted suggestion forms: page, writer, then the form's fields. */
	final List<Map<String, String>> suggestions = new CopyOnWriteArrayList<>();

	static void register(BackendServer s) {
		BrowsePages p = new BrowsePages();
		s.page("searchcontest", r -> r.xml(r.store.view(r, "SearchContest")));
		s.page("search", BrowsePages::search);
		s.page("writereview", p::writereview);
		s.page("reviews", p::reviews);
		s.page("stats", p::stats);
		s.page("hours", BrowsePages::hours);
		s.page("ticket", BrowsePages::ticket);
		s.page("travelpage", BrowsePages::travelpage);
		s.page("privacypolicy", r -> html(r, "Privacy Policy", "<p>We keep your device id, your member id and what you post (favourites, reviews, suggestions) to run this service, and nothing else. " + who(r) + "</p>"));
		s.page("termsofservice", r -> html(r, "Terms of Service", "<p>Reviews and suggestions you post must be your own and may be shown to other members. " + who(r) + "</p>"));
		s.page("help", r -> html(r, "Help", "<p>Discover shows what is near you; Search finds places, events and cities by name; the star keeps a favourite once you are signed in. " + who(r) + "</p>"));
		for (String f : new String[] {"suggest", "transitsuggest", "eventsuggest"}) {
			s.page(f, r -> p.suggest(r, f));
		}
	}

	/** Attractions, events, POIs, cities and search suggestions having every word of q, under the filter. */
	static void search(Req r) throws Exception {
		List<Map<String, String>> out = new ArrayList<>();
		String[] words = r.p("q").toLowerCase().trim().split("\\W+");
		for (Map<String, String> a : r.store.filter(r, r.store.view(r, "Attraction", "Event", "POI", "City", "ScavengerHunt", "Suggestion"))) {
			String text = " " + String.join(" ", Store.g(a, "name"), Store.g(a, "title"), Store.g(a, "subtitle"), Store.g(a, "type"), Store.g(a, "category")).toLowerCase().replaceAll("\\W+", " ");
			boolean keep = words.length > 0 && !words[0].isEmpty() && (!Store.g(a, "systemCategory").equals("Suggestion") || Store.g(a, "_page").equals("search"));
			for (String w : words) {
				keep &= text.contains(" " + w);
			}
			if (keep) {
				out.add(a);
			}
		}
		r.xml(Store.sort(r, out));
	}

	/** The record named by returnValue()'s keys, or null. */
	static Map<String, String> item(Req r) {
		String key = Store.key(r.q);
		for (Map<String, String> a : r.store.records) {
			if (!key.isEmpty() && Store.id(a).equals(key)) {
				return a;
			}
		}
		return null;
	}

	static String writer(Req r) {
		return r.member().isEmpty() ? "device " + r.p("deviceid") : r.member();
	}

	static String who(Req r) {
		Map<String, String> m = r.store.members.get(r.member());
		return m == null ? "You are not signed in." : "Signed in as " + Req.esc(Store.g(m, "memberName")) + ".";
	}

	static void html(Req r, String title, String body) throws Exception {
		r.send("text/html", "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head><body><h2>" + Req.esc(title) + "</h2>" + body + "</body></html>");
	}

	/** Stores rate and review by this member (or this device when signed out) on the item; a rewrite replaces it. */
	void writereview(Req r) throws Exception {
		String item = Store.key(r.q);
		if (!item.isEmpty() && r.has("rate")) {
			reviews.computeIfAbsent(item, k -> new ConcurrentHashMap<>()).put(writer(r), new String[] {r.p("rate"), r.p("review")});
			System.err.println("writereview: " + item + " by " + writer(r) + ": " + r.p("rate") + " " + r.p("review"));
		}
		r.xml(Collections.emptyList());
	}

	/** {average rating, number of reviews}: the record's own with the posted ratings (0 = no rating) counted in. */
	double[] rating(Req r, Map<String, String> a) {
		double n, sum;
		try {
			n = Double.parseDouble(Store.g(a, "reviewCount"));
			sum = n * Double.parseDouble(Store.g(a, "rating"));
		} catch (NumberFormatException e) {
			n = sum = 0;
		}
		double rated = n;
		for (String[] v : reviews.getOrDefault(Store.id(a), Collections.emptyMap()).values()) {
			int rate = Integer.parseInt(v[0].isEmpty() ? "0" : v[0]);
			sum += rate;
			rated += rate > 0 ? 1 : 0;
			n++;
		}
		return new double[] {rated == 0 ? 0 : sum / rated, n};
	}

	void reviews(Req r) throws Exception {
		Map<String, String> a = item(r);
		if (a == null) {
			html(r, "Reviews", "<p>No such item.</p>");
			return;
		}
		double[] rt = rating(r, a);
		StringBuilder b = new StringBuilder(String.format(Locale.US, "<p>Rating %.1f of 5 from %d reviews</p>", rt[0], (int) rt[1]));
		for (Map.Entry<String, String[]> e : reviews.getOrDefault(Store.id(a), Collections.emptyMap()).entrySet()) {
			Map<String, String> m = r.store.members.get(e.getKey());
			b.append("<p><b>").append(m == null ? "Guest" : Req.esc(Store.g(m, "memberName"))).append("</b> ")
					.append(e.getValue()[0].equals("0") ? "(No Rating)" : e.getValue()[0] + " of 5").append("<br>").append(Req.esc(e.getValue()[1])).append("</p>");
		}
		html(r, Store.g(a, "name"), b.toString());
	}

	/** Rating, reviews, members keeping it as a favourite, upcoming events at it. */
	void stats(Req r) throws Exception {
		Map<String, String> a = item(r);
		if (a == null) {
			html(r, "Stats", "<p>No such item.</p>");
			return;
		}
		double[] rt = rating(r, a);
		long favs = r.store.favorites.values().stream().filter(f -> f.contains(Store.id(a))).count();
		html(r, Store.g(a, "name"), String.format(Locale.US, "<p>Rating: %.1f of 5</p><p>Reviews: %d</p><p>Favourite of: %d members</p><p>Upcoming events: %d</p>",
				rt[0], (int) rt[1], favs, events(r, a).size()));
	}

	/** Events at the item's attraction (the event itself for an event), in date order. */
	static List<Map<String, String>> events(Req r, Map<String, String> a) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> e : r.store.view(r, "Event")) {
			if (Store.g(a, "systemCategory").equalsIgnoreCase("Event") ? Store.id(e).equals(Store.id(a)) : Store.g(e, "attractionID").equals(Store.g(a, "attractionID"))) {
				out.add(e);
			}
		}
		out.sort((x, y) -> Double.compare(Double.parseDouble(Store.g(x, "_days")), Double.parseDouble(Store.g(y, "_days"))));
		return out;
	}

	/** The next seven days: opening hours, and the events at it on that day. */
	static void hours(Req r) throws Exception {
		Map<String, String> a = item(r);
		StringBuilder b = new StringBuilder("<table>");
		for (int d = 0; a != null && d < 7; d++) {
			String day = LocalDate.now().plusDays(d).format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US));
			b.append("<tr><td>").append(day).append("</td><td>").append(Req.esc(Store.g(a, "systemCategory").equalsIgnoreCase("Event") ? "" : Store.g(a, "hours")));
			for (Map<String, String> e : events(r, a)) {
				if (Store.g(e, "eventDate").equals(day)) {
					b.append("<br>").append(Req.esc(e.get("hours") + " " + e.get("name")));
				}
			}
			b.append("</td></tr>");
		}
		html(r, a == null ? "Hours" : Store.g(a, "name"), b.append("</table>").toString());
	}

	/** Admission, then tickets for its events. */
	static void ticket(Req r) throws Exception {
		Map<String, String> a = item(r);
		StringBuilder b = new StringBuilder();
		if (a != null && !Store.g(a, "systemCategory").equalsIgnoreCase("Event")) {
			b.append("<p>Admission: ").append(Req.esc(Store.g(a, "price"))).append("</p>");
		}
		for (Map<String, String> e : a == null ? Collections.<Map<String, String>>emptyList() : events(r, a)) {
			if (Store.g(e, "hasTickets").equalsIgnoreCase("True")) {
				b.append("<p>").append(Req.esc(e.get("name") + ", " + e.get("eventDate") + " at " + e.get("hours") + ": " + e.get("price"))).append("</p>");
			}
		}
		html(r, a == null ? "Tickets" : Store.g(a, "name"), b.length() == 0 ? "<p>No tickets on sale.</p>" : b.toString());
	}

	/** The travel option record of travelid. */
	static void travelpage(Req r) throws Exception {
		for (Map<String, String> a : r.store.view(r, "Travel")) {
			if (Store.g(a, "travelTravelID").equals(r.p("travelid"))) {
				html(r, Store.g(a, "title"), "<p>" + Req.esc(Store.g(a, "subtitle")) + "</p><p>" + Req.esc(Store.g(a, "description")) + "</p><p>" + Req.esc(Store.g(a, "price")) + "</p>");
				return;
			}
		}
		html(r, "Travel", "<p>No such travel option.</p>");
	}

	/** A suggestion form; a posted one with a name is kept and thanked for. */
	void suggest(Req r, String page) throws Exception {
		String what = page.equals("eventsuggest") ? "an event" : page.equals("transitsuggest") ? "a transit system" : "a place";
		if (!r.p("name").trim().isEmpty()) {
			Map<String, String> s = new ConcurrentHashMap<>(r.q);
			s.put("_page", page);
			s.put("_writer", writer(r));
			suggestions.add(s);
			html(r, "Thank you", "<p>We will look at " + Req.esc(r.p("name")) + ". " + who(r) + "</p>");
			return;
		}
		html(r, "Suggest " + what, (r.has("name") ? "<p>Please give a name.</p>" : "") + "<form method=\"post\" action=\"" + page + ".aspx?" + Req.esc(String.valueOf(r.ex.getRequestURI().getRawQuery()))
				+ "\"><p>Name: <input name=\"name\"></p><p>Where or when: <input name=\"where\"></p><p>Details: <textarea name=\"details\"></textarea></p><input type=\"submit\" value=\"Send\"></form>");
	}
}
