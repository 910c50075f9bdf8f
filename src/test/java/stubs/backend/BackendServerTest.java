/*
 * Exercises BackendServer over HTTP. Each request is a POST to /mobile/v3/<page>.aspx with every
 * parameter in the query string, and the XML answer is turned into one map per record, keyed by
 * child node name. The tests check the discover feed's order and filters, sorting by price and by
 * name, favourites kept per member id, and the memberid answer after a device is bound in the
 * server's store. A server on a free port is started before each test and stopped after it.
 */
package stubs.backend;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Node;

public class BackendServerTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getPort.
		server = BackendServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The query MainFunctions.updateQueryString sends with the filter defaults, at Times Square. */
	private static String base(String mid) {
		// The query carries a device id, fixed coordinates and the given member id, followed by
		// the filter defaults built below.
		StringBuilder b = new StringBuilder("deviceid=dev1&lat=40.7580&lon=-73.9855&acc=0&v=null&key=null&secret=null&mid=" + mid + "&sv=35&sm=robolectric");
		// Categories 1 to 9 are all set to True, so each filter test narrows one part by string
		// replacement.
		for (int i = 1; i <= 9; i++) {
			b.append("&fltr-cat-").append(i).append("=True");
		}
		// Defaults are price 0–200, date 0–7, distance 0–50 and sort by distance; the query ends
		// with an empty dmaid so a caller can append one, as base("") + "2" does.
		return b.append("&fltr-price-low=0&fltr-price-high=200&fltr-date-low=0&fltr-date-high=7&fltr-dist-low=0&fltr-dist-high=50&sort=dist&dlat=40.7580&dlon=-73.9855&dmaid=").toString();
	}

	private List<Map<String, String>> post(String page, String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/mobile/v3/" + page + ".aspx?" + query).openConnection();
		c.setRequestMethod("POST");
		List<Map<String, String>> out = new ArrayList<>();
		try (InputStream in = c.getInputStream()) {
			// Only element children of the root become records, so whitespace text between them is
			// skipped.
			for (Node n = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					Map<String, String> rec = new HashMap<>();
					// Inside a record, every child node is stored under its node name with its
					// text content.
					for (Node f = n.getFirstChild(); f != null; f = f.getNextSibling()) {
						rec.put(f.getNodeName(), f.getTextContent());
					}
					out.add(rec);
				}
			}
		}
		return out;
	}

	/** Discover's attractions and events (the feed after its cities and lists). */
	private List<Map<String, String>> items(String query) throws Exception {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : post("discover", query)) {
			// matches needs the whole value to fit, so only exactly Attraction or Event pass and
			// the City and List entries are dropped.
			if (a.get("systemCategory").matches("Attraction|Event")) {
				out.add(a);
			}
		}
		return out;
	}

	/**
	 * Collects one key from each record in order, with null where the key is absent.
	 */
	private static List<String> field(List<Map<String, String>> recs, String k) {
		List<String> out = new ArrayList<>();
		for (Map<String, String> a : recs) {
			out.add(a.get(k));
		}
		return out;
	}

	@Test
	public void discoverGivesCitiesListsThenItemsNearestFirst() throws Exception {
		List<Map<String, String>> feed = post("discover", base("null"));
		assertEquals("City", feed.get(0).get("systemCategory"));
		assertEquals("New York", feed.get(0).get("title"));
		// Exactly two City entries are expected, and index 2 must already be a List.
		assertEquals(2, field(feed, "systemCategory").stream().filter("City"::equals).count());
		assertEquals("List", feed.get(2).get("systemCategory"));
		List<Map<String, String>> items = items(base("null"));
		assertEquals("Broad Lights Theater", items.get(0).get("title"));
		// With the default distance sort, the nearest item comes first.
		assertEquals("0.1 mi", items.get(0).get("distance"));
		assertTrue(items.get(0).get("imageDiscoverURL").startsWith("http://localhost:" + server.getPort() + "/img/"));
	}

	@Test
	public void categoryPriceDistanceAndDateFiltersKeepOnlyWhatMatches() throws Exception {
		// Emptying fltr-cat-2 turns that category off; the test expects Cultural items gone and
		// Family & Kids kept.
		List<String> cats = field(items(base("null").replace("fltr-cat-2=True", "fltr-cat-2=")), "category");
		assertFalse(cats.contains("Cultural"));
		assertTrue(cats.contains("Family & Kids"));
		for (Map<String, String> a : items(base("null").replace("fltr-price-low=0&fltr-price-high=200", "fltr-price-low=20&fltr-price-high=45"))) {
			// Store.price gives the numeric price checked against the 20–45 range.
			assertTrue(a.get("price"), Store.price(a) >= 20 && Store.price(a) <= 45);
		}
		assertTrue("$200+ has no upper limit", field(items(base("null")), "price").contains("$120"));
		// Lowering the distance limit to 10 keeps a nearby park and drops a far hall, which the
		// default top value of 50 keeps.
		List<String> near = field(items(base("null").replace("fltr-dist-high=50", "fltr-dist-high=10")), "title");
		assertTrue(near.contains("Greenway Park"));
		assertFalse(near.contains("Liberty Bell Hall"));
		assertTrue("50+ mi has no upper limit", field(items(base("null")), "title").contains("Liberty Bell Hall"));
		// Raising the date low bound to 1 is expected to drop two events while keeping a jazz
		// night and a park.
		List<String> titles = field(items(base("null").replace("fltr-date-low=0", "fltr-date-low=1")), "title");
		assertFalse(titles.contains("Evening Musical"));
		assertFalse(titles.contains("Late Night at the Museum"));
		assertTrue(titles.contains("City Jazz Night"));
		assertTrue(titles.contains("Greenway Park"));
		// base("") leaves mid empty and appends "2" as the dmaid; the distinct dmaIDs, sorted as
		// strings, must be "2" and "21".
		assertEquals(field(items(base("") + "2"), "dmaID").stream().distinct().sorted().collect(Collectors.toList()), Arrays.asList("2", "21"));
	}

	@Test
	public void sortByPriceAndName() throws Exception {
		List<Map<String, String>> byPrice = items(base("null").replace("sort=dist", "sort=price"));
		// Each neighbouring pair must be non-decreasing in numeric price.
		for (int i = 1; i < byPrice.size(); i++) {
			assertTrue(Store.price(byPrice.get(i - 1)) <= Store.price(byPrice.get(i)));
		}
		List<String> names = field(items(base("null").replace("sort=dist", "sort=name")), "title");
		List<String> sorted = new ArrayList<>(names);
		// Name order is checked case-insensitively by sorting a copy and comparing it with the
		// answer.
		sorted.sort(String.CASE_INSENSITIVE_ORDER);
		assertEquals(sorted, names);
	}

	@Test
	public void favoriteAddAndDeleteShowAsIsFavorite() throws Exception {
		Map<String, String> jazz = null;
		for (Map<String, String> a : items(base("1001"))) {
			// Keeps the last record whose eventID is "302", or null when there is none.
			jazz = "302".equals(a.get("eventID")) ? a : jazz;
		}
		// The event date is URL-encoded because it goes back in the query string.
		String item = "attractionid=107&eventid=302&edate=" + URLEncoder.encode(jazz.get("eventDate"), "utf-8");
		// Member 1001 gets two favourites: the event with its date, and an attraction by id alone.
		post("favorite", base("1001") + "&action=add&" + item);
		post("favorite", base("1001") + "&action=add&attractionid=102");
		List<String> favs = new ArrayList<>();
		for (Map<String, String> a : items(base("1001"))) {
			if ("True".equals(a.get("isFavorite"))) {
				favs.add(a.get("title"));
			}
		}
		assertEquals(Arrays.asList("City Jazz Night", "Greenway Park"), favs.stream().sorted().collect(Collectors.toList()));
		// Member 1002 sees none of them, so favourites are kept per member.
		assertFalse(field(items(base("1002")), "isFavorite").contains("True"));
		post("favorite", base("1001") + "&action=delete&" + item);
		// Deleting the event favourite leaves exactly one.
		assertEquals(1, field(items(base("1001")), "isFavorite").stream().filter("True"::equals).count());
	}

	@Test
	public void memberidAnswersTheBoundMemberOrNothing() throws Exception {
		// Before any binding, memberid answers no records for dev1.
		assertEquals(0, post("memberid", base("null")).size());
		// Binds dev1 to member 1001 directly in the server's store.
		server.store.bind("dev1", "1001");
		List<Map<String, String>> m = post("memberid", base("null"));
		assertEquals(1, m.size());
		assertEquals("1001", m.get(0).get("memberID"));
		assertEquals("Alex Rivera", m.get(0).get("memberName"));
		// A different device id is still unbound and gets no record.
		assertEquals(0, post("memberid", base("null").replace("dev1", "dev2")).size());
	}
}
