// Stand-in for the content host http://content.example/: a small static file server for a folder on
// 127.0.0.1. The app reaches it as an HTTP proxy, so the request path (e.g. /booster/links.txt) is
// looked up under the root folder.
package content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {

	private final File root;
	private final HttpServer server;
	private final ExecutorService executor;

	public ContentServer(File root) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Answers a GET with the file the path names under root, or 404 when there is none. */
	private void handle(HttpExchange exchange) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Images go out as plain bytes: for image/png the JVM's URL.getContent() gives an AWT image
	 * source, where Android gives the stream that the app decodes.
	 */
	private static String contentType(String name) {
		return name.endsWith(".txt") ? "text/plain" : "application/octet-stream";
	}
}
