/*
 * Stand-in for the app's backend server (the real one cannot be had). It answers every
 * "?action=app&do=..." request the app makes, on 127.0.0.1 port 80 (http) and 443 (https, for
 * https://app.example), with the {"code","message","data"} JSON the app reads. The app's hosts
 * reach it through settings, not code: -Djdk.net.hosts.file=stubs/hosts maps them to 127.0.0.1,
 * and -Djavax.net.ssl.trustStore=stubs/backend.jks trusts its self-signed app.example key.
 * State (users, addresses, orders, reviews, feedback) lives in memory; see Backend.
 * Run on its own: mvn -q test-compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test
 * This class holds the HTTP plumbing: sign check, parameters, JSON writing and /img/ PNGs.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

	static final String SIGN_SALT = "YOUR_SIGN_SALT";
	private static final char[] STORE_PASS = "changeit".toCharArray();
	private static boolean started = false;

	public static synchronized void start() {
		if (started) {
			return;
		}
		HttpServer http = null;
		HttpsServer https = null;
		try {
			ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			});
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			http.createContext("/", BackendServer::serve);
			https.createContext("/", BackendServer::serve);
			http.setExecutor(pool);
			https.setExecutor(pool);
			// Started from a daemon thread, so the servers' own threads are daemons too and an
			// in-process server never keeps a test JVM alive; main() waits on its own.
			HttpServer a = http, b = https;
			Thread starter = new Thread(() -> {
				a.start();
				b.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			started = true;
			System.out.println("[backend] listening on 127.0.0.1:80 and 127.0.0.1:443");
		} catch (BindException e) {
			// Another instance (another class loader or a standalone run) already serves.
			if (http != null) {
				http.stop(0);
			}
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in could not start", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		if (!started) {
			System.out.println("[backend] ports 80/443 are in use: another instance is serving");
			return;
		}
		Thread.currentThread().join();
	}

	/** The last SMS code sent to this mobile (do=code), as the user would read it. */
	public static String codeFor(String mobile) {
		// Kept in a system property so every class loader sees the code of the running server.
		return System.getProperty("backend.sms." + mobile);
	}

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("javax.net.ssl.trustStore", "stubs/backend.jks");
		KeyStore ks = KeyStore.getInstance(new File(path), STORE_PASS);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, STORE_PASS);
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", png(path.substring(5)));
				return;
			}
			Map<String, String> p = new LinkedHashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (body.length > 0) {
				parse(new String(body, StandardCharsets.UTF_8), p);
			}
			Map<String, Object> answer;
			String time = p.getOrDefault("posttime", "");
			if (time.isEmpty() || !md5(time + SIGN_SALT).equalsIgnoreCase(p.getOrDefault("sign", ""))) {
				answer = Backend.answer("100", "签名错误，请求被拒绝", "");
			} else {
				answer = Backend.handle(p);
			}
			send(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			String err = json(Backend.answer("500", "服务器内部错误", ""));
			send(ex, 500, "application/json; charset=utf-8", err.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8).trim());
		}
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object v : (Collection<?>) o) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, v);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
			}
			sb.append('"');
		}
	}

	/** A small solid PNG whose colour comes from the name; banners are 2:1, the rest square. */
	private static byte[] png(String name) throws IOException {
		int w = name.startsWith("banner") ? 64 : 32, h = 32;
		int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater def = new Deflater();
		def.setInput(raw);
		def.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!def.finished()) {
			z.write(buf, 0, def.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] ihdr = { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 };
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int n = data.length;
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
