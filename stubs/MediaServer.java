// A stand-in for the media server that HttpUtil.main and UniversalImageLoaderUtil.main request
// images from, which can't be had here. It serves the files under FOLDER on 127.0.0.1:PORT, for
// GET and POST alike: 200 with the file's bytes and an ETag made from its content, 404 for a
// missing file.
// Run: java stubs/MediaServer.java PORT FOLDER
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

public class MediaServer {

	public static void main(String[] args) throws Exception {
		Path folder = Paths.get(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
			if (!Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file);
			exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("MediaServer serving " + folder + " on 127.0.0.1:" + args[0]);
	}
}
