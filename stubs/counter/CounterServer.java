package counter;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the download counter server that Principal calls on its first start
 * (GET .../contadordedownloadapps1.php?id=N). It counts the downloads of each id and answers a JSON
 * object with the id and its new count. The app reaches it through the JVM's proxy settings:
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * Run: java stubs/counter/CounterServer.java PORT
 */
public class CounterServer {
    private final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    private final HttpServer server;

    public CounterServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String id = query != null && query.startsWith("id=") ? query.substring(3) : null;
            byte[] body = new byte[0];
            int status = 404;
            if (id != null && exchange.getRequestURI().getPath().endsWith("/contadordedownloadapps1.php")) {
                int count = downloads.merge(id, 1, Integer::sum);
                body = ("{\"id\":\"" + id + "\",\"downloads\":" + count + "}").getBytes(StandardCharsets.UTF_8);
                status = 200;
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
            exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int downloads(String id) {
        return downloads.getOrDefault(id, 0);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CounterServer counter = new CounterServer(Integer.parseInt(args[0]));
        System.out.println("Download counter on 127.0.0.1:" + counter.port());
    }
}
