// Stand-in for the file host (https://docs.google.com/uc?export=download&id=ID, which the JVM maps to 127.0.0.1 by stubs/hosts.txt):
// serves the bytes of stubs/files/ID, 404 for an id it lacks, over TLS with the certificate in stubs/docs.p12.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FileHost {
	static HttpsServer server;
	/** Set by a test: the number of requests answered before the network drops; later ones get no answer. */
	public static int answersBeforeDrop = -1;

	/** Starts the host once, and puts the network back up. */
	public static synchronized void start() throws Exception {
		answersBeforeDrop = -1;
		if (server != null) return;
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/docs.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		ssl.createSSLEngine();
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/uc", FileHost::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	static void handle(HttpExchange exchange) throws IOException {
		// Throwing makes the JDK server close the connection with no response.
		if (answersBeforeDrop == 0) throw new IOException("network dropped");
		if (answersBeforeDrop > 0) answersBeforeDrop--;
		String id = LessonsServer.query(exchange.getRequestURI().getRawQuery()).getOrDefault("id", "");
		Path file = Paths.get("stubs/files", id);
		// Sends the bytes directly whatever the size; Google's download link may answer a large
		// file with a warning page instead.
		byte[] body = !id.isEmpty() && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) out.write(body);
		}
	}
}
