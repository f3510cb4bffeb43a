package standin;

import com.alibaba.cchannel.security.encryption.SecurityServiceFactory;
import com.alibaba.cchannel.security.encryption.SeedKeyCodec;
import com.alibaba.cchannel.security.encryption.aes.SecurityBoxImpl;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the cloud channel's push server, which can't be had here. POST /push/rpc takes
 * service, sid and payload (base64): "cert" answers the server certificate (push-cert.pem),
 * "init" opens the RSA-sealed seed key with the key in push-key.p12 and opens a session; every
 * other service needs a live session (else INVALID_SID) and a payload sealed with its seed key
 * (else INVALID_PACKET): "clientid" gives the device's client id, "pull" the messages the device
 * has not had yet, "ack" records an acknowledgement. POST /push/send queues a message (a JSON
 * object: the broadcast action and its extras) for every device. State lives in memory.
 */
public final class PushServer implements HttpHandler {

    private static final class Session {
        final String deviceId;
        final String seedKey;

        Session(String deviceId, String seedKey) {
            this.deviceId = deviceId;
            this.seedKey = seedKey;
        }
    }

    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, String> clientIds = new HashMap<>();
    private static final Map<String, Integer> appIds = new HashMap<>();
    private static final Map<String, Integer> delivered = new HashMap<>();
    private static final List<JsonObject> messages = new ArrayList<>();
    private static final List<JsonObject> acks = new ArrayList<>();

    private final String cert;
    private final SecurityBoxImpl box = new SecurityBoxImpl();

    PushServer() {
        cert = StandInServer.seed("push-cert.pem");
        try (InputStream key = Files.newInputStream(Paths.get("stubs", "standin", "push-key.p12"))) {
            SecurityServiceFactory.getInstance().getProvider()
                    .init(new ByteArrayInputStream(cert.getBytes(StandardCharsets.US_ASCII)), key);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Queues a message for every device, as POST /push/send does. */
    public static synchronized void push(JsonObject message) {
        messages.add(message);
    }

    /** Forgets every session, as a server restart would. */
    public static synchronized void dropSessions() {
        sessions.clear();
    }

    @Override public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/send")) {
            push(parse(new String(StandInServer.body(exchange), StandardCharsets.UTF_8)));
            StandInServer.json(exchange, "{\"code\":\"OK\"}");
        } else if (path.endsWith("/rpc")) {
            Map<String, String> params = StandInServer.params(exchange);
            byte[] payload = Base64.getDecoder().decode(params.getOrDefault("payload", ""));
            StandInServer.json(exchange, answer(params.get("service"), params.get("sid"), payload).toString());
        } else {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private synchronized JsonObject answer(String service, String sid, byte[] payload) {
        if ("cert".equals(service)) {
            return ok(cert);
        }
        if ("init".equals(service)) {
            JsonObject hello = parse(new String(payload, StandardCharsets.UTF_8));
            byte[] seed = box.decryptWithRSA(Base64.getDecoder().decode(hello.get("seedKey").getAsString()));
            if (seed == null) {
                return error("INVALID_PACKET");
            }
            String newSid = UUID.randomUUID().toString();
            sessions.put(newSid, new Session(string(hello, "deviceId"), SeedKeyCodec.encodeKey(seed)));
            Integer appId = appIds.get(string(hello, "appKey"));
            if (appId == null) {
                appId = appIds.size() + 1;
                appIds.put(string(hello, "appKey"), appId);
            }
            JsonObject session = new JsonObject();
            session.addProperty("sid", newSid);
            session.addProperty("appId", appId);
            return ok(session.toString());
        }
        Session session = sid == null ? null : sessions.get(sid);
        if (session == null) {
            return error("INVALID_SID");
        }
        byte[] clear = box.decryptPayload(payload, session.seedKey);
        if (clear == null) {
            return error("INVALID_PACKET");
        }
        if ("clientid".equals(service)) {
            String clientId = clientIds.get(session.deviceId);
            if (clientId == null) {
                clientId = "client-" + (clientIds.size() + 1);
                clientIds.put(session.deviceId, clientId);
            }
            return ok(clientId);
        } else if ("pull".equals(service)) {
            int from = delivered.getOrDefault(session.deviceId, 0);
            delivered.put(session.deviceId, messages.size());
            JsonArray pending = new JsonArray();
            for (JsonObject message : messages.subList(from, messages.size())) {
                pending.add(message);
            }
            return ok(pending.toString());
        } else if ("ack".equals(service)) {
            acks.add(parse(new String(clear, StandardCharsets.UTF_8)));
            return ok("");
        }
        return error("UNKNOWN_SERVICE");
    }

    private static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static JsonObject ok(String data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "OK");
        answer.addProperty("data", data);
        return answer;
    }

    private static JsonObject error(String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return answer;
    }
}
