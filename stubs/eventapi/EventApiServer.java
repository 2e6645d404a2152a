/*
 * Stand-in for the fest's event API server, which can't be had here. A small HTTP server that
 * answers GET /do/event_api.php?cactus=<id> with a JSON array holding that event, read from
 * events.tsv beside this file (a line an event: its id, a tab, its JSON object); an id it does not
 * hold gets HTTP 404. Run it from the project root:
 *     java stubs/eventapi/EventApiServer.java PORT
 * The app reaches it when its JVM's http.proxyHost and http.proxyPort point at it.
 */
package eventapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class EventApiServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Event API stand-in on port " + server.getAddress().getPort());
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        Map<String, String> events = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/eventapi/events.tsv"), StandardCharsets.UTF_8)) {
            String[] idAndEvent = line.split("\t", 2);
            if (idAndEvent.length == 2)
                events.put(idAndEvent[0], idAndEvent[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/do/event_api.php", exchange -> {
            String id = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String parameter : query == null ? new String[0] : query.split("&")) {
                if (parameter.startsWith("cactus="))
                    id = URLDecoder.decode(parameter.substring("cactus=".length()), StandardCharsets.UTF_8);
            }
            String event = events.get(id);
            byte[] body = (event == null ? "No such event" : "[" + event + "]").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", event == null ? "text/plain" : "application/json");
            exchange.sendResponseHeaders(event == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
