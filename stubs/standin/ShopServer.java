package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

/**
 * Stand-in for the shop's API server, which can't be had here. It serves the addresses the app's
 * SystemInfo reads: /api (the API paths HttpUtilsHelp sends), /image (pictures: a plain generated
 * PNG for any .png/.jpg path, and the files of "files": shop.json's and uploaded ones; and the
 * pages of /page under /image/page), /share, /page and /kuaidi.
 * State lives in memory, seeded from shop.json. Each path is one route (full path, e.g.
 * /api/home/category): a small method taking the request and answering the JSON envelope the
 * app's beans parse (SimpleBean: code "0" is success, else msg; MsgBean's "result";
 * ResultListBean's "results"), or an HTML page. A route also takes the path segments after it
 * (e.g. /api/home/startpage/{channel}). The token a request carries finds its user (user()).
 */
public final class ShopServer implements HttpHandler {

    /** A request: the path segments after its route, and the query and form fields (token...). */
    static final class Request {
        final String[] args;
        final Map<String, String> params;

        Request(String[] args, Map<String, String> params) {
            this.args = args;
            this.params = params;
        }

        String arg(int i) {
            return i < args.length ? args[i] : null;
        }

        String param(String name) {
            return params.get(name);
        }
    }

    /** Answers a JSON object, or a String sent as an HTML page. */
    interface Route {
        Object answer(Request request);
    }

    private static JsonObject state;
    /** Tokens of signed-in users, to the user's id. */
    private static final Map<String, Integer> tokens = new HashMap<>();
    /** Routes that answer 503, as if that part of the server were down. */
    private static final Set<String> down = new HashSet<>();

    private final Map<String, Route> routes = new HashMap<>();

    ShopServer() {
        state = JsonParser.parseString(StandInServer.seed("shop.json")).getAsJsonObject();

        // ---- the app's start: start-page ad, categories, version ----
        routes.put("/api/home/startpage", this::startPage);
        routes.put("/api/home/category", this::categories);
        routes.put("/api/home/version", this::version);
        ShopSearch.register(routes); // search
        ShopOrders.register(routes); // addresses, cart, settlement and orders
        ShopAccount.routes(routes); // account
        ShopDeals.register(routes); // bargain, one-yuan and free goods
        ShopBrowse.register(routes); // home, category and subject browsing
        ShopDetails.register(routes); // goods detail, shops, subscriptions, comments, favourites, shares, pages
    }

    // ---- the app's start: start-page ad, categories, version ----

    /** The start-page ad of the channel, else the one for every channel; no result when none. */
    private JsonObject startPage(Request request) {
        JsonObject any = null;
        for (JsonElement e : state.getAsJsonArray("startpages")) {
            JsonObject page = e.getAsJsonObject();
            String channel = page.has("channel") ? page.get("channel").getAsString() : null;
            if (channel == null) {
                any = page;
            } else if (channel.equals(request.arg(0))) {
                return ok(page);
            }
        }
        return ok(any);
    }

    private JsonObject categories(Request request) {
        return list(state.getAsJsonArray("categories"));
    }

    /** The newest version offered to the channel sent (channel_name), else the general one. */
    private JsonObject version(Request request) {
        JsonObject versions = state.getAsJsonObject("versions");
        String channel = request.param("channel_name");
        return ok(versions.has(channel) ? versions.get(channel) : versions.get("*"));
    }

    // ---- shared ----

    /** The whole state, seeded from shop.json; tests and routes change it in place. */
    public static synchronized JsonObject state() {
        return state;
    }

    /** Takes a route (e.g. "/api/home/category") down, answering 503 as a server fault would, or back up. */
    public static synchronized void setDown(String route, boolean isDown) {
        if (isDown) {
            down.add(route);
        } else {
            down.remove(route);
        }
    }

    /** Signs a user in: the token that later requests carry. */
    public static synchronized String signIn(int userId) {
        String token = "token-" + userId + "-" + (tokens.size() + 1);
        tokens.put(token, userId);
        return token;
    }

    /** The user (from "users") whose token the request carries, or null. */
    static JsonObject user(Request request) {
        Integer id = tokens.get(request.param("token"));
        return id == null ? null : find(state.getAsJsonArray("users"), id);
    }

    /** The object with this id in the array, or null. */
    public static JsonObject find(JsonArray array, int id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject ok(JsonElement result) {
        JsonObject reply = reply("0", "");
        reply.add("result", result);
        return reply;
    }

    static JsonObject list(JsonArray results) {
        JsonObject reply = reply("0", "");
        reply.add("results", results);
        return reply;
    }

    /** A refusal: a code other than "0" and the text the app shows. */
    static JsonObject reply(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    @Override public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/image/page/")) {
            path = path.substring("/image".length()); // the pages are on the image server too
        } else if (path.startsWith("/image/")) {
            image(exchange, path.substring("/image".length()));
            return;
        }
        Map<String, String> params = StandInServer.params(exchange);
        Object answer = null;
        synchronized (ShopServer.class) {
            // the longest route that the path starts with; the segments after it are arguments
            for (String route = path.replaceAll("/+$", ""); !route.isEmpty();
                    route = route.substring(0, route.lastIndexOf('/'))) {
                if (routes.containsKey(route)) {
                    if (down.contains(route)) {
                        StandInServer.send(exchange, 503, "text/plain", new byte[0]);
                        return;
                    }
                    String args = path.substring(route.length()).replaceAll("^/+|/+$", "");
                    answer = routes.get(route).answer(
                            new Request(args.isEmpty() ? new String[0] : args.split("/"), params));
                    break;
                }
            }
        }
        if (answer == null) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        } else if (answer instanceof String) {
            StandInServer.send(exchange, 200, "text/html; charset=utf-8",
                    ((String) answer).getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.json(exchange, answer.toString());
        }
    }

    /** A file of "files" (one char a byte), else a plain picture, its colour taken from the path. */
    private static void image(HttpExchange exchange, String path) throws IOException {
        JsonObject files = state().getAsJsonObject("files");
        if (files.has(path)) {
            StandInServer.send(exchange, 200, "application/octet-stream",
                    files.get(path).getAsString().getBytes(StandardCharsets.ISO_8859_1));
        } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
            BufferedImage picture = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
            int colour = path.hashCode() | 0x404040;
            for (int y = 0; y < picture.getHeight(); y++) {
                for (int x = 0; x < picture.getWidth(); x++) {
                    picture.setRGB(x, y, colour);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            StandInServer.send(exchange, 200, "image/png", png.toByteArray());
        } else {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }
}
