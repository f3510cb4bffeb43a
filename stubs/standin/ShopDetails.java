package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The shop stand-in's routes for the goods detail pages, shops and subscriptions, comments,
 * favourites, likes, praises, shares, adding to the cart and the plain web pages.
 * Seeds in shop.json: "shops" (each lists its goods by id), "shopinfos" (a shop's article: the
 * life page's cards), "comments", "subscriptions", "pages" (HTML by name), and the goods' own
 * fields (content, attrs, is_guide...). What users do is kept in memory in state arrays
 * ("collects", "likes", "praises", "subscriptions", "comments", "shares", "cart"), each record
 * naming its user: the one whose token the request carries. Requests without a signed-in token
 * that need a user are refused. "cart" and "comments" are ShopOrders' tables too: it shows and
 * orders the cart lines added here, and lists a user's own goods comments.
 */
final class ShopDetails {

    private ShopDetails() {
    }

    static void register(Map<String, ShopServer.Route> routes) {
        routes.put("/api/goods/detail", request -> withGoods(request, 0, goods -> ShopServer.ok(view(goods, request))));
        routes.put("/api/goods/like", ShopDetails::like);
        routes.put("/api/shop/detail", ShopDetails::shopGoodsDetail);
        routes.put("/api/shoppingcart/add", ShopDetails::addToCart);
        routes.put("/api/collect", ShopDetails::collects);
        routes.put("/api/collect/add", ShopDetails::addCollect);
        routes.put("/api/collect/delete", ShopDetails::deleteCollect);
        routes.put("/api/shop", ShopDetails::shops);
        routes.put("/api/shop/goods", ShopDetails::shopGoods);
        routes.put("/api/shopinfo/detail", ShopDetails::shopInfo);
        routes.put("/api/subscribe", ShopDetails::subscriptions);
        routes.put("/api/subscribe/add", ShopDetails::subscribe);
        routes.put("/api/subscribe/delete", ShopDetails::unsubscribe);
        routes.put("/api/praises", ShopDetails::praise);
        routes.put("/api/comment", ShopDetails::comments);
        routes.put("/api/comment/add", ShopDetails::addComment);
        routes.put("/api/share/add", ShopDetails::share);
        routes.put("/share", ShopDetails::sharePage);
        routes.put("/page", request -> {
            JsonObject pages = state().getAsJsonObject("pages");
            return request.arg(0) != null && pages.has(request.arg(0)) ? pages.get(request.arg(0)).getAsString() : null;
        });
    }

    // ---- goods ----

    /** The goods with user's view of it: their vote (is_click), favourite, and the vote shares. */
    static JsonObject view(JsonObject goods, ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        int id = goods.get("id").getAsInt();
        int up = 0;
        int down = 0;
        int mine = 0;
        for (JsonElement e : records("likes")) {
            JsonObject like = e.getAsJsonObject();
            if (like.get("goods_id").getAsInt() == id) {
                int type = like.get("type").getAsInt();
                if (type == 1) {
                    up++;
                } else {
                    down++;
                }
                if (mine(like, user)) {
                    mine = type;
                }
            }
        }
        JsonObject view = ShopBrowse.goods(goods);
        view.addProperty("save_num", percent(up, up + down));
        view.addProperty("not_save_num", percent(down, up + down));
        view.addProperty("is_click", mine);
        view.addProperty("is_collect", first("collects", user, r -> r.get("goods_id").getAsInt() == id) != null);
        return view;
    }

    private static String percent(int part, int total) {
        return (total == 0 ? 0 : Math.round(part * 100f / total)) + "%";
    }

    /** One vote (type 1 up, 2 down) a user per goods. */
    private static JsonObject like(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        int type = number(request.param("type"));
        if (user == null) {
            return signIn();
        }
        return withGoods(request, number(request.param("goods_id")), goods -> {
            int id = goods.get("id").getAsInt();
            if (first("likes", user, r -> r.get("goods_id").getAsInt() == id) != null) {
                return ShopServer.reply("1", "您已经评价过了");
            }
            if (type != 1 && type != 2) {
                return ShopServer.reply("1", "评价无效");
            }
            JsonObject like = add("likes", user);
            like.addProperty("goods_id", id);
            like.addProperty("type", type);
            return ShopServer.ok(view(goods, request));
        });
    }

    /** /shop/detail/{goodsId}-{userId}: the goods and the comments made on it. */
    private static JsonObject shopGoodsDetail(ShopServer.Request request) {
        return withGoods(request, 0, goods -> {
            int id = goods.get("id").getAsInt();
            JsonObject reply = ShopServer.ok(view(goods, request));
            reply.add("results", commentsWhere(c -> c.has("goods_id") && c.get("goods_id").getAsInt() == id));
            return reply;
        });
    }

    /**
     * Adds count of the goods with the chosen attribute values (their ids sent, comma separated;
     * the cart line keeps them as attribute name to value name, as the cart and orders show
     * them); the same choice again adds up. Bargain and one-yuan goods are added too, at the
     * deal's current price (ShopDeals.anyGoods).
     */
    private static JsonObject addToCart(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        int count = number(request.param("count"));
        String ids = "," + request.param("goodsattrs") + ",";
        JsonObject goods = ShopDeals.anyGoods(number(request.param("goods_id")));
        if (user == null) {
            return signIn();
        }
        if (goods == null) {
            return ShopServer.reply("1", "商品不存在");
        }
        int id = goods.get("id").getAsInt();
        if (count < 1 || count > goods.get("stock_num").getAsInt()) {
            return ShopServer.reply("1", "库存不足");
        }
        JsonObject attrs = new JsonObject();
        for (JsonElement attr : goods.has("attrs") ? goods.getAsJsonArray("attrs") : new JsonArray()) {
            for (JsonElement value : attr.getAsJsonObject().getAsJsonArray("values")) {
                if (ids.contains("," + value.getAsJsonObject().get("id").getAsInt() + ",")) {
                    attrs.add(attr.getAsJsonObject().get("name").getAsString(), value.getAsJsonObject().get("name"));
                }
            }
        }
        JsonObject item = first("cart", user,
                r -> r.get("goods_id").getAsInt() == id && r.get("goodsattrs").equals(attrs));
        if (item == null) {
            item = add("cart", user);
            item.addProperty("goods_id", id);
            item.add("goodsattrs", attrs);
            item.addProperty("count", 0);
        }
        item.addProperty("count", item.get("count").getAsInt() + count);
        return ShopServer.reply("0", "");
    }

    // ---- favourites ----

    private static JsonObject collects(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        if (user == null) {
            return signIn();
        }
        JsonArray goods = new JsonArray();
        for (JsonElement e : records("collects")) {
            if (mine(e.getAsJsonObject(), user)) {
                goods.add(view(ShopServer.find(state().getAsJsonArray("goods"), e.getAsJsonObject().get("goods_id").getAsInt()), request));
            }
        }
        return ShopServer.list(goods);
    }

    private static JsonObject addCollect(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        if (user == null) {
            return signIn();
        }
        return withGoods(request, number(request.param("obj_id")), goods -> {
            int id = goods.get("id").getAsInt();
            if (first("collects", user, r -> r.get("goods_id").getAsInt() == id) != null) {
                return ShopServer.reply("1", "您已经收藏过了");
            }
            add("collects", user).addProperty("goods_id", id);
            return ShopServer.reply("0", "");
        });
    }

    /** /collect/delete/{userId}-{goodsId}. */
    private static JsonObject deleteCollect(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        int[] ids = ids(request);
        if (user == null) {
            return signIn();
        }
        return remove("collects", user, r -> r.get("goods_id").getAsInt() == ids[1])
                ? ShopServer.reply("0", "") : ShopServer.reply("1", "收藏不存在");
    }

    // ---- shops and subscriptions ----

    /** The life page: the shops (results1) and the shops' articles, shown as cards (results2). */
    private static JsonObject shops(ShopServer.Request request) {
        JsonArray shops = new JsonArray();
        for (JsonElement e : state().getAsJsonArray("shops")) {
            shops.add(shopView(e.getAsJsonObject(), null));
        }
        JsonObject reply = ShopServer.reply("0", "");
        reply.add("results1", shops);
        reply.add("results2", state().getAsJsonArray("shopinfos").deepCopy());
        return reply;
    }

    private static JsonObject shopView(JsonObject shop, JsonObject user) {
        int id = shop.get("id").getAsInt();
        JsonObject view = shop.deepCopy();
        view.remove("goods");
        view.addProperty("products", shop.getAsJsonArray("goods").size());
        view.addProperty("is_subscribe", first("subscriptions", user, r -> r.get("shop_id").getAsInt() == id) != null);
        return view;
    }

    /** /shop/goods/{shopId}-{userId}: the shop, as the user sees it, and all its goods. */
    private static JsonObject shopGoods(ShopServer.Request request) {
        JsonObject shop = ShopServer.find(state().getAsJsonArray("shops"), ids(request)[0]);
        if (shop == null) {
            return ShopServer.reply("1", "店铺不存在");
        }
        JsonArray goods = new JsonArray();
        for (JsonElement id : shop.getAsJsonArray("goods")) {
            goods.add(view(ShopServer.find(state().getAsJsonArray("goods"), id.getAsInt()), request));
        }
        JsonObject reply = ShopServer.ok(shopView(shop, ShopServer.user(request)));
        reply.add("results", goods);
        return reply;
    }

    /** /shopinfo/detail/{id}-{userId}: a shop's article with its praise, share and comment counts. */
    private static JsonObject shopInfo(ShopServer.Request request) {
        JsonObject info = ShopServer.find(state().getAsJsonArray("shopinfos"), ids(request)[0]);
        if (info == null) {
            return ShopServer.reply("1", "内容不存在");
        }
        int id = info.get("id").getAsInt();
        JsonObject view = info.deepCopy();
        view.addProperty("praises", count("praises", r -> r.get("type").getAsInt() == 3 && r.get("obj_id").getAsInt() == id));
        view.addProperty("is_praises", first("praises", ShopServer.user(request),
                r -> r.get("type").getAsInt() == 3 && r.get("obj_id").getAsInt() == id) != null);
        view.addProperty("shares", count("shares", r -> r.get("type").getAsInt() == 13 && r.get("obj_id").getAsInt() == id));
        view.addProperty("comments", count("comments", r -> r.get("type").getAsInt() == 3 && r.get("obj_id").getAsInt() == id));
        return ShopServer.ok(view);
    }

    /** The user's subscriptions: each its own id, with its shop's name and pictures. */
    private static JsonObject subscriptions(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        if (user == null) {
            return signIn();
        }
        JsonArray results = new JsonArray();
        for (JsonElement e : records("subscriptions")) {
            JsonObject subscription = e.getAsJsonObject();
            if (mine(subscription, user)) {
                JsonObject view = shopView(ShopServer.find(state().getAsJsonArray("shops"),
                        subscription.get("shop_id").getAsInt()), user);
                view.add("id", subscription.get("id"));
                view.add("shop_id", subscription.get("shop_id"));
                results.add(view);
            }
        }
        return ShopServer.list(results);
    }

    private static JsonObject subscribe(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        JsonObject shop = ShopServer.find(state().getAsJsonArray("shops"), number(request.param("obj_id")));
        if (user == null) {
            return signIn();
        }
        if (shop == null) {
            return ShopServer.reply("1", "店铺不存在");
        }
        int id = shop.get("id").getAsInt();
        if (first("subscriptions", user, r -> r.get("shop_id").getAsInt() == id) != null) {
            return ShopServer.reply("1", "您已经订阅过了");
        }
        add("subscriptions", user).addProperty("shop_id", id);
        return ShopServer.reply("0", "");
    }

    /** Removes the user's subscriptions whose ids are posted, comma separated. */
    private static JsonObject unsubscribe(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        if (user == null) {
            return signIn();
        }
        boolean removed = false;
        for (String id : (request.param("ids") == null ? "" : request.param("ids")).split(",")) {
            removed |= remove("subscriptions", user, r -> r.get("id").getAsString().equals(id.trim()));
        }
        return removed ? ShopServer.reply("0", "") : ShopServer.reply("1", "订阅不存在");
    }

    // ---- praises, comments, shares ----

    /** One praise a user per thing (type: 2 subject, 3 shop article). */
    private static JsonObject praise(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        int type = number(request.param("type"));
        int objId = number(request.param("obj_id"));
        if (user == null) {
            return signIn();
        }
        if (first("praises", user, r -> r.get("type").getAsInt() == type && r.get("obj_id").getAsInt() == objId) != null) {
            return ShopServer.reply("1", "您已经赞过了");
        }
        JsonObject praise = add("praises", user);
        praise.addProperty("type", type);
        praise.addProperty("obj_id", objId);
        return ShopServer.reply("0", "");
    }

    /** /comment/{userId}-{type}-{objId}: the comments on a thing, oldest first. */
    private static JsonObject comments(ShopServer.Request request) {
        int[] ids = ids(request);
        return ShopServer.list(commentsWhere(c -> c.get("type").getAsInt() == ids[1] && c.get("obj_id").getAsInt() == ids[2]));
    }

    private static JsonArray commentsWhere(Predicate<JsonObject> which) {
        JsonArray results = new JsonArray();
        for (JsonElement e : records("comments")) {
            JsonObject comment = e.getAsJsonObject();
            if (which.test(comment)) {
                JsonObject view = comment.deepCopy();
                JsonObject author = ShopServer.find(state().getAsJsonArray("users"), comment.get("user_id").getAsInt());
                view.add("nickname", author.get("nickname"));
                view.add("headshow", author.get("headshow"));
                results.add(view);
            }
        }
        return results;
    }

    /**
     * A comment on a thing (type, obj_id). Type 1 is a goods' (its detail page's and its orders'):
     * the comment carries the goods' id, type and picture, as the user's own comments list them,
     * and the user's completed orders of the goods count as commented.
     */
    private static JsonObject addComment(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        String content = request.param("content");
        int type = number(request.param("type"));
        JsonObject goods = ShopServer.find(state().getAsJsonArray("goods"), number(request.param("obj_id")));
        if (user == null) {
            return signIn();
        }
        if (content == null || content.trim().isEmpty()) {
            return ShopServer.reply("1", "评论内容不能为空");
        }
        if (type == 1 && goods == null) {
            return ShopServer.reply("1", "商品不存在");
        }
        JsonObject comment = add("comments", user);
        comment.addProperty("type", type);
        comment.addProperty("obj_id", number(request.param("obj_id")));
        if (type == 1) {
            comment.add("goods_id", goods.get("id"));
            comment.add("goods_type", goods.get("type"));
            comment.add("pic_path", goods.get("pic_path"));
            ShopOrders.commented(user.get("id").getAsInt(), goods.get("id"));
        }
        comment.addProperty("content", content);
        comment.addProperty("level", Float.parseFloat(request.param("level")));
        comment.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        return ShopServer.reply("0", "");
    }

    /** Records a share to a platform and answers what to post: the page (under /share), text, picture. */
    private static JsonObject share(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        int type = number(request.param("type"));
        int objId = number(request.param("obj_id"));
        if (user == null) {
            return signIn();
        }
        JsonObject post = shared(type, objId);
        if (post == null) {
            return ShopServer.reply("1", "分享的内容不存在");
        }
        JsonObject share = add("shares", user);
        share.addProperty("type", type);
        share.addProperty("obj_id", objId);
        share.addProperty("target", request.param("target"));
        post.addProperty("target", request.param("target"));
        return ShopServer.ok(post);
    }

    /**
     * What a share of this type and object posts, or null: a subject (1), goods (2), a home slide
     * or start-page ad (3 its page; 9 a share:// link in it), a bargain (4, 5), one-yuan goods
     * (6, 7), a free offer (8), a shop (12), a shop's article (13).
     */
    private static JsonObject shared(int type, int objId) {
        String[] fields = { "name", "summary", "pic_path" };
        String[] tables = { null, "subjects", "goods", null, "bargains", "bargains", "oneyuan", "oneyuan", "free",
                null, null, null, "shops", "shopinfos" };
        String table = type > 0 && type < tables.length ? tables[type] : null;
        JsonObject thing = table == null ? null : ShopServer.find(state().getAsJsonArray(table), objId);
        if (type == 1) {
            fields = new String[] { "name", "content", "pic_path_thumb" };
        } else if (type == 3 || type == 9) {
            thing = ShopBrowse.ad(objId);
            fields = new String[] { "name", "name", "pic_path" };
        } else if (type == 12) {
            fields = new String[] { "name", "slogan", "pic_path" };
        } else if (type == 13) {
            fields = new String[] { "title", "des", "bg_pic_path" };
        }
        if (thing == null) {
            return null;
        }
        JsonObject post = new JsonObject();
        post.addProperty("type", type);
        post.addProperty("url", "/" + type + "-" + objId);
        post.add("name", thing.get(fields[0]));
        post.add("brief", thing.get(fields[1]));
        post.add("goodsUrl", thing.get(fields[2]));
        return post;
    }

    /** /share/{type}-{objId}: the page a shared link opens. */
    private static Object sharePage(ShopServer.Request request) {
        int[] ids = ids(request);
        JsonObject post = ids.length < 2 ? null : shared(ids[0], ids[1]);
        return post == null ? null : "<html><body><h1>" + post.get("name").getAsString() + "</h1><p>"
                + post.get("brief").getAsString() + "</p></body></html>";
    }

    // ---- helpers ----

    private static JsonObject state() {
        return ShopServer.state();
    }

    private static JsonObject signIn() {
        return ShopServer.reply("1001", "请先登录");
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The path's ids, e.g. {2, 9} for .../2-9. */
    private static int[] ids(ShopServer.Request request) {
        String[] parts = (request.arg(0) == null ? "" : request.arg(0)).split("-");
        int[] ids = new int[Math.max(parts.length, 3)];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = number(parts[i]);
        }
        return ids;
    }

    /** Answers for the goods of this id, or of the path's first id when id is 0; refuses an unknown one. */
    private static JsonObject withGoods(ShopServer.Request request, int id,
            Function<JsonObject, JsonObject> answer) {
        JsonObject goods = ShopServer.find(state().getAsJsonArray("goods"), id == 0 ? ids(request)[0] : id);
        return goods == null ? ShopServer.reply("1", "商品不存在") : answer.apply(goods);
    }

    /** A state array of user records, made empty when the seed has none. */
    private static JsonArray records(String key) {
        if (!state().has(key)) {
            state().add(key, new JsonArray());
        }
        return state().getAsJsonArray(key);
    }

    private static boolean mine(JsonObject record, JsonObject user) {
        return user != null && record.get("user_id").getAsInt() == user.get("id").getAsInt();
    }

    static JsonObject first(String key, JsonObject user, Predicate<JsonObject> which) {
        for (JsonElement e : records(key)) {
            if (mine(e.getAsJsonObject(), user) && which.test(e.getAsJsonObject())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int count(String key, Predicate<JsonObject> which) {
        int n = 0;
        for (JsonElement e : records(key)) {
            n += which.test(e.getAsJsonObject()) ? 1 : 0;
        }
        return n;
    }

    private static boolean remove(String key, JsonObject user, Predicate<JsonObject> which) {
        boolean removed = false;
        for (Iterator<JsonElement> i = records(key).iterator(); i.hasNext(); ) {
            JsonObject record = i.next().getAsJsonObject();
            if (mine(record, user) && which.test(record)) {
                i.remove();
                removed = true;
            }
        }
        return removed;
    }

    /** Adds a new record of the user, with the next id, and returns it. */
    private static JsonObject add(String key, JsonObject user) {
        int id = 0;
        for (JsonElement e : records(key)) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", id + 1);
        record.addProperty("user_id", user.get("id").getAsInt());
        records(key).add(record);
        return record;
    }
}
