// Stand-in for the site's update server: serves stubs/update.json (or the file given) at
// /update.json on 127.0.0.1, for the app's checkUrl setting. Run: java stubs/UpdateServer.java [port] [file]
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class UpdateServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/update.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/update.json", exchange -> {
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("update server: http://127.0.0.1:" + port + "/update.json");
    }
}
