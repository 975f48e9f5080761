/*
 * Stands for the game's servers (account, payment, agreement, announcement pages, the SDK's web
 * pages): one small HTTP server on 127.0.0.1, on a free port, keeping its state in memory and
 * answering from what it is sent. The example host and the tests start it with get(), and point
 * the SDK's hosts at baseUrl() through the config's hostReplacement.
 *
 * How an area adds its endpoints: write one class of its own in this folder implementing
 * StandInServer.Area, e.g.
 *
 *     final class PaymentArea implements StandInServer.Area {
 *         private final Map<String, Order> orders = new ConcurrentHashMap<>();   // its state
 *         public void register(StandInServer server) {
 *             server.handle("/payment/v1/order", request -> StandInServer.Response.json(200, ...));
 *         }
 *     }
 *
 * and add the one line `new PaymentArea(),` to AREAS below. A handler gets the Request (method,
 * path, query, headers, body) and returns a Response; the longest registered path prefix wins,
 * and a path nobody handles answers 404 with {"code":404,"msg":..}.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** Each area's endpoints. */
    private static final Area[] AREAS = {
            new WebPagesArea(),
            new AnnouncementArea(),
            new PaymentArea(),
            new AgreementArea(),
            new AccountArea(),
            new AccountScreensArea(),
    };

    public interface Area {
        void register(StandInServer server);
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final Gson GSON = new Gson();

    private static StandInServer instance;

    private final HttpServer server;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    /** The server of this run, started on first use. */
    public static synchronized StandInServer get() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::dispatch);
        for (Area area : AREAS) area.register(this);
        server.start();
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void handle(String pathPrefix, Handler handler) {
        handlers.put(pathPrefix, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            String best = null;
            for (String prefix : handlers.keySet()) {
                if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
            }
            response = best == null
                    ? Response.error(404, 404, "no such endpoint: " + request.path)
                    : handlers.get(best).handle(request);
        } catch (Exception e) {
            response = Response.error(500, 500, String.valueOf(e));
        }
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> h : response.headers.entrySet()) exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The body parsed as JSON into the given type. */
        public <T> T json(Class<T> type) {
            return GSON.fromJson(body, type);
        }

        private static Map<String, String> parseForm(String raw) {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return map;
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            return map;
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final String body;
        public final Map<String, String> headers;

        public Response(int status, String contentType, String body, Map<String, String> headers) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.headers = headers;
        }

        /** A JSON body: a String is sent as it is, anything else through Gson. */
        public static Response json(int status, Object body) {
            return new Response(status, "application/json; charset=utf-8",
                    body instanceof String ? (String) body : GSON.toJson(body), Collections.emptyMap());
        }

        public static Response html(String page) {
            return new Response(200, "text/html; charset=utf-8", page, Collections.emptyMap());
        }

        /** The servers' error body: {"code":..,"msg":..}. */
        public static Response error(int status, int code, String msg) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", code);
            body.put("msg", msg);
            return json(status, body);
        }

        public static Response redirect(String location) {
            return new Response(302, "text/plain", "", Collections.singletonMap("Location", location));
        }
    }
}
