// Stand-in for the app's backend server: the records of backend/data.xml, the posted state, filter and sort.
package stubs.backend;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Store {
	/** Category N of the filter's fltr-cat-N, in the app's category order. */
	static final String[] CATS = {"Concerts", "Cultural", "Shows", "Family & Kids", "Bar & Food", "Landmark", "Outdoor", "Shopping", "Sports"};
	/** Item identity keys of Attraction.returnValue(). */
	static final String[] IDS = {"source", "sourceid", "attractionid", "eventid", "edate", "alertid", "poiid", "mascotid", "shid"};
	private static final Pattern NUM = Pattern.compile("\\d+(\\.\\d+)?");

	final List<Map<String, String>> records = new ArrayList<>();
	final Map<String, Map<String, String>> members = new ConcurrentHashMap<>();
	/** deviceid to memberID. */
	final Map<String, String> devices = new ConcurrentHashMap<>();
	/** memberID to the identities (see id) of the member's favourites, oldest first. */
	final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();
	final List<String> errors = new CopyOnWriteArrayList<>();

	Store() {
		try (InputStream in = Store.class.getResourceAsStream("/backend/data.xml")) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Map<String, String> rec = new LinkedHashMap<>();
					for (Node f = n.getFirstChild(); f != null; f = f.getNextSibling()) {
						if (f instanceof Element) {
							rec.put(f.getNodeName(), f.getTextContent());
						}
					}
					if (rec.containsKey("_days")) {
						rec.put("eventDate", LocalDate.now().plusDays(Long.parseLong(rec.get("_days")))
								.format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US)));
					}
					records.add(rec);
					if (!g(rec, "memberID").isEmpty()) {
						members.put(rec.get("memberID"), rec);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("backend/data.xml", e);
		}
	}

	static String g(Map<String, String> rec, String k) {
		String v = rec.get(k);
		return v == null ? "" : v;
	}

	void bind(String deviceid, String memberID) {
		devices.put(deviceid, memberID);
	}

	/** Identity of a record, by the rules of Attraction.returnValue(). */
	static String id(Map<String, String> a) {
		String sc = g(a, "systemCategory").toLowerCase(), src = g(a, "source"), aid = g(a, "attractionID"), al = g(a, "alertID");
		Map<String, String> m = new LinkedHashMap<>();
		if (sc.equals("event")) {
			m.put("source", src);
			m.put(src.isEmpty() ? "attractionid" : "sourceid", aid);
			m.put("eventid", g(a, "eventID"));
			m.put("edate", g(a, "eventDate"));
		} else if (!al.isEmpty() && !(sc.equals("alert") && g(a, "alertType").equalsIgnoreCase("DeviceAlert"))) {
			m.put("alertid", al);
		} else if (sc.equals("attraction")) {
			m.put("attractionid", aid);
		} else if (sc.equals("poi")) {
			m.put("poiid", aid);
		} else if (sc.equals("mascot")) {
			m.put("mascotid", aid);
		} else if (sc.equals("scavengerhunt")) {
			m.put("shid", aid);
		} else if (sc.equals("alert") && !g(a, "alertType").isEmpty()) {
			m.put("alertid", al);
			if (g(a, "alertType").equalsIgnoreCase("DeviceAlert")) {
				m.put("source", "DeviceAlert");
			}
		} else if (!src.isEmpty()) {
			m.put("source", src);
			m.put("sourceid", aid);
		} else {
			m.put("attractionid", aid);
		}
		return key(m);
	}

	/** Identity from request parameters (or from a map of them): the non-empty IDS keys in order. */
	static String key(Map<String, String> q) {
		StringBuilder b = new StringBuilder();
		for (String k : IDS) {
			String v = g(q, k);
			if (!v.isEmpty()) {
				b.append(k).append('=').append(v).append('&');
			}
		}
		return b.toString();
	}

	Set<String> favorites(String mid) {
		return favorites.computeIfAbsent(mid, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
	}

	static double price(Map<String, String> a) {
		Matcher m = NUM.matcher(g(a, "price"));
		return m.find() ? Double.parseDouble(m.group()) : 0;
	}

	/** Records of these systemCategory values as seen by this request: distance, isFavorite. */
	List<Map<String, String>> view(Req r, String... kinds) {
		double lat = r.num("lat", Double.NaN), lon = r.num("lon", Double.NaN);
		Set<String> fav = r.member().isEmpty() ? Collections.emptySet() : favorites(r.member());
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : records) {
			for (String k : kinds) {
				if (k.equalsIgnoreCase(g(a, "systemCategory"))) {
					Map<String, String> v = new LinkedHashMap<>(a);
					double mi = miles(lat, lon, g(a, "aLatitude"), g(a, "aLongitude"));
					if (!Double.isNaN(mi)) {
						v.put("distance", String.format(Locale.US, "%.1f mi", mi));
						v.put("_mi", String.valueOf(mi));
					}
					if (fav.contains(id(a))) {
						v.put("isFavorite", "True");
					}
					out.add(v);
				}
			}
		}
		return out;
	}

	static double miles(double lat1, double lon1, String lat, String lon) {
		try {
			double p1 = Math.toRadians(lat1), p2 = Math.toRadians(Double.parseDouble(lat));
			double dp = p2 - p1, dl = Math.toRadians(Double.parseDouble(lon) - lon1);
			double h = Math.pow(Math.sin(dp / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
			return 3958.8 * 2 * Math.asin(Math.sqrt(h));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Keeps what the request's filters allow: categories, price, distance, date (days from today), dmaid. */
	List<Map<String, String>> filter(Req r, List<Map<String, String>> in) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : in) {
			int c = 0;
			while (c < CATS.length && !CATS[c].equalsIgnoreCase(g(a, "category"))) {
				c++;
			}
			String cat = "fltr-cat-" + (c + 1);
			boolean keep = c == CATS.length || !r.has(cat) || r.p(cat).equalsIgnoreCase("True");
			keep &= within(r, "fltr-price", 200, price(a));
			keep &= !a.containsKey("_mi") || within(r, "fltr-dist", 50, Double.parseDouble(a.get("_mi")));
			keep &= !a.containsKey("_days") || within(r, "fltr-date", Double.MAX_VALUE, Double.parseDouble(a.get("_days")));
			keep &= r.p("dmaid").isEmpty() || inDma(g(a, "dmaID"), r.p("dmaid"));
			if (keep) {
				out.add(a);
			}
		}
		return out;
	}

	/** low <= v <= high, where a high of at least top ("$200+", "50+ mi") has no upper limit. */
	private static boolean within(Req r, String f, double top, double v) {
		double hi = r.num(f + "-high", top);
		return v >= r.num(f + "-low", 0) && (hi >= top || v <= hi);
	}

	/** dma is dmaid itself or one of its neighbourhoods (parentDMAID chain). */
	boolean inDma(String dma, String dmaid) {
		for (int depth = 0; !dma.isEmpty() && depth < 5; depth++) {
			if (dma.equals(dmaid)) {
				return true;
			}
			String parent = "";
			for (Map<String, String> a : records) {
				if (g(a, "systemCategory").equalsIgnoreCase("City") && dma.equals(a.get("dmaID"))) {
					parent = g(a, "parentDMAID");
				}
			}
			dma = parent;
		}
		return false;
	}

	/** Sorts by the request's sort: dist (default), price or name. */
	static List<Map<String, String>> sort(Req r, List<Map<String, String>> list) {
		Comparator<Map<String, String>> dist = Comparator.comparingDouble(a -> a.containsKey("_mi") ? Double.parseDouble(a.get("_mi")) : 0);
		String s = r.p("sort");
		list.sort(s.equalsIgnoreCase("price") ? Comparator.comparingDouble(Store::price).thenComparing(dist)
				: s.equalsIgnoreCase("name") ? Comparator.comparing((Map<String, String> a) -> g(a, "title"), String.CASE_INSENSITIVE_ORDER)
				: dist);
		return list;
	}
}
