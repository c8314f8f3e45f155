package stubserver;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The pay server's part of the stub server: orders, purchases taken once per token, tracking events. */
public class PayRoutes {
    /** Issued orders: order id to product id. */
    public static final Map<String, String> orders = new ConcurrentHashMap<>();
    /** Taken purchases: token to order id, empty for a reissue. */
    public static final Map<String, String> purchases = new ConcurrentHashMap<>();
    /** Kept tracking events, each with its parameters. */
    public static final List<Map<String, String>> events = new CopyOnWriteArrayList<>();

    static void register(StubServer server) {
        final List<String> products = Arrays.asList(server.data.getProperty("pay.products").split(","));
        server.route("/pay/order", (params, body) -> {
            for (String name : new String[]{"game_id", "uid", "product_id"}) {
                if (params.getOrDefault(name, "").isEmpty()) {
                    return StubServer.answer(1, "missing " + name, null);
                }
            }
            if (!products.contains(params.get("product_id"))) {
                return StubServer.answer(1, "unknown product: " + params.get("product_id"), null);
            }
            String orderId = UUID.randomUUID().toString();
            orders.put(orderId, params.get("product_id"));
            return StubServer.answer(0, "ok", orderId);
        });
        server.route("/pay/submit", (params, body) -> {
            String token = params.getOrDefault("token", "");
            String orderId = params.getOrDefault("order_id", "");
            if (token.isEmpty()) {
                return StubServer.answer(1, "missing token", null);
            }
            if (!orderId.isEmpty() && !orders.containsKey(orderId)) {
                return StubServer.answer(1, "unknown order: " + orderId, null);
            }
            if (purchases.putIfAbsent(token, orderId) != null) {
                return StubServer.answer(1, "purchase already taken", null);
            }
            return StubServer.answer(0, "ok", orderId);
        });
        server.route("/pay/event", (params, body) -> {
            events.add(params);
            return StubServer.answer(0, "ok", "");
        });
    }
}
