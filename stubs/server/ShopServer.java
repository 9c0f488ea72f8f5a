// Stand-in for the shop's backend server: a JDK-only HTTP server answering /index.php/Api/<Module>/<method> (logic in Shop).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Runs an HTTP server on the loopback address whose threads are daemons. Paths under /img/ or
 * /upload/ return stored upload bytes, or else a generated 120x120 grey PNG with a red circle.
 * /sim/gettn returns shop.newTn(), and /html/ wraps Shop text in a page. Paths containing /Api/
 * merge query, urlencoded or multipart parameters, call Shop while synchronized on it, and answer
 * with JSON holding flag, message and data. Any other path gets a 404.
 */
public class ShopServer {
	private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
	private final HttpServer http;
	private final Shop shop;
	private final byte[] png;

	private ShopServer(int port) throws IOException {
		shop = new Shop(ShopServer.class.getResourceAsStream("seed.txt"));
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xE0E0E0));
		g.fillRect(0, 0, 120, 120);
		g.setColor(new Color(0xFB4747));
		g.fillOval(30, 30, 60, 60);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		png = out.toByteArray();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shop-server");
			t.setDaemon(true);
			return t;
		}));
	}

	/** Starts the server on the loopback (port 0 = a free one); its threads are daemons. */
	public static ShopServer start(int port) {
		try {
			ShopServer s = new ShopServer(port);
			// the dispatcher thread takes its daemon flag from the thread that starts it
			Thread t = new Thread(s.http::start);
			t.setDaemon(true);
			t.start();
			t.join();
			return s;
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code "sent" to a mobile number. */
	public String lastCode(String mobile) {
		synchronized (shop) {
			return shop.codes.get(mobile);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("shop server on http://127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			byte[] body = x.getRequestBody().readAllBytes();
			if (path.startsWith("/img/") || path.startsWith("/upload/")) {
				byte[] b;
				synchronized (shop) {
					b = shop.uploads.get(path);
				}
				send(x, "image/png", b == null ? png : b);
			} else if (path.equals("/sim/gettn")) {
				send(x, "text/plain; charset=utf-8", shop.newTn().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/html/")) {
				String html;
				synchronized (shop) {
					html = "<html><body>" + shop.text(path.substring(6)) + "</body></html>";
				}
				send(x, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else if (path.contains("/Api/")) {
				Map<String, String> params = new HashMap<>();
				Map<String, byte[]> files = new HashMap<>();
				form(x.getRequestURI().getRawQuery(), params);
				String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
				if (type.startsWith("multipart/form-data")) multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
				else form(new String(body, StandardCharsets.UTF_8), params);
				String host = x.getRequestHeaders().getFirst("Host");
				StringBuilder sb = new StringBuilder();
				synchronized (shop) {
					try {
						Object data = shop.call(path.substring(path.indexOf("/Api/") + 5), params, files, host == null ? "127.0.0.1:" + getPort() : host);
						json(sb, Shop.obj("flag", "success", "message", shop.msg, "data", data));
					} catch (Shop.Fail f) {
						json(sb, Shop.obj("flag", "error", "message", f.getMessage(), "data", ""));
					} catch (RuntimeException e) {
						System.err.println(path + ": " + e);
						json(sb, Shop.obj("flag", "error", "message", "参数错误", "data", ""));
					}
				}
				send(x, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				x.sendResponseHeaders(404, -1);
			}
		} finally {
			x.close();
		}
	}

	private static void send(HttpExchange x, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, b.length);
		x.getResponseBody().write(b);
	}

	private static void form(String s, Map<String, String> out) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) out.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] b, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		for (int i = indexOf(b, d, 0); i >= 0; ) {
			int start = i + d.length + 2, head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = head < 0 ? -1 : indexOf(b, d, head + 4);
			if (next < 0) return;
			String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
			byte[] value = Arrays.copyOfRange(b, head + 4, next - 2);
			Matcher m = NAME.matcher(headers);
			if (m.find()) {
				files.put(m.group(1), value);
				if (!headers.contains("filename=")) params.put(m.group(1), new String(value, StandardCharsets.UTF_8));
			}
			i = next;
		}
	}

	private static int indexOf(byte[] b, byte[] d, int from) {
		outer:
		for (int i = from; i <= b.length - d.length; i++) {
			for (int k = 0; k < d.length; k++) if (b[i + k] != d[k]) continue outer;
			return i;
		}
		return -1;
	}

	private static void json(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				json(sb, e.getKey());
				sb.append(':');
				json(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object e : (List<?>) o) {
				sb.append(sep);
				json(sb, e);
				sep = ",";
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : String.valueOf(o == null ? "" : o).toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}
}
