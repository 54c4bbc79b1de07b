// Stands in for the app's own "troy" server: coins, goods, like/follow orders and receipts, in memory.
// It holds no store key, so it refuses every receipt unless a test calls setAcceptingReceipts(true).
package standin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Reads the request body into one Req, takes the action from the path, and computes the reply
 * under the instance lock; it then always answers HTTP 200, with success or failure carried in the
 * JSON "status" field. A uid must call login before any other action, or that action fails with
 * "Not signed in". Orders created by buy are appended to seed.orders, so board, do_order and
 * hasOpenOrder see them at once.
 */
public final class TroyStandIn {
    public static final int DEFAULT_PORT = 8091;
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    static final class Seed {
        int startCoins;
        Map<String, Integer> rewards;
        List<Integer> likeLimit, followLimit;
        List<Goods> goods;
        List<Order> orders;
    }

    static final class Goods {
        String goodsId;
        int goodsType, amount, price;
    }

    static final class Order {
        String orderId, kind, ownerId, postId, userId, username, thumbnailUrl, avatarUrl;
        int amount;
        transient int done;
        transient Set<String> seen = new HashSet<>();
    }

    /** Every request body: the caller's id plus the fields its action reads. */
    static final class Req {
        String uid, kind, orderId, goodsId, postId, thumbnailUrl, userId, username, avatarUrl, productId, token;
        boolean skip;
    }

    private final HttpServer server;
    private final Seed seed;
    private final Map<String, Integer> coins = new HashMap<>();
    private final Set<String> usedTokens = new HashSet<>();
    private int nextOrderId = 1;
    private boolean acceptingReceipts;

    private TroyStandIn(HttpServer server) throws IOException {
        this.server = server;
        try (Reader in = new InputStreamReader(TroyStandIn.class.getResourceAsStream("/standin/seed.json"), UTF_8)) {
            seed = GSON.fromJson(JsonParser.parseReader(in).getAsJsonObject().get("troy"), Seed.class);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public static TroyStandIn start(int port) throws IOException {
        return new TroyStandIn(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setAcceptingReceipts(boolean accepting) {
        acceptingReceipts = accepting;
    }

    public synchronized int coins(String userId) {
        return coins.getOrDefault(userId, 0);
    }

    public synchronized boolean hasOpenOrder(String kind, String targetId) {
        for (Order o : seed.orders) {
            if (o.kind.equals(kind) && o.done < o.amount
                    && targetId.equals(kind.equals("like") ? o.postId : o.userId)) {
                return true;
            }
        }
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Req req = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(), UTF_8), Req.class);
        Map<String, Object> reply;
        synchronized (this) {
            reply = answer(exchange.getRequestURI().getPath().substring(1), req);
        }
        byte[] out = GSON.toJson(reply).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private Map<String, Object> answer(String action, Req req) {
        if (action.equals("login")) {
            coins.putIfAbsent(req.uid, seed.startCoins);
            return ok("coins", coins.get(req.uid), "iap_goods", goodsOfType(1), "like_goods", goodsOfType(2),
                    "follow_goods", goodsOfType(3), "like_limit", seed.likeLimit, "follow_limit", seed.followLimit);
        }
        if (!coins.containsKey(req.uid)) {
            return fail("Not signed in");
        }
        switch (action) {
            case "board": {
                List<Order> board = new ArrayList<>();
                for (Order o : seed.orders) {
                    if (o.kind.equals(req.kind) && o.done < o.amount && !o.ownerId.equals(req.uid)
                            && !o.seen.contains(req.uid)) {
                        board.add(o);
                    }
                }
                return board.isEmpty() ? fail("No orders right now. Try again later.") : ok("board_list", board);
            }
            case "do_order": {
                Order o = null;
                for (Order each : seed.orders) {
                    if (each.orderId.equals(req.orderId)) {
                        o = each;
                    }
                }
                if (o == null || o.done >= o.amount || o.ownerId.equals(req.uid) || !o.seen.add(req.uid)) {
                    return fail("This order is no longer open");
                }
                if (!req.skip) {
                    o.done++;
                    coins.merge(req.uid, seed.rewards.get(o.kind), Integer::sum);
                }
                return balance(req.uid);
            }
            case "buy": {
                Goods g = goods(req.goodsId);
                if (g == null || g.goodsType == 1) {
                    return fail("No such goods");
                }
                if (coins.get(req.uid) < g.price) {
                    return fail("Not enough coins: " + g.price + " needed");
                }
                coins.merge(req.uid, -g.price, Integer::sum);
                Order o = new Order();
                o.orderId = "order-" + nextOrderId++;
                o.kind = g.goodsType == 2 ? "like" : "follow";
                o.ownerId = req.uid;
                o.postId = req.postId;
                o.thumbnailUrl = req.thumbnailUrl;
                o.userId = req.userId;
                o.username = req.username;
                o.avatarUrl = req.avatarUrl;
                o.amount = g.amount;
                seed.orders.add(o);
                return balance(req.uid);
            }
            case "receipt": {
                Goods g = goods(req.productId);
                if (!acceptingReceipts || g == null || g.goodsType != 1 || req.token == null || !usedTokens.add(req.token)) {
                    return fail("Receipt not valid");
                }
                coins.merge(req.uid, g.amount, Integer::sum);
                return balance(req.uid);
            }
            default:
                return fail("Unknown action " + action);
        }
    }

    private Goods goods(String goodsId) {
        for (Goods g : seed.goods) {
            if (g.goodsId.equals(goodsId)) {
                return g;
            }
        }
        return null;
    }

    private List<Goods> goodsOfType(int type) {
        List<Goods> list = new ArrayList<>();
        for (Goods g : seed.goods) {
            if (g.goodsType == type) {
                list.add(g);
            }
        }
        return list;
    }

    private Map<String, Object> balance(String uid) {
        return ok("coins_in_account", coins.get(uid));
    }

    private static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("status", "ok");
        for (int i = 0; i < pairs.length; i += 2) {
            reply.put((String) pairs[i], pairs[i + 1]);
        }
        return reply;
    }

    private static Map<String, Object> fail(String message) {
        return Map.of("status", "fail", "message", message);
    }
}
