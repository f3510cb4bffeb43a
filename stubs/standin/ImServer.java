package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the IM server and its cloud message store (which can't be had), under /im:
 * logins and the channel's packed requests (/inet), the cloud requests over HTTP (/cloud), the
 * profile and coupon API (/wxapi), online states (/status), chunked file upload (/upload), the
 * check codes (/checkcode) an account seeded with "checkCode" must pass before its first P2P
 * message goes (a picture of coloured squares, the colours' names to tap in turn), and the goods
 * items' info and pictures (/item, the info in GBK).
 * Messages sent over the channel (their type as sent: 0 with msg an array of [key, value], or a
 * template, major type 2, with msg an object) are stored and queued for each session of their
 * receivers, whose channel takes them with /inet/poll (with the read marks, scene 4110, of the
 * account's other sessions); a message of a tribe received live waits for a receiver that is not
 * logged in until its next login. A token the SDK's gateway stand-in (RpcServer) issued logs any
 * account in.
 * Accounts, messages, tribes and coupons are seeded from imserver.json; sessions, tokens, roaming
 * switches, deleted contacts, read marks and uploads are kept in memory. Account ids are stored
 * without their site prefix; answers name accounts by their shop id ("cntaobao" + id).
 */
final class ImServer implements HttpHandler {
    private static final int CMD_GET_TOKEN = 0x01000061;
    private static final int CMD_COMMON = 0x01000071;
    private static final int RCNTLOG = -1;
    private static final long TOKEN_SECONDS = 3600;

    private static final class Account {
        String id, password, nick, roamingPassword, loginToken, qToken, webToken;
        String uniqKey, cloudToken;
        long cloudExpireAt, btime;
        boolean roaming, forbidden, checkCode, checked;
        JSONObject profile;
        final Map<String, Long> deleted = new ConcurrentHashMap<>();
        final Map<Long, Long> tribeRead = new ConcurrentHashMap<>();
        final List<JSONObject> offline = Collections.synchronizedList(new ArrayList<>());
    }

    private static final class Msg {
        long uuid, tid, time;
        int type;
        String from, to;
        Object msg;
    }

    /** A check code picture of a session: the squares to tap, in turn (x, y, size). */
    private static final class Captcha {
        Account account;
        String imgId;
        final List<String> tags = new ArrayList<>();
        final List<int[]> squares = new ArrayList<>();
        int matched;
    }

    private static final String[] COLOUR_NAMES = { "红", "蓝", "绿", "黄" };
    private static final int[] COLOURS = { 0xe53935, 0x1e88e5, 0x43a047, 0xfdd835 };
    private static final int CAPTCHA_WIDTH = 300, CAPTCHA_HEIGHT = 150, SQUARE = 50;

    private static final class Upload {
        byte[] data;
        final TreeMap<Long, Long> ranges = new TreeMap<>();
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Msg> messages = Collections.synchronizedList(new ArrayList<>());
    private final Map<Long, JSONObject> tribes = new HashMap<>();
    private JSONArray coupons;
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> inboxes = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Map<String, Captcha> captchas = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> items = new HashMap<>();
    private final Random random = new Random();

    ImServer() {
        try {
            load(new JSONObject(StandInServer.seed("imserver.json")));
        } catch (Exception e) {
            throw new IllegalStateException("imserver.json", e);
        }
    }

    private void load(JSONObject seed) throws Exception {
        long now = now();
        JSONArray seeded = seed.getJSONArray("accounts");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject j = seeded.getJSONObject(i);
            Account a = new Account();
            a.id = j.getString("id");
            a.password = j.getString("password");
            a.nick = j.getString("nick");
            a.roaming = j.optBoolean("roaming");
            a.forbidden = j.optBoolean("forbidden");
            a.checkCode = j.optBoolean("checkCode");
            a.roamingPassword = j.getString("roamingPassword");
            a.btime = j.optInt("btimeDaysAgo") > 0 ? now - j.optInt("btimeDaysAgo") * 86400L : 0;
            a.profile = j.getJSONObject("profile");
            accounts.put(a.id, a);
        }
        long uuid = 1000;
        seeded = seed.getJSONArray("messages");
        for (int i = 0; i < seeded.length(); i++) {
            messages.add(message(seeded.getJSONObject(i), uuid += 10, 0, now));
        }
        seeded = seed.getJSONArray("tribes");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject t = seeded.getJSONObject(i);
            tribes.put(t.getLong("tid"), t);
            JSONArray ms = t.getJSONArray("messages");
            for (int k = 0; k < ms.length(); k++) {
                messages.add(message(ms.getJSONObject(k), uuid += 10, t.getLong("tid"), now));
            }
        }
        coupons = seed.getJSONArray("coupons");
        seeded = seed.getJSONArray("items");
        for (int i = 0; i < seeded.length(); i++) {
            items.put(seeded.getJSONObject(i).getString("id"), seeded.getJSONObject(i));
        }
    }

    private static Msg message(JSONObject j, long uuid, long tid, long now) throws Exception {
        Msg m = new Msg();
        m.uuid = uuid;
        m.tid = tid;
        m.from = j.getString("from");
        m.to = j.optString("to", null);
        m.time = now - j.getInt("minutesAgo") * 60L;
        m.msg = j.getJSONArray("msg");
        return m;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String shortId(String id) {
        return id != null && id.length() > 8 && id.startsWith("cn") ? id.substring(8) : id;
    }

    private static String tb(String id) {
        return "cntaobao" + id;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/im".length());
        try {
            if (path.equals("/inet/login")) {
                StandInServer.json(ex, login(StandInServer.params(ex)).toString());
            } else if (path.equals("/inet/logout")) {
                sessions.remove(String.valueOf(ex.getRequestHeaders().getFirst("Session")));
                inboxes.remove(String.valueOf(ex.getRequestHeaders().getFirst("Session")));
                StandInServer.json(ex, "{}");
            } else if (path.equals("/inet/poll")) {
                poll(ex);
            } else if (path.equals("/inet/call")) {
                call(ex);
            } else if (path.startsWith("/cloud/imcloud/")) {
                StandInServer.json(ex, httpCloud(path.substring("/cloud/imcloud/".length()), StandInServer.params(ex)));
            } else if (path.startsWith("/wxapi/api/")) {
                StandInServer.json(ex, api(path.substring("/wxapi/api/".length()), StandInServer.params(ex)));
            } else if (path.equals("/status/mullidstatus.aw")) {
                StandInServer.send(ex, 200, "text/plain; charset=utf-8", status(StandInServer.params(ex)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/checkcode/")) {
                checkCode(ex, path.substring("/checkcode/".length()), StandInServer.params(ex));
            } else if (path.startsWith("/item/")) {
                item(ex, path.substring("/item/".length()));
            } else if (path.equals("/upload")) {
                upload(ex);
            } else if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8))) {
                StandInServer.send(ex, 200, "application/octet-stream", uploads.get(path.substring(8)).data);
            } else {
                StandInServer.send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            StandInServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * captcha?session: a new picture for the session; check?session&imgid&w&h&x&y: a tap at (x, y)
     * on the picture shown w x h. A tap on the next colour named answers its index, or nothing when
     * it was the last (the account may send then); a miss answers 5 with a new session. 6: no such
     * session or picture.
     */
    private void checkCode(HttpExchange ex, String op, Map<String, String> p) throws Exception {
        if (op.startsWith("image/")) {
            for (Captcha c : captchas.values()) {
                if (op.equals("image/" + c.imgId + ".png")) {
                    BufferedImage picture = new BufferedImage(CAPTCHA_WIDTH, CAPTCHA_HEIGHT, BufferedImage.TYPE_INT_RGB);
                    fill(picture, 0, 0, CAPTCHA_WIDTH, CAPTCHA_HEIGHT, 0xeeeeee);
                    for (int i = 0; i < c.squares.size(); i++) {
                        int[] sq = c.squares.get(i);
                        fill(picture, sq[0], sq[1], SQUARE, SQUARE, COLOURS[Arrays.asList(COLOUR_NAMES).indexOf(c.tags.get(i))]);
                    }
                    StandInServer.send(ex, 200, "image/png", png(picture));
                    return;
                }
            }
            StandInServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        JSONObject r = new JSONObject().put("code", 0);
        Captcha c = captchas.get(String.valueOf(p.get("session")));
        if (op.equals("captcha") && c != null) {
            c.imgId = random();
            c.tags.clear();
            c.squares.clear();
            c.matched = 0;
            List<String> names = new ArrayList<>(Arrays.asList(COLOUR_NAMES));
            Collections.shuffle(names, random);
            for (int i = 0; i < 2; i++) {
                c.tags.add(names.get(i));
                // one square in each half, so they never overlap
                c.squares.add(new int[] { i * CAPTCHA_WIDTH / 2 + random.nextInt(CAPTCHA_WIDTH / 2 - SQUARE),
                        random.nextInt(CAPTCHA_HEIGHT - SQUARE) });
            }
            r.put("url", System.getProperty("im.server") + "/checkcode/image/" + c.imgId + ".png").put("imgid", c.imgId)
                    .put("tags", new JSONArray(c.tags));
        } else if (op.equals("check") && c != null && c.imgId != null && c.imgId.equals(p.get("imgid"))) {
            float x = Float.parseFloat(p.get("x")) * CAPTCHA_WIDTH / Integer.parseInt(p.get("w"));
            float y = Float.parseFloat(p.get("y")) * CAPTCHA_HEIGHT / Integer.parseInt(p.get("h"));
            int[] sq = c.squares.get(c.matched);
            if (x >= sq[0] && x < sq[0] + SQUARE && y >= sq[1] && y < sq[1] + SQUARE) {
                if (++c.matched < c.tags.size()) {
                    r.put("index", c.matched - 1);
                } else {
                    c.account.checked = true;
                    captchas.remove(p.get("session"));
                }
            } else {
                captchas.remove(p.get("session"));
                String check = random();
                captchas.put(check, c);
                r.put("code", 5).put("session", check);
            }
        } else {
            r.put("code", 6);
        }
        StandInServer.json(ex, r.toString());
    }

    /** An item's info {name, picUrl, priceAsString, pricingAsString, postFeeAsString} (GBK), or its picture (id.png). */
    private void item(HttpExchange ex, String id) throws Exception {
        JSONObject item = items.get(id.replace(".png", ""));
        if (item == null) {
            StandInServer.send(ex, 404, "text/plain", new byte[0]);
        } else if (id.endsWith(".png")) {
            BufferedImage picture = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            fill(picture, 0, 0, 120, 120, Integer.parseInt(item.getString("colour"), 16));
            StandInServer.send(ex, 200, "image/png", png(picture));
        } else {
            JSONObject info = new JSONObject().put("name", item.getString("name"))
                    .put("picUrl", System.getProperty("im.server") + "/item/" + id + ".png")
                    .put("priceAsString", item.getString("price")).put("pricingAsString", item.optString("pricing"))
                    .put("postFeeAsString", item.getString("postFee"));
            StandInServer.send(ex, 200, "application/json; charset=GBK", info.toString().getBytes("GBK"));
        }
    }

    private static void fill(BufferedImage picture, int x, int y, int w, int h, int rgb) {
        for (int row = y; row < y + h; row++) {
            for (int col = x; col < x + w; col++) {
                picture.setRGB(col, row, rgb);
            }
        }
    }

    private static byte[] png(BufferedImage picture) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    /** Codes are the channel's login codes: 0 ok, 1 wrong password, 2 forbidden, 4 token expired, 5 unknown. */
    private JSONObject login(Map<String, String> p) throws Exception {
        JSONObject r = new JSONObject();
        Account a = accounts.get(shortId(p.get("account")));
        int pwdType = Integer.parseInt(p.getOrDefault("pwdType", "0"));
        if (a == null) {
            r.put("code", 5);
        } else if (a.forbidden) {
            r.put("code", 2);
        } else if (pwdType == 0 && !a.password.equals(p.get("password"))) {
            r.put("code", 1);
        } else if (pwdType == 2 ? !RpcServer.redeem(p.get("token"))
                : pwdType != 0 && (a.loginToken == null || !a.loginToken.equals(p.get("token")))) {
            r.put("code", 4);
        } else {
            String session = random();
            a.loginToken = random();
            synchronized (a.offline) {
                inboxes.put(session, new ArrayList<>(a.offline));
                a.offline.clear();
            }
            sessions.put(session, a);
            r.put("code", 0);
            r.put("uid", "cnhhupan" + a.id);
            // the login takes "nick" for the account's short id, which marks its own messages
            r.put("nick", a.id);
            r.put("session", session);
            r.put("token", a.loginToken);
            r.put("serverTime", System.currentTimeMillis());
        }
        return r;
    }

    /** A packed request of a logged-in session: a token, or a cloud request (common command). */
    private void call(HttpExchange ex) throws Exception {
        Account a = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("Session")));
        byte[] body = StandInServer.body(ex);
        if (a == null) {
            StandInServer.send(ex, 401, "text/plain", new byte[0]);
            return;
        }
        int cmd = Integer.parseInt(ex.getRequestURI().getQuery().replace("cmd=", ""));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (cmd == CMD_GET_TOKEN) {
            byte type = in.readByte();
            String token = random();
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("expire", TOKEN_SECONDS);
            if (type == 1) {
                a.uniqKey = random().substring(0, 8);
                a.cloudToken = token;
                a.cloudExpireAt = now() + TOKEN_SECONDS;
                json.put("uniqkey", a.uniqKey);
            } else {
                a.webToken = token;
                json.put("uniqkey", "web");
            }
            out.writeInt(type == 1 || type == 2 ? 0 : 1);
            out.writeByte(type);
            writeString(out, type == 1 || type == 2 ? json.toString() : null);
        } else if (cmd == CMD_COMMON) {
            in.readInt();
            int scene = in.readInt();
            String req = readString(in);
            out.writeInt(0);
            writeString(out, cloud(a, scene, new JSONObject(req), ex.getRequestHeaders().getFirst("Session")).toString());
        } else {
            StandInServer.send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        StandInServer.send(ex, 200, "application/octet-stream", bytes.toByteArray());
    }

    /** What was queued for the session since its last poll: {"msgs":[...]}. */
    private void poll(HttpExchange ex) throws Exception {
        List<JSONObject> inbox = inboxes.get(String.valueOf(ex.getRequestHeaders().getFirst("Session")));
        if (inbox == null) {
            StandInServer.send(ex, 401, "text/plain", new byte[0]);
            return;
        }
        JSONArray msgs = new JSONArray();
        synchronized (inbox) {
            for (JSONObject item : inbox) {
                msgs.put(item);
            }
            inbox.clear();
        }
        StandInServer.json(ex, new JSONObject().put("msgs", msgs).toString());
    }

    /** Stores a message sent by from and queues it for its receivers. */
    private JSONObject deliver(Account from, JSONObject p, long tid) throws Exception {
        Msg m = new Msg();
        m.uuid = p.optLong("uuid") != 0 ? p.optLong("uuid") : System.nanoTime();
        m.tid = tid;
        m.from = from.id;
        m.to = tid == 0 ? shortId(p.getString("to")) : null;
        m.time = now();
        m.type = p.optInt("type");
        m.msg = p.get("msg");
        messages.add(m);
        List<String> receivers = new ArrayList<>();
        if (tid == 0) {
            receivers.add(m.to);
        } else {
            JSONArray members = tribes.get(tid).getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                receivers.add(members.getString(i));
            }
        }
        for (String id : receivers) {
            Account to = accounts.get(id);
            if (to != null && to != from) {
                JSONObject item = item(m, to.id);
                if (tid != 0) {
                    item.put("tid", tid);
                }
                queue(to, item, null);
            }
        }
        return new JSONObject().put("uuid", m.uuid).put("time", m.time);
    }

    /**
     * Queues item for each session of the account but except. While the account is not logged in,
     * a message of a tribe received live (recvFlag on) waits for its next login.
     */
    private void queue(Account a, JSONObject item, String except) {
        boolean queued = false;
        for (Map.Entry<String, Account> e : sessions.entrySet()) {
            List<JSONObject> inbox = inboxes.get(e.getKey());
            if (e.getValue() == a && inbox != null && !e.getKey().equals(except)) {
                synchronized (inbox) {
                    inbox.add(item);
                }
                queued = true;
            }
        }
        JSONObject tribe = tribes.get(item.optLong("tid"));
        if (!queued && tribe != null && tribe.optInt("recvFlag", 1) != 0) {
            a.offline.add(item);
        }
    }

    private boolean member(long tid, String id) throws Exception {
        return tribes.containsKey(tid) && tribes.get(tid).getJSONArray("members").toString().contains("\"" + id + "\"");
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        if (value == null) {
            out.writeInt(-1);
            return;
        }
        byte[] b = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) {
            return null;
        }
        byte[] b = new byte[n];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private String httpCloud(String op, Map<String, String> form) throws Exception {
        int scene;
        switch (op) {
            case "auth/chat/getQStat": scene = 8194; break;
            case "auth/chat/setQStat": scene = 8193; break;
            case "auth/chat/authQPwd": scene = 8195; break;
            case "chat/log/binaryex": scene = 4098; break;
            case "tribe/log": case "tribe/log/fast": scene = 4104; break;
            case "chat/log/batchex": scene = 4106; break;
            case "contact/recent": scene = 4100; break;
            case "contact/delrcnt": case "contact/delshoprcnt": scene = 4102; break;
            case "chat/log/rcntlog": scene = RCNTLOG; break;
            default: return "{\"retCode\":404}";
        }
        JSONObject p = new JSONObject(form);
        Account a = accounts.get(shortId(p.optString("uid")));
        if (a == null) {
            return "{\"retCode\":51001}";
        }
        return cloud(a, scene, p, null).toString();
    }

    /** A valid signature is md5(token + timestamp + uid), the timestamp taken within a second. */
    private static boolean signed(String token, JSONObject p, String key) {
        long ts = p.optLong("timestamp");
        for (long t = ts - 1; t <= ts + 1; t++) {
            if (token != null && md5(token + t + p.optString("uid")).equals(p.optString(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * One cloud request. Over the channel (session given) the session vouches for the account and
     * the code is "code"; over HTTP the cloud token must be signed (51001 none or wrong, 51003
     * expired) and the code is "retCode".
     */
    private JSONObject cloud(Account a, int scene, JSONObject p, String session) throws Exception {
        boolean tcp = session != null;
        String codeKey = tcp ? "code" : "retCode";
        JSONObject r = new JSONObject();
        JSONObject result = new JSONObject();
        r.put(codeKey, 0);
        if (!tcp) {
            if (a.cloudToken == null || !String.valueOf(a.uniqKey).equals(p.optString("uniqkey"))
                    || !signed(a.cloudToken, p, "token")) {
                r.put(codeKey, 51001);
                return r;
            }
            if (now() > a.cloudExpireAt) {
                r.put(codeKey, 51003);
                return r;
            }
        }
        String me = a.id;
        switch (scene) {
            case 8193:
                a.roaming = p.optInt("stat") == 1;
                if (a.roaming && a.btime == 0) {
                    a.btime = now();
                }
                // fall through: answer with the new state
            case 8194:
                result.put("stat", a.roaming ? "1" : "0");
                result.put("btime", a.btime);
                break;
            case 8195:
                if (!signed(a.roamingPassword, p, "password")) {
                    r.put(codeKey, 51006);
                    return r;
                }
                a.qToken = random();
                result.put("token", a.qToken);
                break;
            case 4098:
            case 4104: {
                boolean tribe = scene == 4104;
                if (!a.roaming) {
                    r.put(codeKey, 51005);
                    return r;
                }
                if (p.optInt("fastFlag") != 1 && !a.roamingPassword.isEmpty() && !signed(a.qToken, p, "qtoken")) {
                    r.put(codeKey, 51002);
                    return r;
                }
                long tid = p.optLong("cursor");
                if (tribe && !member(tid, me)) {
                    r.put(codeKey, 51000);
                    return r;
                }
                long start = Math.max(p.optLong("startTime"), a.btime);
                if (tribe && "unread".equals(p.optString("filter"))) {
                    start = Math.max(start, a.tribeRead.getOrDefault(tid, 0L) + 1);
                    a.tribeRead.put(tid, now());
                }
                String peer = shortId(p.optString("targetId"));
                // the page key is the uuid of a page's last message: the next page goes on after
                // it, in a window that ends at its time
                List<Msg> list = select(tribe ? null : me, tribe ? null : peer, tid, start, p.optLong("endTime") + 1);
                int offset = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (String.valueOf(list.get(i).uuid).equals(p.optString("conversationId"))) {
                        offset = i + 1;
                    }
                }
                int count = p.optInt("count") > 0 ? p.optInt("count") : 20;
                JSONArray msgs = new JSONArray();
                for (int i = offset; i < list.size() && i < offset + count; i++) {
                    msgs.put(item(list.get(i), me));
                }
                if (offset + count < list.size()) {
                    result.put("nextKey", String.valueOf(list.get(offset + count - 1).uuid));
                }
                result.put("msgs", msgs);
                break;
            }
            case 4106: {
                Object times = p.get("uidTimes");
                JSONObject uidTimes = times instanceof JSONObject ? (JSONObject) times : new JSONObject(String.valueOf(times));
                JSONArray rows = new JSONArray();
                for (Iterator<String> it = uidTimes.keys(); it.hasNext();) {
                    String uid = it.next();
                    JSONArray msgs = new JSONArray();
                    int count = p.optInt("count");
                    for (Msg m : select(me, shortId(uid), 0, Math.max(uidTimes.getLong(uid), a.btime), Long.MAX_VALUE)) {
                        if (msgs.length() < count) {
                            msgs.put(item(m, me));
                        }
                    }
                    JSONObject row = new JSONObject();
                    row.put("uid", tb(shortId(uid)));
                    row.put(tcp ? "next_key" : "nextKey", "");
                    row.put("msgs", msgs);
                    rows.put(row);
                }
                result.put(tcp ? "items" : "msgs", rows);
                if (!tcp) {
                    result.put("timestamp", now());
                    result.put("actor", tb(me));
                }
                break;
            }
            case 4100: {
                JSONArray cnts = new JSONArray();
                for (Map.Entry<String, Msg[]> e : recent(a).entrySet()) {
                    if (cnts.length() >= p.optInt("count")) {
                        break;
                    }
                    Msg last = e.getValue()[0];
                    JSONObject c = new JSONObject();
                    if (tcp) {
                        c.put("uid", tb(e.getKey()));
                        c.put("time", last.time);
                        c.put("msgs", new JSONArray().put(item(last, me)));
                    } else {
                        c.put("cntId", tb(e.getKey()));
                        c.put("cntSnd", e.getValue()[1] == null ? 0 : e.getValue()[1].time);
                        c.put("cntRcv", e.getValue()[2] == null ? 0 : e.getValue()[2].time);
                    }
                    cnts.put(c);
                }
                result.put("cnts", cnts);
                result.put("timestamp", now());
                if (tcp) {
                    result.put("actor", tb(me));
                }
                break;
            }
            case 4102: {
                List<String> ids = new ArrayList<>();
                if (tcp) {
                    JSONArray contacts = p.getJSONArray("contacts");
                    for (int i = 0; i < contacts.length(); i++) {
                        ids.add(contacts.getString(i));
                    }
                } else {
                    Collections.addAll(ids, p.getString("contactIds").split(","));
                }
                for (String id : ids) {
                    a.deleted.put(shortId(id), now());
                }
                break;
            }
            case 4097:
                if (!accounts.containsKey(shortId(p.getString("to")))) {
                    r.put(codeKey, 51007);
                    return r;
                }
                if (a.checkCode && !a.checked) {
                    Captcha captcha = new Captcha();
                    captcha.account = a;
                    String check = random();
                    captchas.put(check, captcha);
                    r.put(codeKey, 51008);
                    r.put("session", check);
                    return r;
                }
                result = deliver(a, p, 0);
                break;
            case 4110:
                queue(a, new JSONObject().put("read", p), session);
                break;
            case 4105:
            case 8002:
                if (!member(p.optLong("tid"), me)) {
                    r.put(codeKey, 51000);
                    return r;
                }
                if (scene == 4105) {
                    result = deliver(a, p, p.getLong("tid"));
                } else {
                    JSONArray ids = tribes.get(p.getLong("tid")).getJSONArray("members");
                    JSONArray members = new JSONArray();
                    for (int i = 0; i < ids.length(); i++) {
                        Account m = accounts.get(ids.getString(i));
                        members.put(new JSONObject().put("uid", "cnhhupan" + m.id).put("nick", m.nick)
                                .put("role", i == 0 ? "host" : "normal"));
                    }
                    result.put("lastModified", 0).put("members", members);
                }
                break;
            case 8001: {
                JSONArray list = new JSONArray();
                for (JSONObject t : tribes.values()) {
                    if (member(t.getLong("tid"), me)) {
                        list.put(new JSONObject().put("tid", t.getLong("tid")).put("name", t.getString("name"))
                                .put("icon", t.getString("icon")).put("sign", t.getString("bulletin")).put("recvFlag", t.optInt("recvFlag", 1)));
                    }
                }
                result.put("lastModified", 0).put("tribes", list);
                break;
            }
            case RCNTLOG: {
                JSONArray msgs = new JSONArray();
                int count = Math.max(1, p.optInt("count"));
                for (String id : p.getString("contactIds").split(",")) {
                    List<Msg> list = select(me, shortId(id), 0, p.optLong("startTime"), p.optLong("endTime") + 1);
                    for (int i = Math.min(count, list.size()) - 1; i >= 0; i--) {
                        msgs.put(item(list.get(i), me));
                    }
                }
                result.put("actor", tb(me));
                result.put("msgs", msgs);
                break;
            }
            default:
                r.put(codeKey, 404);
                return r;
        }
        r.put("result", result);
        return scene == 8001 || scene == 8002 ? result : r;
    }

    /** Messages between me and peer (or of tribe tid), start <= time < end, newest first. */
    private List<Msg> select(String me, String peer, long tid, long start, long end) {
        List<Msg> list = new ArrayList<>();
        synchronized (messages) {
            for (Msg m : messages) {
                boolean match = tid != 0 ? m.tid == tid
                        : m.tid == 0 && (m.from.equals(me) && m.to.equals(peer) || m.from.equals(peer) && m.to.equals(me));
                if (match && m.time >= start && m.time < end) {
                    list.add(m);
                }
            }
        }
        list.sort(Comparator.comparingLong((Msg m) -> m.time).reversed());
        return list;
    }

    /**
     * The account's recent contacts, latest first: for each, {last message, last sent, last
     * received}; a deleted contact comes back only with a newer message.
     */
    private Map<String, Msg[]> recent(Account a) {
        Map<String, Msg[]> map = new HashMap<>();
        synchronized (messages) {
            for (Msg m : messages) {
                if (m.tid != 0 || !m.from.equals(a.id) && !m.to.equals(a.id)) {
                    continue;
                }
                String peer = m.from.equals(a.id) ? m.to : m.from;
                if (m.time <= a.deleted.getOrDefault(peer, -1L)) {
                    continue;
                }
                Msg[] e = map.computeIfAbsent(peer, k -> new Msg[3]);
                int slot = m.from.equals(a.id) ? 1 : 2;
                if (e[0] == null || m.time > e[0].time) {
                    e[0] = m;
                }
                if (e[slot] == null || m.time > e[slot].time) {
                    e[slot] = m;
                }
            }
        }
        List<Map.Entry<String, Msg[]>> entries = new ArrayList<>(map.entrySet());
        entries.sort((x, y) -> Long.compare(y.getValue()[0].time, x.getValue()[0].time));
        Map<String, Msg[]> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, Msg[]> e : entries) {
            sorted.put(e.getKey(), e.getValue());
        }
        return sorted;
    }

    /** A message as the channel parses it: uid is the peer, from marks the account's own. */
    private static JSONObject item(Msg m, String me) throws Exception {
        JSONObject j = new JSONObject();
        j.put("uuid", m.uuid);
        j.put("time", m.time);
        j.put("type", m.type);
        j.put("msg", m.msg);
        if (m.tid != 0) {
            j.put("fromid", tb(m.from));
        } else {
            j.put("uid", tb(m.from.equals(me) ? m.to : m.from));
            j.put("direction", m.from.equals(me) ? 0 : 1);
            if (m.from.equals(me)) {
                j.put("from", tb(me));
            }
        }
        return j;
    }

    /** The profile and coupon API; the account's own profile needs its web token (else code 401). */
    private String api(String op, Map<String, String> p) throws Exception {
        JSONObject r = new JSONObject();
        Account self = accounts.get(shortId(p.get("userId")));
        boolean tokenOk = self != null && self.webToken != null && self.webToken.equals(p.get("wx_web_token"));
        switch (op) {
            case "profile/getAccountProfile.json":
            case "profile/getUserList.json":
                if (!tokenOk) {
                    r.put("code", 401);
                    r.put("msg", "web token invalid");
                    return r.toString();
                }
                r.put("code", 200);
                if (op.endsWith("getAccountProfile.json")) {
                    r.put("data", profile(self));
                } else {
                    JSONArray list = new JSONArray();
                    for (String id : p.get("uids").split(",")) {
                        Account a = accounts.get(shortId(id));
                        if (a != null) {
                            list.put(profile(a));
                        }
                    }
                    r.put("data", list);
                }
                break;
            case "profile/getContactInfo.json":
            case "profile/getShopInfo.json": {
                Account a = accounts.get(shortId(p.get("uid")));
                if (a == null) {
                    r.put("code", 404);
                    return r.toString();
                }
                JSONObject data = profile(a);
                if (op.endsWith("getShopInfo.json")) {
                    JSONObject ext = new JSONObject();
                    ext.put("bg_image", data.opt("bg_image"));
                    ext.put("user_identity", data.optInt("identity"));
                    ext.put("shop_name", data.opt("shop_name"));
                    data.put("ext_sp", ext);
                }
                r.put("code", 200);
                r.put("data", data);
                break;
            }
            case "coupon/getTickets.json": {
                JSONArray applied = new JSONArray();
                JSONArray offered = new JSONArray();
                String buyer = shortId(p.get("buyerId"));
                String seller = shortId(p.get("sellerId"));
                long now = now();
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject c = coupons.getJSONObject(i);
                    if (!c.getString("seller").equals(seller)) {
                        continue;
                    }
                    JSONObject t = new JSONObject();
                    t.put("seller_nick", tb(seller));
                    t.put("id", c.getLong("id"));
                    t.put("discount", c.getLong("discount"));
                    t.put("condition", c.getLong("condition"));
                    t.put("start", now);
                    t.put("end", now + c.getInt("daysValid") * 86400L);
                    if (c.has("buyer")) {
                        if (c.getString("buyer").equals(buyer)) {
                            t.put("buyer_nick", tb(buyer));
                            applied.put(t);
                        }
                    } else {
                        t.put("limit", c.optInt("limit"));
                        t.put("activity_id", c.optLong("activityId"));
                        offered.put(t);
                    }
                }
                JSONObject data = new JSONObject();
                data.put("buyer_applied", applied);
                data.put("seller_offered", offered);
                r.put("data", data);
                break;
            }
            default:
                r.put("code", 404);
        }
        return r.toString();
    }

    private static JSONObject profile(Account a) throws Exception {
        JSONObject data = new JSONObject(a.profile.toString());
        data.put("user_nick", tb(a.id));
        return data;
    }

    /** "status[i]=1;" for an account with a session, "=0" otherwise; i counts from beginnum. */
    private String status(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        int i = Integer.parseInt(p.get("beginnum"));
        for (String uid : p.get("uids").split(";")) {
            Account a = accounts.get(shortId(uid));
            sb.append("status[").append(i++).append("]=").append(a != null && sessions.containsValue(a) ? 1 : 0).append(';');
        }
        return sb.toString();
    }

    /**
     * One chunk of a file: a multipart form (filename, sequence, filecrc, file) with
     * Content-Range " bytes start-end/total". The whole file is checked against filecrc once all
     * bytes are in (409 and dropped when it differs).
     */
    private void upload(HttpExchange ex) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String range = ex.getRequestHeaders().getFirst("Content-Range").trim();
        Map<String, byte[]> parts = multipart(StandInServer.body(ex), type.substring(type.indexOf("boundary=") + 9));
        String name = new String(parts.get("filename"), StandardCharsets.UTF_8);
        String[] se = range.substring(range.indexOf(' ') + 1, range.indexOf('/')).split("-");
        long start = Long.parseLong(se[0]);
        long end = Long.parseLong(se[1]);
        long total = Long.parseLong(range.substring(range.indexOf('/') + 1));
        byte[] chunk = parts.get("file");
        if (chunk == null || chunk.length != end - start + 1) {
            StandInServer.send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        Upload up = uploads.computeIfAbsent(name, k -> new Upload());
        JSONObject r = new JSONObject();
        synchronized (up) {
            if (up.data == null || up.data.length != total) {
                up.data = new byte[(int) total];
                up.ranges.clear();
            }
            System.arraycopy(chunk, 0, up.data, (int) start, chunk.length);
            up.ranges.put(start, end);
            long covered = 0;
            for (Map.Entry<Long, Long> e : up.ranges.entrySet()) {
                covered += e.getValue() - e.getKey() + 1;
            }
            r.put("filename", name);
            r.put("received", covered);
            r.put("chunks", up.ranges.size());
            if (covered == total) {
                CRC32 crc = new CRC32();
                crc.update(up.data);
                if (!String.valueOf(crc.getValue()).equals(new String(parts.get("filecrc"), StandardCharsets.UTF_8))) {
                    uploads.remove(name);
                    StandInServer.send(ex, 409, "text/plain", new byte[0]);
                    return;
                }
                r.put("complete", true);
            }
        }
        StandInServer.json(ex, r.toString());
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int partStart = pos + delim.length + 2;
            int next = indexOf(body, delim, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"") + 6;
            byte[] value = new byte[next - 2 - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, value, 0, value.length);
            parts.put(headers.substring(n, headers.indexOf('"', n)), value);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
