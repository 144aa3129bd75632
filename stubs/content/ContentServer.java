// Stand-in for the content host https://content.example/: a small static file server for a folder on
// 127.0.0.1, over TLS with a certificate for content.example that the JDK's keytool makes for it. The
// app reaches it as an HTTPS proxy: each CONNECT is tunnelled to the file server, so the request path
// (e.g. /booster/links.txt) is looked up under the root folder.
package content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ContentServer {

	private final File root;
	private final SSLContext ssl;
	private final HttpsServer server;
	private final ServerSocket proxy;
	private final ExecutorService executor;

	public ContentServer(File root) throws IOException {
		this.root = root.getCanonicalFile();
		ssl = sslContext();
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		executor.execute(this::accept);
	}

	/** The proxy's port. */
	public int getPort() {
		return proxy.getLocalPort();
	}

	/** Trusts this host's certificate, as a phone that has it installed does. */
	public SSLContext getSslContext() {
		return ssl;
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
			// already closed
		}
		server.stop(0);
		executor.shutdownNow();
	}

	private void accept() {
		try {
			while (true) {
				Socket client = proxy.accept();
				executor.execute(() -> tunnel(client));
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	/** Answers the CONNECT request, then passes the bytes both ways to the file server. */
	private void tunnel(Socket client) {
		try (client; Socket target = new Socket(InetAddress.getLoopbackAddress(),
				server.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			// the request's head ends with an empty line: four CR and LF bytes in a row
			for (int n = 0, c; n < 4 && (c = in.read()) >= 0;) {
				n = c == '\r' || c == '\n' ? n + 1 : 0;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
			executor.execute(() -> pass(in, target));
			pass(target.getInputStream(), client);
		} catch (IOException e) {
			// either side closed
		}
	}

	private static void pass(InputStream in, Socket to) {
		try {
			in.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// either side closed
		}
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

	/** A new key and a certificate for content.example, made by keytool, for both ends. */
	private static SSLContext sslContext() throws IOException {
		File store = new File(Files.createTempDirectory("content").toFile(), "host.p12");
		char[] password = "content".toCharArray();
		try {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
					"-genkeypair", "-keystore", store.getPath(), "-storepass", "content",
					"-alias", "host", "-keyalg", "RSA", "-dname", "CN=content.example",
					"-ext", "SAN=dns:content.example", "-validity", "2").inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance(store, password);
			KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			km.init(keys, password);
			TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tm.init(keys);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
			return context;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		} finally {
			store.delete();
			store.getParentFile().delete();
		}
	}
}
