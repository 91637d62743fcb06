// Stand-in for the game's backup server: PUT /save/<id> keeps a save in memory, GET and HEAD find it.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackupServer {
	public static final Map<String, byte[]> saves = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		server.createContext("/save/", exchange -> {
			String id = exchange.getRequestURI().getPath().substring(6), method = exchange.getRequestMethod();
			byte[] save = saves.get(id);
			if (method.equals("PUT")) {
				saves.put(id, exchange.getRequestBody().readAllBytes());
				exchange.sendResponseHeaders(204, -1);
			} else if (save == null)
				exchange.sendResponseHeaders(404, -1);
			else if (method.equals("HEAD"))
				exchange.sendResponseHeaders(200, -1);
			else {
				exchange.sendResponseHeaders(200, save.length);
				exchange.getResponseBody().write(save);
			}
			exchange.close();
		});
		server.start();
	}
}
