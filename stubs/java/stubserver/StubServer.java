package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the pay server and the dfga server: one small HTTP server on this machine.
 * Its data is stubs/stub-data.properties. Run it alone with
 * {@code java -cp ... stubserver.StubServer [port]} or start it from a test with start(0).
 */
public class StubServer {

    /** Answers one request: the query and form parameters, and the raw body. */
    public interface Route {
        Object handle(Map<String, String> params, String body) throws IOException;
    }

    static final Gson GSON = new Gson();

    final HttpServer http;
    final Properties data = new Properties();

    private StubServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(
                System.getProperty("stub.data", "stubs/stub-data.properties")), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        PayRoutes.register(this);
        DfgaRoutes.register(this);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Serves path with route; a returned String is sent as it is, anything else as JSON. */
    void route(String path, final Route route) {
        http.createContext(path, exchange -> {
            try {
                String body = read(exchange.getRequestBody());
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    params.putAll(parse(body));
                }
                Object result = route.handle(params, body);
                send(exchange, 200, result instanceof String ? (String) result : GSON.toJson(result));
            } catch (Exception e) {
                send(exchange, 500, e.toString());
            }
        });
    }

    static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        return map;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stub server on " + server.url());
    }
}
