// Stand-in for the lessons server (http://lessons-api.example, which the JVM maps to 127.0.0.1 by stubs/hosts.txt):
// records download reports and activates premium users by coupon (codes in stubs/coupons.txt, each once) or by Play Store.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class LessonsServer {
	/** The query of each call that was taken, by script. */
	public static final List<Map<String, String>> downloads = new ArrayList<>(), couponActivations = new ArrayList<>(),
			playstoreActivations = new ArrayList<>();
	static final Set<String> unusedCoupons = new HashSet<>();
	static int activations;
	static HttpServer server;

	/** Starts the server once, and forgets what earlier callers recorded and used. */
	public static synchronized void start() throws IOException {
		downloads.clear();
		couponActivations.clear();
		playstoreActivations.clear();
		unusedCoupons.clear();
		unusedCoupons.addAll(Files.readAllLines(Paths.get("stubs/coupons.txt")));
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", LessonsServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String answer = answer(exchange.getRequestURI().getPath(), query);
		byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static synchronized String answer(String script, Map<String, String> query) {
		String email = query.getOrDefault("email_id", "");
		switch (script) {
		case "/download_video.php":
			downloads.add(query);
			return "download recorded";
		case "/activate_user_by_coupon.php":
			if (email.isEmpty() || !unusedCoupons.remove(query.getOrDefault("coupon_code", ""))) return "coupon not valid";
			couponActivations.add(query);
			return "activation_id=" + ++activations;
		case "/activate_user_by_playstore.php":
			if (email.isEmpty()) return "no account";
			playstoreActivations.add(query);
			return "activation_id=" + ++activations;
		default:
			return null;
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}
}
