// Stand-in for the app's backend server: serves /mobile/vN/<page>.aspx and /img/<name>.png on loopback.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class BackendServer {
	interface Page { void serve(Req r) throws Exception; }

	private static final Pattern PAGE = Pattern.compile("/mobile/v\\d+/([^/]+)\\.aspx");
	private final Map<String, Page> pages = new ConcurrentHashMap<>();
	final Store store = new Store();
	private HttpServer http;

	private BackendServer() {
		DiscoverPages.register(this);
		TravelPages.register(this);
		GuidePages.register(this);
		AlertPages.register(this);
		AccountPages.register(this);
		BrowsePages.register(this);
	}

	/** Registers a page by its name without version and ".aspx", e.g. "discover". */
	void page(String name, Page p) {
		pages.put(name.toLowerCase(), p);
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The crash reports the app has posted, oldest first. */
	public java.util.List<String> errorReports() {
		return store.errors;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Matcher m = PAGE.matcher(path);
			Page p = m.matches() ? pages.get(m.group(1).toLowerCase()) : null;
			if (p != null) {
				p.serve(new Req(ex, store));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				Req.send(ex, 200, "image/png", png(path));
			} else {
				Req.send(ex, 404, "text/plain", ("no page " + path).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Req.send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** A plain solid placeholder whose colour follows the name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int i = 0; i < 64 * 64; i++) {
			img.setRGB(i % 64, i / 64, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Backend stand-in at http://localhost:" + s.getPort());
	}
}
