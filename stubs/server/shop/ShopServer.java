// Stand-in for the shop server (not the real one): a small HTTP server on 127.0.0.1 that answers the
// app's requests from its own state (seed data on the class path: catalog.json, buyers.json).
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONObject;

public final class ShopServer {
	public interface Handler {
		/** Returns the reply body exactly as text; null answers 404. */
		String handle(Req req) throws Exception;
	}

	private static final byte[] PICTURE = placeholderPng(64, 64);
	private static final byte[] APK = "PK\u0003\u0004 stand-in package".getBytes(StandardCharsets.ISO_8859_1);

	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Object lock = new Object();
	private Catalog catalog;

	private ShopServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shop-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
	}

	/** Binds 127.0.0.1 (0 = a free port), loads the seeds, registers the routes and starts serving. */
	public static ShopServer start(int port) throws IOException {
		ShopServer server = new ShopServer(port);
		try {
			server.catalog = new Catalog(server, readSeed("catalog.json"));
			server.catalog.register();
			Buyers.register(server);
		} catch (Exception e) {
			server.http.stop(0);
			server.pool.shutdownNow();
			throw e instanceof IOException ? (IOException) e : new IOException("shop server seed: " + e, e);
		}
		server.http.start();
		return server;
	}

	/** Reads a JSON seed file from the class path (stubs/data is a test resource root). */
	static JSONObject readSeed(String name) throws IOException {
		try (InputStream in = ShopServer.class.getResourceAsStream("/" + name)) {
			if (in == null) {
				throw new IOException("seed not on the class path: " + name);
			}
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException("bad seed " + name + ": " + e.getMessage(), e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:<port>/", ending in "/" like Constants.domain. */
	public String getDomain() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** path after collapsing "//" to "/", with a leading "/"; a later route for the same path replaces the earlier one. */
	public void route(String path, Handler h) {
		synchronized (lock) {
			routes.put(normalise(path), h);
		}
	}

	public Catalog catalog() {
		return catalog;
	}

	/** Absolute URL of a picture this server serves. */
	public String pictureUrl(String name) {
		return getDomain() + "upload/pic/" + name + ".png";
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		ShopServer server = start(port);
		System.out.println(server.getDomain());
		new CountDownLatch(1).await();
	}

	static String normalise(String path) {
		String p = path.replaceAll("/{2,}", "/");
		return p.startsWith("/") ? p : "/" + p;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			// getRequestURI() reads "//android/..." as an authority, so take the target as sent.
			String target = ex.getRequestURI().toString();
			String rawQuery = null;
			int q = target.indexOf('?');
			if (q >= 0) {
				rawQuery = target.substring(q + 1);
				target = target.substring(0, q);
			}
			String sessionId = null;
			int semi = target.indexOf(';');
			if (semi >= 0) {
				for (String part : target.substring(semi + 1).split(";")) {
					int eq = part.indexOf('=');
					if (eq > 0 && part.substring(0, eq).equalsIgnoreCase("jsessionid")) {
						sessionId = part.substring(eq + 1);
					}
				}
				target = target.substring(0, semi);
			}
			String path = normalise(Req.decode(target.replace("+", "%2B")));

			if (path.startsWith("/upload/")) {
				String lower = path.toLowerCase();
				if (path.equals("/upload/android/app/dalrovik.apk")) {
					send(ex, 200, "application/vnd.android.package-archive", APK);
				} else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
					send(ex, 200, "image/png", PICTURE);
				} else {
					send(ex, 404, null, null);
				}
				return;
			}

			String body = null;
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] bytes = ex.getRequestBody().readAllBytes();
			if (bytes.length > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
				body = new String(bytes, StandardCharsets.UTF_8);
			}
			Req req = new Req(rawQuery, body, sessionId, ex.getRequestHeaders());
			String reply;
			synchronized (lock) {
				Handler h = routes.get(path);
				if (h == null) {
					send(ex, 404, null, null);
					return;
				}
				try {
					reply = h.handle(req);
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, null, null);
					return;
				}
			}
			if (reply == null) {
				send(ex, 404, null, null);
				return;
			}
			for (String cookie : req.cookies) {
				ex.getResponseHeaders().add("Set-Cookie", cookie);
			}
			String t = reply.startsWith("[") || reply.startsWith("{") ? "application/json"
					: reply.startsWith("<") ? "text/html" : "text/plain";
			send(ex, 200, t + ";charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, null, null);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		if (body == null || body.length == 0) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A plain light grey square with a darker frame, written as a PNG by hand. */
	private static byte[] placeholderPng(int w, int h) {
		byte[] raw = new byte[h * (1 + w * 3)];
		int i = 0;
		for (int y = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				boolean frame = x < 2 || y < 2 || x >= w - 2 || y >= h - 2;
				byte c = (byte) (frame ? 0xB0 : 0xE6);
				raw[i++] = c;
				raw[i++] = c;
				raw[i++] = c;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		byte[] ihdr = new byte[13];
		putInt(ihdr, 0, w);
		putInt(ihdr, 4, h);
		ihdr[8] = 8; // bit depth
		ihdr[9] = 2; // RGB
		chunk(png, "IHDR", ihdr);
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] len = new byte[4];
		putInt(len, 0, data.length);
		out.writeBytes(len);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		byte[] c = new byte[4];
		putInt(c, 0, (int) crc.getValue());
		out.writeBytes(c);
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
