package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the servers the app talks to (the shop's API, the IM and cloud servers, the push
 * channel, the analytics collector), which can't be had here: one small HTTP server on a loopback
 * port chosen at start. Each part is a handler under its own path prefix, keeping its state in
 * memory; the setting the app reads for that server (a system property) is pointed at it.
 */
public final class StandInServer {

    private static HttpServer server;
    private static String base;

    private StandInServer() {
    }

    /** Starts the server once per JVM and returns its base URL, e.g. http://127.0.0.1:41234. */
    public static synchronized String start() {
        if (server != null) {
            return base;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // each part: the setting the app reads, the path prefix, the handler
        register("cchannel.server.url", "/push", new PushServer());
        register("analytics.collector.url", "/collector", new CollectorServer());
        register("im.server", "/im", new ImServer());
        register("meizu.api.url", "/meizu", new MeizuServer());
        // the shop's server answers SystemInfo's five addresses
        ShopServer shop = new ShopServer();
        for (String part : new String[] { "api", "image", "share", "page", "kuaidi" }) {
            register("youme." + part + ".url", "/" + part, shop);
        }
        register("sdk.rpc.url", "/rpc", new RpcServer());
        server.start();
        return base;
    }

    /** Serves a part under prefix and points the app's setting at it. */
    static void register(String setting, String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
        System.setProperty(setting, base + prefix);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stand-in server at " + start());
        Thread.currentThread().join();
    }

    /** The seed data file of a part, read from stubs/standin/ under the project folder. */
    static String seed(String name) {
        try {
            return new String(Files.readAllBytes(Paths.get("stubs", "standin", name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed file " + name, e);
        }
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * The query string and a form-encoded or multipart body, as one map; a multipart file part's
     * bytes are kept as ISO-8859-1 text, one char a byte.
     */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), map);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), map);
        } else if (type.startsWith("multipart/form-data")) {
            String text = new String(body(exchange), StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
            for (String part : text.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split >= 0 && name.find() && name.start() < split) {
                    String value = part.substring(split + 4, part.length() - 2);
                    map.put(name.group(1), part.substring(0, split).contains("filename=") ? value
                            : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void parse(String text, Map<String, String> map) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
