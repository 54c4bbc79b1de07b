package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the Instagram private API (https://i.instagram.com/api/v1/) that the app's
 * HttpClient calls: accounts, posts, likes and follows in memory, seeded from /standin/seed.json.
 */
public final class InstagramStandIn {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final int pageSize;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> postOwners = new HashMap<>();
    private final Set<List<String>> follows;
    private final Set<List<String>> likes;
    private final Set<List<String>> blocks = new HashSet<>();
    private final Map<String, String> sessions = new HashMap<>();

    private InstagramStandIn(int port) throws IOException {
        Section seed;
        try (Reader reader = new InputStreamReader(
                InstagramStandIn.class.getResourceAsStream("/standin/seed.json"), UTF_8)) {
            seed = GSON.fromJson(JsonParser.parseReader(reader).getAsJsonObject().get("instagram"),
                    Section.class);
        }
        pageSize = seed.page_size;
        for (Account account : seed.accounts) {
            accounts.put(account.pk, account);
            account.posts.forEach(post -> postOwners.put(post, account.pk));
        }
        follows = new LinkedHashSet<>(seed.follows);
        likes = new LinkedHashSet<>(seed.likes);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static InstagramStandIn start(int port) throws IOException {
        return new InstagramStandIn(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized boolean hasLiked(String userId, String postId) {
        return likes.contains(List.of(userId, postId));
    }

    public synchronized boolean isFollowing(String followerId, String followeeId) {
        return follows.contains(List.of(followerId, followeeId));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "ok");
        int code = 200;
        try {
            route(exchange, answer);
        } catch (Fail fail) {
            answer.clear();
            answer.put("status", "fail");
            answer.put("message", fail.getMessage());
            code = fail.code;
        }
        byte[] bytes = GSON.toJson(answer).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private void route(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/api/v1/")) {
            throw new Fail(404, "Not found");
        }
        String[] p = path.substring(8).split("/");
        String maxId = params(exchange.getRequestURI().getRawQuery(), "&").get("max_id");
        Map<String, String> cookies = params(exchange.getRequestHeaders().getFirst("Cookie"), "; ");
        JsonObject body = exchange.getRequestMethod().equals("POST") ? signedBody(exchange) : null;
        if (path.equals("/api/v1/accounts/login/") && body != null) {
            login(exchange, body, answer);
            return;
        }
        String me = sessions.get(cookies.get("sessionid"));
        if (me == null) {
            throw new Fail(403, "login_required");
        }
        if (p[0].equals("friendships") && p.length == 3 && p[2].matches("followers|following")) {
            account(p[1]);
            int side = p[2].equals("followers") ? 1 : 0;
            List<Object> users = follows.stream().filter(f -> f.get(side).equals(p[1]))
                    .map(f -> user(f.get(1 - side))).collect(Collectors.toList());
            answer.put("big_list", page(answer, "users", users, maxId));
        } else if (p[0].equals("friendships") && p.length == 3 && p[1].equals("show")) {
            answer.putAll(friendship(me, p[2]));
        } else if (p[0].equals("friendships") && p.length == 3) {
            checkCsrf(body, cookies);
            answer.put("friendship_status", friendshipAction(me, p[1], p[2]));
        } else if (p[0].equals("feed") && p.length == 3 && p[1].equals("user")) {
            postPage(answer, me, account(p[2]).posts, maxId);
        } else if (path.equals("/api/v1/feed/liked/")) {
            List<String> liked = likes.stream().filter(l -> l.get(0).equals(me))
                    .map(l -> l.get(1)).collect(Collectors.toList());
            Collections.reverse(liked);
            postPage(answer, me, liked, maxId);
        } else if (p[0].equals("media") && p.length == 3) {
            checkCsrf(body, cookies);
            mediaAction(me, p[1], p[2]);
        } else if (p[0].equals("users") && p.length == 3 && p[2].equals("info")) {
            answer.put("user", user(p[1]));
        } else {
            throw new Fail(404, "Not found");
        }
    }

    private void login(HttpExchange exchange, JsonObject body, Map<String, Object> answer) {
        String username = body.get("username").getAsString();
        Account account = accounts.values().stream().filter(a -> a.username.equals(username))
                .findFirst().orElse(null);
        if (account == null) {
            throw new Fail(400, "The username you entered doesn't appear to belong to an account.");
        }
        if (!account.password.equals(body.get("password").getAsString())) {
            throw new Fail(400, "The password you entered is incorrect. Please try again.");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, account.pk);
        exchange.getResponseHeaders().add("Set-Cookie",
                "csrftoken=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/; HttpOnly");
        answer.put("logged_in_user", user(account.pk));
    }

    private Map<String, Object> friendshipAction(String me, String action, String target) {
        account(target);
        List<String> out = List.of(me, target);
        List<String> in = List.of(target, me);
        switch (action) {
            case "create" -> {
                if (blocks.contains(out) || blocks.contains(in)) {
                    throw new Fail(400, "You can't follow this account.");
                }
                follows.add(out);
            }
            case "destroy" -> follows.remove(out);
            case "block" -> {
                blocks.add(out);
                follows.remove(out);
                follows.remove(in);
            }
            case "unblock" -> blocks.remove(out);
            default -> throw new Fail(404, "Not found");
        }
        return friendship(me, target);
    }

    private void mediaAction(String me, String mediaId, String action) {
        String owner = postOwners.get(mediaId);
        if (owner == null) {
            throw new Fail(404, "Media not found");
        }
        switch (action) {
            case "like" -> likes.add(List.of(me, mediaId));
            case "unlike" -> likes.remove(List.of(me, mediaId));
            case "delete" -> {
                if (!owner.equals(me)) {
                    throw new Fail(403, "You can't delete this media.");
                }
                accounts.get(me).posts.remove(mediaId);
                postOwners.remove(mediaId);
                likes.removeIf(l -> l.get(1).equals(mediaId));
            }
            default -> throw new Fail(404, "Not found");
        }
    }

    private Map<String, Object> friendship(String me, String target) {
        account(target);
        // Private accounts and follow requests don't exist here, so is_private and both request
        // flags are always false, whatever the real account would show.
        return Map.of("following", follows.contains(List.of(me, target)),
                "followed_by", follows.contains(List.of(target, me)),
                "blocking", blocks.contains(List.of(me, target)), "is_private", false,
                "outgoing_request", false, "incoming_request", false);
    }

    private void postPage(Map<String, Object> answer, String me, List<String> postIds, String maxId) {
        List<Object> posts = postIds.stream().map(id -> post(me, id)).collect(Collectors.toList());
        answer.put("more_available", page(answer, "items", posts, maxId));
        answer.put("num_results", ((List<?>) answer.get("items")).size());
    }

    /** Puts the page starting at maxId (an offset) under key; returns whether more follow. */
    private boolean page(Map<String, Object> answer, String key, List<Object> all, String maxId) {
        // Here max_id is a plain offset into the list, and next_max_id is the offset of the next
        // page, whereas Instagram's cursors are opaque strings. Only a client that passes them
        // back unchanged behaves alike on both.
        int from = maxId == null ? 0 : Integer.parseInt(maxId);
        int to = Math.min(all.size(), from + pageSize);
        answer.put(key, new ArrayList<>(all.subList(from, to)));
        answer.put("next_max_id", to < all.size() ? String.valueOf(to) : null);
        return to < all.size();
    }

    private Account account(String pk) {
        Account account = accounts.get(pk);
        if (account == null) {
            throw new Fail(404, "User not found");
        }
        return account;
    }

    private Map<String, Object> user(String pk) {
        Account account = account(pk);
        // Avatar and post picture links point at this server, which answers every path outside
        // /api/v1/ with a 404 JSON reply instead of an image, so no picture ever loads, unlike
        // Instagram's.
        return Map.of("pk", pk, "username", account.username, "full_name", account.full_name,
                "is_private", false, "profile_pic_url", url() + "/avatar/" + pk + ".jpg",
                "media_count", account.posts.size(), "follower_count", count(follows, 1, pk),
                "following_count", count(follows, 0, pk));
    }

    private Map<String, Object> post(String me, String id) {
        return Map.of("pk", id, "image_versions2", Map.of("candidates", List.of(Map.of("width", 640,
                        "height", 640, "url", url() + "/media/" + id + ".jpg"))),
                "like_count", count(likes, 1, id), "has_liked", likes.contains(List.of(me, id)),
                "comment_count", 0, "media_type", 1, "user", user(postOwners.get(id)));
    }

    private static long count(Set<List<String>> pairs, int side, String id) {
        return pairs.stream().filter(pair -> pair.get(side).equals(id)).count();
    }

    private static void checkCsrf(JsonObject body, Map<String, String> cookies) {
        JsonElement token = body == null ? null : body.get("_csrftoken");
        if (token == null || !token.getAsString().equals(cookies.get("csrftoken"))) {
            throw new Fail(403, "CSRF token missing or incorrect");
        }
    }

    /** The JSON after the first dot of the multipart field `signed_body`. */
    private static JsonObject signedBody(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        int field = body.indexOf("name=\"signed_body\"");
        if (field < 0) {
            throw new Fail(400, "signed_body missing");
        }
        int start = body.indexOf("\r\n\r\n", field) + 4;
        String signed = body.substring(start, body.indexOf("\r\n--", start));
        return JsonParser.parseString(signed.substring(signed.indexOf('.') + 1)).getAsJsonObject();
    }

    private static Map<String, String> params(String text, String separator) {
        Map<String, String> result = new HashMap<>();
        if (text != null) {
            for (String pair : text.split(separator)) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
                }
            }
        }
        return result;
    }

    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Section {
        int page_size;
        List<Account> accounts;
        List<List<String>> follows, likes;
    }

    private static final class Account {
        String pk, username, password, full_name;
        List<String> posts;
    }
}
