package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for Meizu's open API (its account server, which can't be had here): GET /meizu/v2/me
 * with an access_token answers the account the token was granted for, {"code":"200","value":
 * {"openId","nickname","icon"}}, from meizu.json's "accounts"; an unknown token gets code 401 and
 * no value. The tokens are those the Meizu sign-in stand-in (sdk.meizu.auth) hands out.
 */
public final class MeizuServer implements HttpHandler {

    private final JsonObject seed = JsonParser.parseString(StandInServer.seed("meizu.json")).getAsJsonObject();

    @Override public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/v2/me")) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String token = StandInServer.params(exchange).get("access_token");
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "401");
        reply.addProperty("message", "invalid access_token");
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (account.get("token").getAsString().equals(token)) {
                JsonObject value = account.deepCopy();
                value.remove("token");
                reply.addProperty("code", "200");
                reply.remove("message");
                reply.add("value", value);
            }
        }
        StandInServer.json(exchange, reply.toString());
    }
}
