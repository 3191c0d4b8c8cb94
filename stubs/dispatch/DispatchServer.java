// Stand-in for the dispatch backend that BackgroundService and AryvoBackgroundService poll (the real
// one can't be had here): a plain HTTP server on 127.0.0.1 at a free port. It records each query it
// gets and answers with the next reply that the start or a test queued, or with an empty JSON object.
package dispatch;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class DispatchServer {

    private final HttpServer server;
    private final List<String> queries = new ArrayList<>();
    private final Deque<Object[]> replies = new ArrayDeque<>();

    public DispatchServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Object[] reply;
            synchronized (this) {
                queries.add(exchange.getRequestURI().toString());
                reply = replies.isEmpty() ? new Object[]{200, "{}"} : replies.poll();
            }
            byte[] body = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders((Integer) reply[0], body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address of a path on this server, e.g. url("/driver/updates"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Queues the reply to the next query: an HTTP status and a body. */
    public synchronized void queue(int status, String body) {
        replies.add(new Object[]{status, body});
    }

    /** The queries received so far, each as path?query. */
    public synchronized List<String> queries() {
        return new ArrayList<>(queries);
    }

    public void stop() {
        server.stop(0);
    }
}
