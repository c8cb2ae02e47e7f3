// Stand-in for the ad server (ads.example), which can't be had here: serves the files of a folder by
// URL path on a loopback port. PopAd stays as it is; the JVM's http.proxyHost and http.proxyPort
// point its requests here, and a missing file answers 404.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdServer {
	private final HttpServer server;

	public AdServer(Path folder) throws IOException {
		final Path root = folder.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if(body != null){
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	/** Points the JVM's HTTP proxy, and so every request for ads.example, at this server. */
	public AdServer proxy(){
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return this;
	}

	public void stop(){
		server.stop(0);
	}
}
