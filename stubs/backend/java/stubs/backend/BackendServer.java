// Stand-in of the taxi service's backend that the app talks to: its HTTP API under /api/1/ and its
// comet (long-poll) channel under /comet?identifier=<cursor>:west_<comet token>, on 127.0.0.1.
// Every reply is {"error": code, "response": value} (the comet channel answers a bare list).
// POST /dispatch (form order_id, status) is the dispatcher's control; the app never calls it.
// Run by itself: mvn -q test-compile exec:java -Dexec.mainClass=stubs.backend.BackendServer
// -Dexec.classpathScope=test [-Dexec.args="<port> [<comet wait, s>]"]; the data file is
// stubs/backend/data.json or the path in -Dbackend.data.
package stubs.backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

public class BackendServer {

    private final ObjectMapper json = new ObjectMapper();
    private final Backend backend = new Backend(System.getProperty("backend.data", "stubs/backend/data.json"));
    private final long cometWaitMs;
    private HttpServer http;
    private int port;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });

    private BackendServer(int port, long cometWaitMs) throws IOException {
        this.cometWaitMs = cometWaitMs;
        listen(port);
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(threads);
        http.start();
        this.port = http.getAddress().getPort();
    }

    /** Serves on the port (0: any free one, see port()); the comet channel waits 20 s. */
    public static BackendServer start(int port) {
        return start(port, 20000);
    }

    /** Serves on the port; an idle comet poll answers [] after cometWaitMs. */
    public static BackendServer start(int port, long cometWaitMs) {
        try {
            return new BackendServer(port, cometWaitMs);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return port;
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    /** The service goes down (connections are refused) or comes back on the same port, state kept. */
    public void down(boolean down) {
        http.stop(0);
        if (!down) {
            try {
                listen(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Forgets users, orders and favorites and reloads the data file. */
    public void reset() {
        backend.reset();
    }

    /**
     * The dispatcher moves the order to status (assigned, waiting, execution, completed, or
     * canceled), as POST /dispatch does; throws IllegalStateException with the API error code.
     */
    public void dispatch(int orderId, String status) {
        try {
            backend.dispatch(orderId, status);
        } catch (Backend.Fail f) {
            throw new IllegalStateException(f.getMessage());
        }
    }

    /** The push token the user of the phone gave last (reg or update/push), or null. */
    public String pushToken(String phone) {
        return backend.pushToken(phone);
    }

    /** The last code the SMS gateway sent to the phone, or null. */
    public String lastSmsCode(String phone) {
        return backend.lastSmsCode(phone);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        start(port, args.length > 1 ? Long.parseLong(args[1]) * 1000 : 20000);
        System.out.println("Backend stand-in: http://127.0.0.1:" + port + "/api/1/ and http://127.0.0.1:" + port + "/comet?identifier=");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        Object reply;
        int code = 0;
        try {
            Map<String, String> p = params(exchange);
            if (path.equals("/comet")) {
                reply = backend.poll(p.get("identifier"), cometWaitMs);
            } else {
                Object response;
                if (path.startsWith("/api/1/")) {
                    response = backend.call(method, path.substring("/api/1/".length()), p);
                } else if (path.equals("/dispatch") && method.equals("POST")) {
                    response = backend.dispatch(p);
                } else {
                    throw new Backend.Fail(400);
                }
                reply = envelope(0, response);
            }
        } catch (InterruptedException e) {
            reply = new ArrayList<>();
        } catch (Backend.Fail f) {
            reply = envelope(code = f.code, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope(code = 400, null);
        }
        if (!path.equals("/comet")) System.out.println(method + " " + exchange.getRequestURI() + " -> error " + code);
        byte[] body = json.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, Object> envelope(int error, Object response) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", error);
        m.put("response", response);
        return m;
    }

    /** The query's parameters and, for a POST, the form's fields. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : (exchange.getRequestURI().getRawQuery() + "&" + form).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }
}
