package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the platform's HTTP API (not the real server): checks each request's signature
 * with the secret of the app that the Authorization header names, and answers appinfo, appInst
 * and cdn from the state of StandIns.
 */
public class ApiServer {

	private final StandIns state;

	ApiServer(StandIns state) {
		this.state = state;
	}

	/** Listens on 127.0.0.1 at port, or at a free port for 0, and returns the port. */
	public int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/", exchange -> {
			try {
				synchronized (state) {
					answer(exchange);
				}
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String resource = path.substring(path.indexOf("api/") + 4);
		String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		Map<String, Object> caller = auth.startsWith("SCE ") && auth.contains(":")
				? state.app(auth.substring(4, auth.lastIndexOf(':'))) : null;
		if (caller == null || !auth.substring(auth.lastIndexOf(':') + 1).equals(signature(exchange, resource, caller))) {
			send(exchange, 401, "text/plain", "Signature does not match.");
			return;
		}
		String[] parts = resource.split("/");
		Map<String, Object> app = parts.length == 2 ? state.app(parts[1]) : null;
		if (app == null) {
			send(exchange, 404, "text/plain", "No such app.");
			return;
		}
		String method = exchange.getRequestMethod();
		if ("appinfo".equals(parts[0]) && "GET".equals(method)) {
			send(exchange, 200, "application/xml", "<appInfo>" + fields(app, "id", "name", "type", "status") + "</appInfo>");
		} else if ("appInst".equals(parts[0]) && "GET".equals(method)) {
			StringBuilder xml = new StringBuilder("<appInstances>");
			for (Map<String, Object> inst : list(app, "instances")) {
				xml.append("<appInstance>").append(fields(inst, "name", "ip")).append("</appInstance>");
			}
			send(exchange, 200, "application/xml", xml.append("</appInstances>").toString());
		} else if ("cdn".equals(parts[0])) {
			String query = String.valueOf(exchange.getRequestURI().getRawQuery());
			String name = URLDecoder.decode(query.replaceFirst("^(.*&)?filename=([^&]*).*$", "$2"), "UTF-8");
			File file = new File(new File(state.store, "cdn/" + app.get("id")), new File(name).getName());
			if ("POST".equals(method)) {
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), read(exchange.getRequestBody()));
				send(exchange, 200, "text/plain", file.getAbsolutePath());
			} else if ("DELETE".equals(method)) {
				send(exchange, 200, "application/json", String.valueOf(file.delete()));
			}
		} else {
			send(exchange, 404, "text/plain", "No such resource.");
		}
	}

	/** Base64(HMAC-SHA1(secret, verb, Content-MD5, Content-Type, Date and resource on lines)). */
	private static String signature(HttpExchange exchange, String resource, Map<String, Object> app) {
		StringBuilder data = new StringBuilder(exchange.getRequestMethod());
		for (String header : new String[] { "Content-MD5", "Content-Type", "Date" }) {
			String value = exchange.getRequestHeaders().getFirst(header);
			data.append('\n').append(value == null ? "" : value);
		}
		data.append('\n').append(resource);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(String.valueOf(app.get("secret")).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> app, String key) {
		return (List<Map<String, Object>>) app.get(key);
	}

	private static String fields(Map<String, Object> map, String... keys) {
		StringBuilder xml = new StringBuilder();
		for (String key : keys) {
			String value = String.valueOf(map.get(key)).replace("&", "&amp;").replace("<", "&lt;");
			xml.append('<').append(key).append('>').append(value).append("</").append(key).append('>');
		}
		return xml.toString();
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
