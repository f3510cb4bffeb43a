package standin;

import cn.smssdk.SMSSDK;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The shop server's account routes: log in by phone and password or by a third-party
 * account, the phone and SMS code checks, registration, passwords, personal details and the
 * feedback thread. Users are shop.json's "users": a signed-in user keeps its latest token in
 * "token" (the app's User carries it), a third-party account its "thirdtype" and "thirdid". The
 * thread is "feedback": user_id 0 marks the shop's reply, "thread" the user it answers. The SMS
 * codes are the SMS service's (cn.smssdk), which /user/chkcode asks as the app's server would.
 */
final class ShopAccount {

    /** Feedback entries a page holds. */
    private static final int PAGE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ShopAccount() {
    }

    static void routes(Map<String, ShopServer.Route> routes) {
        routes.put("/api/user/login", ShopAccount::login);
        routes.put("/api/user/thirdlogin", ShopAccount::thirdLogin);
        routes.put("/api/user/chkphone", ShopAccount::checkPhone);
        routes.put("/api/user/chkcode", ShopAccount::checkCode);
        routes.put("/api/user/reg", ShopAccount::register);
        routes.put("/api/user/findpwd", ShopAccount::findPassword);
        routes.put("/api/user/updpwd", ShopAccount::updatePassword);
        routes.put("/api/user/update", ShopAccount::update);
        routes.put("/api/user/feedback", ShopAccount::feedback);
        routes.put("/api/user/addfeedback", ShopAccount::addFeedback);
    }

    private static JsonArray users() {
        return ShopServer.state().getAsJsonArray("users");
    }

    /** The user with this field's value, or null. */
    private static JsonObject userBy(String field, String value) {
        for (JsonElement e : users()) {
            JsonObject user = e.getAsJsonObject();
            if (value != null && user.has(field) && value.equals(user.get(field).getAsString())) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject newUser() {
        int id = 0;
        for (JsonElement e : users()) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id + 1);
        user.addProperty("email", "");
        users().add(user);
        return user;
    }

    /** Signs the user in and answers it as the app's User: a new token, no password. */
    private static JsonObject signedIn(JsonObject user) {
        user.addProperty("token", ShopServer.signIn(user.get("id").getAsInt()));
        return shown(user);
    }

    private static JsonObject shown(JsonObject user) {
        JsonObject shown = user.deepCopy();
        shown.remove("password");
        return ShopServer.ok(shown);
    }

    private static boolean passwordIs(JsonObject user, String password) {
        return user.has("password") && user.get("password").getAsString().equals(password);
    }

    private static JsonObject login(ShopServer.Request request) {
        JsonObject user = userBy("phone", request.param("phone"));
        if (user == null) {
            return ShopServer.reply("2006", "该手机号未注册");
        }
        if (!passwordIs(user, request.param("password"))) {
            return ShopServer.reply("1002", "密码错误");
        }
        return signedIn(user);
    }

    /** The account of this platform (thirdtype) and id, made on its first sign-in. */
    private static JsonObject thirdLogin(ShopServer.Request request) {
        String type = request.param("thirdtype");
        String thirdId = request.param("thirdid");
        if (type == null || thirdId == null || thirdId.isEmpty()) {
            return ShopServer.reply("1005", "第三方账号无效");
        }
        for (JsonElement e : users()) {
            JsonObject user = e.getAsJsonObject();
            if (user.has("thirdid") && thirdId.equals(user.get("thirdid").getAsString())
                    && type.equals(user.get("thirdtype").getAsString())) {
                return signedIn(user);
            }
        }
        JsonObject user = newUser();
        user.addProperty("thirdtype", Integer.parseInt(type));
        user.addProperty("thirdid", thirdId);
        user.addProperty("nickname", request.param("nickname"));
        user.addProperty("headshow", request.param("headshow"));
        user.addProperty("sex", Integer.parseInt(request.param("sex")));
        user.addProperty("channel_name", request.param("channel_name"));
        return signedIn(user);
    }

    /** Never code 0: 2001 the phone is registered, 2006 it is not (each screen takes its own). */
    private static JsonObject checkPhone(ShopServer.Request request) {
        return userBy("phone", request.arg(0)) != null ? ShopServer.reply("2001", "该手机号已注册")
                : ShopServer.reply("2006", "该手机号未注册");
    }

    /** The SMS service's verdict on the code, status 200 when it is the one sent to the phone. */
    private static JsonObject checkCode(ShopServer.Request request) {
        JsonObject status = new JsonObject();
        status.addProperty("status", SMSSDK.verify(request.param("phone"), request.param("code")) ? 200 : 468);
        return status;
    }

    private static JsonObject register(ShopServer.Request request) {
        String phone = request.param("phone");
        if (userBy("phone", phone) != null) {
            return ShopServer.reply("2001", "该手机号已注册");
        }
        JsonObject user = newUser();
        user.addProperty("phone", phone);
        user.addProperty("password", request.param("password"));
        user.addProperty("sex", 0);
        user.addProperty("channel_name", request.param("channel_name"));
        return signedIn(user);
    }

    private static JsonObject findPassword(ShopServer.Request request) {
        JsonObject user = userBy("phone", request.param("phone"));
        if (user == null) {
            return ShopServer.reply("2006", "该手机号未注册");
        }
        user.addProperty("password", request.param("password"));
        return ShopServer.reply("0", "");
    }

    private static JsonObject updatePassword(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        if (user == null || !user.get("id").getAsString().equals(request.param("id"))) {
            return ShopServer.reply("1003", "请先登录");
        }
        if (!passwordIs(user, request.param("oldpwd"))) {
            return ShopServer.reply("1004", "原密码错误");
        }
        user.addProperty("password", request.param("newpwd"));
        return ShopServer.reply("0", "");
    }

    /**
     * The personal details sent as multipart form (id, nickname, sex, email, birthday when picked,
     * and the head picture as part "file"); the app sends no token here. A new picture gets a new
     * path under /upload/head, where the image server serves it (a file of "files").
     */
    private static JsonObject update(ShopServer.Request request) {
        JsonObject user = userBy("id", request.param("id"));
        if (user == null) {
            return ShopServer.reply("1001", "用户不存在");
        }
        for (String field : new String[] { "nickname", "email", "birthday" }) {
            if (request.param(field) != null) {
                user.addProperty(field, request.param(field));
            }
        }
        user.addProperty("sex", Integer.parseInt(request.param("sex")));
        String picture = request.param("file");
        if (picture != null && !picture.isEmpty()) {
            int count = user.has("pictures") ? user.get("pictures").getAsInt() + 1 : 1;
            user.addProperty("pictures", count);
            user.addProperty("headshow", "/upload/head/" + user.get("id") + "-" + count + ".jpg");
            ShopServer.state().getAsJsonObject("files").addProperty(user.get("headshow").getAsString(), picture);
        }
        return shown(user);
    }

    /** The signed-in user's thread, newest first, a page of entries older than the id sent (0: the newest). */
    private static JsonObject feedback(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        if (user == null) {
            return ShopServer.reply("1003", "请先登录");
        }
        int id = user.get("id").getAsInt();
        int before = request.arg(0) == null ? 0 : Integer.parseInt(request.arg(0));
        List<JsonObject> thread = new ArrayList<>();
        for (JsonElement e : ShopServer.state().getAsJsonArray("feedback")) {
            JsonObject entry = e.getAsJsonObject();
            int entryId = entry.get("id").getAsInt();
            boolean mine = entry.get("user_id").getAsInt() == id
                    || entry.has("thread") && entry.get("thread").getAsInt() == id;
            if (mine && (before == 0 || entryId < before)) {
                JsonObject shown = entry.deepCopy();
                shown.remove("thread");
                if (entry.get("user_id").getAsInt() == id && user.has("headshow")) {
                    shown.add("headshow", user.get("headshow"));
                }
                thread.add(shown);
            }
        }
        thread.sort(Comparator.comparingInt((JsonObject entry) -> entry.get("id").getAsInt()).reversed());
        JsonArray page = new JsonArray();
        thread.stream().limit(PAGE).forEach(page::add);
        return ShopServer.list(page);
    }

    private static JsonObject addFeedback(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        String content = request.param("content");
        if (user == null) {
            return ShopServer.reply("1003", "请先登录");
        }
        if (content == null || content.trim().isEmpty()) {
            return ShopServer.reply("1006", "内容不能为空");
        }
        JsonArray all = ShopServer.state().getAsJsonArray("feedback");
        int id = 0;
        for (JsonElement e : all) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id + 1);
        entry.add("user_id", user.get("id"));
        entry.addProperty("content", content);
        entry.addProperty("createtime", LocalDateTime.now().format(TIME));
        all.add(entry);
        return ShopServer.ok(entry);
    }
}
