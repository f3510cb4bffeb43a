package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;

/**
 * Stand-in for the analytics collector, which can't be had here. GET /collector/config answers
 * the online config: the apps allowed to upload (collector.json). POST /collector/APIPOOL/ takes
 * the form method=event_statis_srv.upload, compress (1: deflated) and event (base64 of the JSON
 * payload) and keeps the payload's events in the order received (return_code 0); a request it
 * can't read gets return_code 1 and is not kept.
 */
public final class CollectorServer implements HttpHandler {

    private static final List<JsonObject> received = new ArrayList<>();

    private final JsonArray apps = JsonParser.parseString(StandInServer.seed("collector.json")).getAsJsonObject().getAsJsonArray("apps");

    /** The events received so far, oldest first. */
    public static synchronized List<JsonObject> received() {
        return new ArrayList<>(received);
    }

    @Override public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/config")) {
            JsonObject config = new JsonObject();
            config.addProperty("result", "success");
            config.add("apps", apps);
            StandInServer.json(exchange, config.toString());
        } else if (path.endsWith("/APIPOOL/")) {
            StandInServer.json(exchange, "{\"return_code\":" + (upload(StandInServer.params(exchange)) ? 0 : 1) + "}");
        } else {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static boolean upload(Map<String, String> form) {
        try {
            if (!"event_statis_srv.upload".equals(form.get("method"))) {
                return false;
            }
            byte[] event = Base64.getMimeDecoder().decode(form.get("event"));
            if ("1".equals(form.get("compress"))) {
                Inflater inflater = new Inflater();
                inflater.setInput(event);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                while (!inflater.finished()) {
                    int n = inflater.inflate(buf);
                    if (n == 0 && inflater.needsInput()) {
                        return false;
                    }
                    out.write(buf, 0, n);
                }
                event = out.toByteArray();
            }
            JsonArray data = JsonParser.parseString(new String(event, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data");
            synchronized (CollectorServer.class) {
                for (int i = 0; i < data.size(); i++) {
                    received.add(data.get(i).getAsJsonObject());
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
