package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's service gateway (which can't be had), under /rpc: a form POST (version,
 * sid, params) to /rpc/<target>. Only thirdpartloginww is served: for a request that carries a
 * session id it issues a one-use token with which the IM server stand-in lets the signed-in user's
 * IM account log in (password type ssoToken); without a session it answers code 1001.
 */
final class RpcServer implements HttpHandler {
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /** True once for a token this gateway issued. */
    static boolean redeem(String token) {
        return token != null && tokens.remove(token);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String target = ex.getRequestURI().getPath().substring("/rpc/".length());
        Map<String, String> form = StandInServer.params(ex);
        JSONObject r = new JSONObject();
        try {
            if (!target.equals("thirdpartloginww")) {
                r.put("code", 404).put("message", "no service " + target);
            } else if (form.get("sid") == null || form.get("sid").isEmpty()) {
                r.put("code", 1001).put("message", "not signed in");
            } else {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                r.put("code", 0).put("data", new JSONObject().put("token", token));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        StandInServer.json(ex, r.toString());
    }
}
