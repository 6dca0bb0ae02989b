/*
 * Stand-in for the licence server, which cannot be had here. It listens on this machine only
 * and refuses every request with 403, printing one line for each request it gets.
 * Run: java stubs/LicenseServer.java [port]   (default 8765, the port the jar's manifest names)
 */
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class LicenseServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            System.out.println("licence request refused: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = "licence refused".getBytes("UTF-8");
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("licence server stand-in on port " + port + ": every request is refused");
    }
}
