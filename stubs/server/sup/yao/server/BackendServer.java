/**
 * Stands in for the app's backend, which cannot be had: the scripts /m/m.aspx and /m/m2.aspx
 * (?action=…, see Backend), the images under /admin/AdminPage/ and /&lt;ImagePath&gt; (ads:
 * &lt;ImagePath&gt;_l.jpg), and the pages /news.aspx and /problem.aspx, on every host name that the
 * app's URLs use. Its data is seed.txt beside it plus what earlier calls stored.
 *
 * start() runs it in this JVM on a loopback port and points the JVM's HTTP proxy at it
 * (http.proxyHost / http.proxyPort), so the app's URLs stay as written: every request arrives here
 * and is answered by path and action, whatever the host. reset() brings back the seed data.
 */
package sup.yao.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class BackendServer {
	/** The centre of the seed city; seed.txt's stores lie around it. */
	public static final double CITY_LAT = 39.915, CITY_LON = 116.404;

	private static HttpServer server;
	private static volatile Backend backend;

	private BackendServer() {
	}

	/** Starts the server once (later calls only set the proxy again); returns its port. */
	public static synchronized int start() {
		if (server == null) {
			backend = new Backend(Data.load());
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			server.createContext("/", BackendServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			}));
			// The server's dispatcher thread takes the daemon state of the thread that starts it, so
			// a daemon thread starts it: the server never keeps the JVM alive.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		return port;
	}

	/** Forgets everything that calls stored and reloads seed.txt. */
	public static synchronized void reset() {
		backend = new Backend(Data.load());
	}

	/** A test's own call: marks a store account as paid for membership. The seed's accounts are all unpaid. */
	public static synchronized void setPaid(int memberId) {
		backend.setPaid(memberId);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "/" : uri.getPath();
			Backend b = backend;
			String script = path.equals("/m/m.aspx") ? "m.aspx" : path.equals("/m/m2.aspx") ? "m2.aspx" : null;
			if (script != null) {
				Map<String, String> q = Data.query(uri.getRawQuery());
				String reply = b.answer(script, q.getOrDefault("action", ""), q);
				if (reply != null) {
					send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
					return;
				}
			} else if (path.equals("/news.aspx")) {
				send(ex, 200, "text/html; charset=utf-8", b.newsPage().getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.equals("/problem.aspx")) {
				send(ex, 200, "text/html; charset=utf-8", b.problemPage().getBytes(StandardCharsets.UTF_8));
				return;
			} else {
				int[] size = b.image(path);
				if (size != null) {
					// Not image/*: for those types the JVM's URL.getContent() (AsyncImageLoad) gives an
					// AWT image producer where Android gives the InputStream.
					send(ex, 200, "application/octet-stream", image(path, size[0], size[1]));
					return;
				}
			}
			send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
		}
	}

	/** A placeholder picture: a frame and a filled square in a colour of its own, in the path's format. */
	private static byte[] image(String path, int w, int h) throws IOException {
		int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				boolean inner = x >= w / 4 && x < w - w / 4 && y >= h / 4 && y < h - h / 4;
				img.setRGB(x, y, inner ? rgb : 0xf0f0f0);
			}
		String lower = path.toLowerCase();
		String format = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "jpg" : lower.endsWith(".gif") ? "gif" : "png";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}
}
