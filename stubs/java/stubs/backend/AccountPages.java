// Stand-in for the app's backend server: member sign-up, log-in, profile, the profile and password forms, member lists, favourites.
package stubs.backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class AccountPages {
	static void register(BackendServer s) {
		s.page("register", AccountPages::register);
		s.page("login", AccountPages::login);
		s.page("memberupdate", AccountPages::memberupdate);
		s.page("memberpassword", AccountPages::memberpassword);
		s.page("memberprofile", AccountPages::memberprofile);
		s.page("memberlist", AccountPages::memberlist);
		s.page("favorites", AccountPages::favorites);
	}

	private static boolean posted(Req r) {
		return r.ex.getRequestMethod().equalsIgnoreCase("POST");
	}

	/** An HTML page whose form posts back to this page with the same query (deviceid, mid). */
	private static void form(Req r, String title, String msg, String... fields) throws Exception {
		StringBuilder b = new StringBuilder("<html><body><h3>").append(title).append("</h3><p>").append(Req.esc(msg)).append("</p>");
		if (fields.length > 0) {
			String page = r.ex.getRequestURI().getPath().replaceAll(".*/", "");
			b.append("<form method=\"post\" action=\"").append(page).append('?').append(Req.esc(String.valueOf(r.ex.getRequestURI().getRawQuery()))).append("\">");
			for (int i = 0; i < fields.length; i += 2) {
				String f = fields[i], v = Req.esc(fields[i + 1]);
				b.append("<p>").append(f).append(": ").append(f.equals("gender") ? "<select name=\"gender\"><option>" + v + "</option><option>Male</option><option>Female</option></select>"
						: "<input name=\"" + f + "\" type=\"" + (f.contains("password") ? "password" : "text") + "\" value=\"" + v + "\">").append("</p>");
			}
			b.append("<input type=\"submit\" value=\"").append(title).append("\"></form>");
		}
		r.send("text/html", b.append("</body></html>").toString());
	}

	private static Map<String, String> byEmail(Req r, String email) {
		for (Map<String, String> m : r.store.members.values()) {
			if (Store.g(m, "email").equalsIgnoreCase(email.trim())) {
				return m;
			}
		}
		return null;
	}

	/** Creates the member from name, email, password and gender and binds this deviceid to it. */
	static void register(Req r) throws Exception {
		String msg = "";
		if (posted(r)) {
			if (r.p("name").trim().isEmpty() || r.p("email").trim().isEmpty() || r.p("password").isEmpty() || r.p("gender").isEmpty()) {
				msg = "Please fill in every field.";
			} else if (byEmail(r, r.p("email")) != null) {
				msg = "That e-mail is already taken.";
			} else {
				Map<String, String> m = new LinkedHashMap<>();
				synchronized (r.store.members) {
					int id = 1001;
					while (r.store.members.containsKey(String.valueOf(id))) {
						id++;
					}
					m.put("memberID", String.valueOf(id));
					m.put("memberName", r.p("name").trim());
					m.put("memberGender", r.p("gender"));
					m.put("email", r.p("email").trim());
					m.put("subtitle", "Member since " + LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)));
					m.put("_password", r.p("password"));
					r.store.members.put(m.get("memberID"), m);
				}
				r.store.bind(r.p("deviceid"), m.get("memberID"));
				form(r, "Welcome", "Welcome, " + m.get("memberName") + "! You are signed in.");
				return;
			}
		}
		form(r, "Sign Up", msg, "name", r.p("name"), "email", r.p("email"), "password", "", "gender", r.p("gender"));
	}

	/** Right email and password bind this deviceid to the member; opened with no mid, it unbinds the device. */
	static void login(Req r) throws Exception {
		String msg = "";
		if (posted(r)) {
			Map<String, String> m = byEmail(r, r.p("email"));
			if (m != null && !r.p("password").isEmpty() && r.p("password").equals(m.get("_password"))) {
				r.store.bind(r.p("deviceid"), m.get("memberID"));
				form(r, "Welcome", "Welcome back, " + m.get("memberName") + "! You are signed in.");
				return;
			}
			msg = "Wrong e-mail or password.";
		} else if (r.member().isEmpty()) {
			r.store.devices.remove(r.p("deviceid"));
		}
		form(r, "Log In", msg, "email", r.p("email"), "password", "");
	}

	/** Changes the signed-in member's name, e-mail, gender and description. */
	static void memberupdate(Req r) throws Exception {
		Map<String, String> m = r.store.members.get(r.member());
		if (m == null) {
			form(r, "Edit Profile", "Log in to edit your profile.");
			return;
		}
		String msg = "";
		if (posted(r)) {
			Map<String, String> other = byEmail(r, r.p("email"));
			if (r.p("name").trim().isEmpty() || r.p("email").trim().isEmpty()) {
				msg = "Name and e-mail are required.";
			} else if (other != null && other != m) {
				msg = "That e-mail is already taken.";
			} else {
				m.put("memberName", r.p("name").trim());
				m.put("email", r.p("email").trim());
				m.put("memberGender", r.p("gender").isEmpty() ? Store.g(m, "memberGender") : r.p("gender"));
				m.put("description", r.p("description").trim());
				msg = "Your profile is saved.";
			}
		}
		form(r, "Edit Profile", msg, "name", Store.g(m, "memberName"), "email", Store.g(m, "email"), "gender", Store.g(m, "memberGender"), "description", Store.g(m, "description"));
	}

	/** Sets a new password when the current one is right. */
	static void memberpassword(Req r) throws Exception {
		Map<String, String> m = r.store.members.get(r.member());
		if (m == null) {
			form(r, "Change Password", "Log in to change your password.");
			return;
		}
		String msg = "";
		if (posted(r)) {
			if (!r.p("password").equals(Store.g(m, "_password"))) {
				msg = "The current password is wrong.";
			} else if (r.p("newpassword").isEmpty()) {
				msg = "Please enter a new password.";
			} else {
				m.put("_password", r.p("newpassword"));
				msg = "Your password is changed.";
			}
		}
		form(r, "Change Password", msg, "password", "", "newpassword", "");
	}

	/** The member's own list kind of a record: coaster, ride, or its systemCategory. */
	static String kind(Map<String, String> a) {
		String t = Store.g(a, "type");
		return t.equalsIgnoreCase("Coaster") || t.equalsIgnoreCase("Ride") ? t.toLowerCase() : Store.g(a, "systemCategory").toLowerCase();
	}

	/** The member's favourites as this request sees them, sorted by its sort. */
	static List<Map<String, String>> favs(Req r, String mid) {
		Set<String> ids = mid.isEmpty() ? Collections.emptySet() : r.store.favorites(mid);
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : r.store.view(r, "Attraction", "Event", "POI")) {
			if (ids.contains(Store.id(a))) {
				a.put("isFavorite", "True");
				out.add(a);
			}
		}
		return Store.sort(r, out);
	}

	/** Member memberid (else mid) with the counts of its favourites by kind; no record for an unknown member. */
	static void memberprofile(Req r) throws Exception {
		String mid = r.p("memberid").isEmpty() ? r.member() : r.p("memberid");
		Map<String, String> m = r.store.members.get(mid);
		if (m == null) {
			r.xml(Collections.emptyList());
			return;
		}
		Map<String, String> p = new LinkedHashMap<>(m);
		List<Map<String, String>> f = favs(r, mid);
		p.put("countTotal", String.valueOf(f.size()));
		String[][] counts = {{"countAttraction", "attraction"}, {"countCoaster", "coaster"}, {"countRide", "ride"}, {"countPOI", "poi"}};
		for (String[] c : counts) {
			p.put(c[0], String.valueOf(f.stream().filter(a -> kind(a).equals(c[1])).count()));
		}
		r.xml(Collections.singletonList(p));
	}

	/** type=attraction|coaster|ride|poi: the member's favourites of that kind ("" all); type=bucket: the wish list. */
	static void memberlist(Req r) throws Exception {
		String type = r.p("type");
		List<Map<String, String>> out = new ArrayList<>();
		if (type.equalsIgnoreCase("bucket")) {
			Map<String, String> m = r.store.members.get(r.member());
			List<String> ids = Arrays.asList((m == null ? "" : Store.g(m, "_bucket")).split(","));
			for (Map<String, String> a : r.store.view(r, "Attraction", "POI")) {
				if (ids.contains(Store.g(a, "attractionID"))) {
					a.put("isWishList", "True");
					out.add(a);
				}
			}
			Store.sort(r, out);
		} else {
			for (Map<String, String> a : favs(r, r.member())) {
				if (type.isEmpty() || kind(a).equalsIgnoreCase(type)) {
					out.add(a);
				}
			}
		}
		r.xml(out);
	}

	static void favorites(Req r) throws Exception {
		r.xml(favs(r, r.member()));
	}
}
