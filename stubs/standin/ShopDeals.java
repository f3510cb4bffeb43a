package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the shop server's deal routes (bargains, one-yuan sales, free goods), which can't be
 * had here; part of ShopServer. State, seeded from shop.json: "bargains" (each one's original
 * price, the floor it may be cut to, and the cuts made), "oneyuan" (the buyers) and "free" (the
 * entries). A deal runs from starts_in to ends_in, seconds from the server's start: running deals
 * are current, later ones upcoming, earlier ones history. A bargain's price is its original price
 * less its cuts; each user cuts once, a tenth of what is left above the floor. "applies" keeps
 * the re-run applications per user id. Bargain and one-yuan goods are bought through the cart at
 * the deal's current price (anyGoods); a one-yuan unit in a cart or an order is sold. A free
 * offer gives each user one chance, and one more once the user has shared it.
 */
final class ShopDeals {

    private static final long START = System.currentTimeMillis();

    private ShopDeals() {
    }

    static void register(Map<String, ShopServer.Route> routes) {
        routes.put("/api/goods/cutprice_list", ShopDeals::bargainList);
        routes.put("/api/goods/cutprice_des", ShopDeals::bargain);
        routes.put("/api/goods/userCutprice", ShopDeals::cut);
        routes.put("/api/goods/cutprice_his", r -> history("bargains", 4, r.arg(0)));
        routes.put("/api/goods/cutprice_detail", ShopDeals::bargainDetail);
        routes.put("/api/goods/oneprice", ShopDeals::oneYuan);
        routes.put("/api/goods/oneprice_his", r -> history("oneyuan", 3, r.arg(0)));
        routes.put("/api/goods/apply", ShopDeals::apply);
        routes.put("/api/goods/free", ShopDeals::free);
        routes.put("/api/goods/join", ShopDeals::join);
    }

    // ---- bargains ----

    /** /cutprice_list/1: the running bargains; /2: the upcoming ones. */
    private static JsonObject bargainList(ShopServer.Request request) {
        int phase = "2".equals(request.arg(0)) ? -1 : 0;
        JsonArray list = new JsonArray();
        for (JsonObject b : deals("bargains", phase)) {
            list.add(bargainGoods(b, null));
        }
        return ShopServer.list(list);
    }

    /** One bargain as its page shows it: type 1 a running one, type 2 an upcoming one; else none. */
    private static JsonObject bargain(ShopServer.Request request) {
        JsonObject b = find("bargains", request.param("goods_id"));
        int phase = "2".equals(request.param("type")) ? -1 : 0;
        return ShopServer.ok(b != null && phase(b) == phase ? bargainGoods(b, ShopServer.user(request)) : null);
    }

    /** The signed-in user's cut (g: the goods id): the amount taken off, or a refusal the page shows. */
    private static JsonObject cut(ShopServer.Request request) {
        JsonObject b = find("bargains", request.param("g"));
        JsonObject user = ShopServer.user(request);
        if (b == null || phase(b) != 0) {
            return refusal("活动已结束");
        }
        if (b.get("stock_num").getAsInt() <= 0) {
            return refusal("已抢光");
        }
        if (user == null) {
            return refusal("请先登录");
        }
        for (JsonElement e : b.getAsJsonArray("cuts")) {
            if (e.getAsJsonObject().has("user_id") && e.getAsJsonObject().get("user_id").getAsInt() == id(user)) {
                return refusal("您已经砍过价了");
            }
        }
        double left = price(b) - b.get("base_price").getAsDouble();
        if (left <= 0) {
            return refusal("已经砍到最低价了");
        }
        double amount = Math.min(left, Math.max(0.01, round(left / 10)));
        JsonObject cut = new JsonObject();
        cut.addProperty("user_id", id(user));
        cut.addProperty("nickname", user.get("nickname").getAsString());
        cut.addProperty("price", amount);
        b.getAsJsonArray("cuts").add(cut);
        JsonObject result = new JsonObject();
        result.addProperty("price", amount);
        return ShopServer.ok(result);
    }

    /** /cutprice_detail/{goodsId}-{userId}: a finished bargain with its top ten cuts. */
    private static JsonObject bargainDetail(ShopServer.Request request) {
        String[] ids = String.valueOf(request.arg(0)).split("-");
        JsonObject b = find("bargains", ids[0]);
        if (b == null || phase(b) != 1) {
            return ShopServer.ok(null);
        }
        JsonObject goods = historyGoods(b, 4, ids.length > 1 ? ids[1] : null);
        // each cut with the price it left, the biggest ten first
        List<JsonObject> cuts = new ArrayList<>();
        double price = b.get("price").getAsDouble();
        for (JsonElement e : b.getAsJsonArray("cuts")) {
            price -= e.getAsJsonObject().get("price").getAsDouble();
            JsonObject cut = new JsonObject();
            cut.addProperty("nickname", e.getAsJsonObject().get("nickname").getAsString());
            cut.addProperty("cut_price", e.getAsJsonObject().get("price").getAsDouble());
            cut.addProperty("goods_price", round(price));
            cuts.add(cut);
        }
        cuts.sort((x, y) -> Double.compare(y.get("cut_price").getAsDouble(), x.get("cut_price").getAsDouble()));
        JsonArray top = new JsonArray();
        cuts.stream().limit(10).forEach(top::add);
        goods.add("list", top);
        return ShopServer.ok(goods);
    }

    private static JsonObject bargainGoods(JsonObject b, JsonObject user) {
        JsonObject g = goods(b);
        double price = price(b);
        g.addProperty("base_price", b.get("base_price").getAsDouble());
        g.addProperty("min_price", b.get("base_price").getAsDouble());
        g.addProperty("discount_price", price);
        JsonArray cuts = b.getAsJsonArray("cuts");
        g.addProperty("cut_count", cuts.size());
        g.addProperty("cut_amount", round(b.get("price").getAsDouble() - price));
        boolean isCut = false;
        List<JsonObject> helpers = new ArrayList<>();
        for (JsonElement e : cuts) {
            JsonObject cut = e.getAsJsonObject();
            isCut |= user != null && cut.has("user_id") && cut.get("user_id").getAsInt() == id(user);
            JsonObject helper = new JsonObject();
            helper.addProperty("nickname", cut.get("nickname").getAsString());
            helper.addProperty("price", cut.get("price").getAsDouble());
            helpers.add(helper);
        }
        g.addProperty("is_cut", isCut);
        g.addProperty("is_buy", ShopOrders.isBuy(user, id(b)));
        helpers.sort((x, y) -> Double.compare(y.get("price").getAsDouble(), x.get("price").getAsDouble()));
        JsonArray top = new JsonArray();
        helpers.stream().limit(10).forEach(top::add);
        g.add("list", top);
        return g;
    }

    /** The original price less the cuts made. */
    private static double price(JsonObject b) {
        double price = b.get("price").getAsDouble();
        for (JsonElement e : b.getAsJsonArray("cuts")) {
            price -= e.getAsJsonObject().get("price").getAsDouble();
        }
        return round(price);
    }

    // ---- one-yuan ----

    /** The running sale first, then the next one to start; is_buy as the user holds it. */
    private static JsonObject oneYuan(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        JsonArray list = new JsonArray();
        for (int phase : new int[] { 0, -1 }) {
            List<JsonObject> deals = deals("oneyuan", phase);
            if (!deals.isEmpty()) {
                JsonObject sale = deals.get(0);
                JsonObject g = goods(sale);
                g.addProperty("discount_price", sale.get("discount_price").getAsDouble());
                g.addProperty("stock_num", left(sale));
                g.addProperty("is_buy", ShopOrders.isBuy(user, id(sale)));
                list.add(g);
            }
        }
        return ShopServer.list(list);
    }

    // ---- history and applying for a deal to run again ----

    /** The finished deals of a kind; apply_status 2 where the user (path segment) has applied. */
    private static JsonObject history(String kind, int type, String userId) {
        JsonArray list = new JsonArray();
        for (JsonObject deal : deals(kind, 1)) {
            list.add(historyGoods(deal, type, userId));
        }
        return ShopServer.list(list);
    }

    private static JsonObject historyGoods(JsonObject deal, int type, String userId) {
        JsonObject h = new JsonObject();
        h.addProperty("id", deal.get("id").getAsInt());
        h.addProperty("pic_path", deal.get("pic_path").getAsString());
        h.addProperty("price", deal.get("price").getAsDouble());
        double last = currentPrice(deal);
        h.addProperty("discount_price", last);
        h.addProperty("min_price", last);
        h.addProperty("end_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(at(deal, "ends_in"))));
        h.addProperty("total_users", deal.has("cuts") ? deal.getAsJsonArray("cuts").size() : sold(deal));
        h.addProperty("apply_status", applies(userId).contains(new JsonPrimitive(type + "-" + deal.get("id").getAsInt())) ? 2 : 0);
        return h;
    }

    /** The signed-in user applies for a finished deal (goods_type 3 one-yuan, 4 bargain) to run again. */
    private static JsonObject apply(ShopServer.Request request) {
        JsonObject user = ShopServer.user(request);
        String type = request.param("goods_type");
        JsonObject deal = find("3".equals(type) ? "oneyuan" : "4".equals(type) ? "bargains" : "", request.param("goods_id"));
        if (user == null) {
            return ShopServer.reply("1", "请先登录");
        }
        if (deal == null || phase(deal) != 1) {
            return ShopServer.reply("2", "该活动不能申请");
        }
        JsonArray applied = applies(String.valueOf(id(user)));
        String key = type + "-" + deal.get("id").getAsInt();
        if (applied.contains(new JsonPrimitive(key))) {
            return ShopServer.reply("3", "您已经申请过了");
        }
        applied.add(key);
        return ShopServer.ok(null);
    }

    private static JsonArray applies(String userId) {
        JsonObject state = ShopServer.state();
        if (!state.has("applies")) {
            state.add("applies", new JsonObject());
        }
        JsonObject applies = state.getAsJsonObject("applies");
        String key = userId == null ? "0" : userId;
        if (!applies.has(key)) {
            applies.add(key, new JsonArray());
        }
        return applies.getAsJsonArray(key);
    }

    // ---- free goods ----

    /** A free offer with the user's chances left (buy_count): one, less the entries made. */
    private static JsonObject free(ShopServer.Request request) {
        JsonObject offer = find("free", request.param("goods_id"));
        if (offer == null || phase(offer) != 0) {
            return ShopServer.ok(null);
        }
        JsonObject g = goods(offer);
        g.addProperty("discount_price", 0);
        g.addProperty("buy_count", chances(offer, ShopServer.user(request)));
        return ShopServer.ok(g);
    }

    /** The signed-in user enters for a free offer with the name, phone and address to send it to. */
    private static JsonObject join(ShopServer.Request request) {
        JsonObject offer = find("free", request.param("goods_id"));
        JsonObject user = ShopServer.user(request);
        if (user == null) {
            return ShopServer.reply("1", "请先登录");
        }
        if (offer == null || phase(offer) != 0) {
            return ShopServer.reply("2", "活动已结束");
        }
        if (chances(offer, user) <= 0) {
            return ShopServer.reply("3", "您的参与机会已用完");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("user_id", id(user));
        for (String field : new String[] { "name", "phone", "address" }) {
            entry.addProperty(field, request.param(field));
        }
        offer.getAsJsonArray("entries").add(entry);
        return ShopServer.ok(null);
    }

    private static int chances(JsonObject offer, JsonObject user) {
        int chances = ShopDetails.first("shares", user,
                r -> r.get("type").getAsInt() == 8 && r.get("obj_id").getAsInt() == id(offer)) == null ? 1 : 2;
        for (JsonElement e : offer.getAsJsonArray("entries")) {
            if (user != null && e.getAsJsonObject().get("user_id").getAsInt() == id(user)) {
                chances--;
            }
        }
        return Math.max(chances, 0);
    }

    // ---- shared ----

    /**
     * The goods of this id as the cart and orders show them: the shop's goods, else a bargain or
     * a one-yuan sale at its current price with its stock, on sale (state 1) while it runs; null
     * when there is none.
     */
    static JsonObject anyGoods(int id) {
        JsonObject goods = ShopServer.find(ShopServer.state().getAsJsonArray("goods"), id);
        for (String kind : new String[] { "bargains", "oneyuan" }) {
            JsonObject deal = goods == null ? ShopServer.find(ShopServer.state().getAsJsonArray(kind), id) : null;
            if (deal != null) {
                goods = goods(deal);
                goods.addProperty("discount_price", currentPrice(deal));
                goods.addProperty("stock_num", deal.has("cuts") ? deal.get("stock_num").getAsInt() : left(deal));
                goods.addProperty("state", phase(deal) == 0 ? 1 : 0);
            }
        }
        return goods;
    }

    private static double currentPrice(JsonObject deal) {
        return deal.has("cuts") ? price(deal) : deal.get("discount_price").getAsDouble();
    }

    /** The units of a one-yuan sale sold: to its seeded buyers, and in carts and orders. */
    private static int sold(JsonObject sale) {
        return sale.getAsJsonArray("buyers").size() + ShopOrders.held(id(sale));
    }

    private static int left(JsonObject sale) {
        return sale.get("goods_num").getAsInt() - sold(sale);
    }

    /** The deal's goods fields the pages show, with ms: the time left to its end, or to its start. */
    private static JsonObject goods(JsonObject deal) {
        JsonObject g = new JsonObject();
        for (String field : new String[] { "id", "name", "summary", "content", "pic_path", "home_pic", "price",
                "stock_num", "goods_num" }) {
            if (deal.has(field)) {
                g.add(field, deal.get(field));
            }
        }
        g.addProperty("ms", (phase(deal) < 0 ? at(deal, "starts_in") : at(deal, "ends_in")) - System.currentTimeMillis());
        return g;
    }

    /** The deals of a kind in a phase (-1 upcoming, 0 running, 1 finished), by start. */
    private static List<JsonObject> deals(String kind, int phase) {
        List<JsonObject> deals = new ArrayList<>();
        for (JsonElement e : ShopServer.state().getAsJsonArray(kind)) {
            if (phase(e.getAsJsonObject()) == phase) {
                deals.add(e.getAsJsonObject());
            }
        }
        deals.sort((x, y) -> Long.compare(x.get("starts_in").getAsLong(), y.get("starts_in").getAsLong()));
        return deals;
    }

    private static int phase(JsonObject deal) {
        long now = System.currentTimeMillis();
        return now < at(deal, "starts_in") ? -1 : now < at(deal, "ends_in") ? 0 : 1;
    }

    private static long at(JsonObject deal, String key) {
        return START + deal.get(key).getAsLong() * 1000;
    }

    private static JsonObject find(String kind, String id) {
        JsonArray deals = ShopServer.state().getAsJsonArray(kind);
        return deals == null || id == null || !id.matches("-?\\d+") ? null : ShopServer.find(deals, Integer.parseInt(id));
    }

    private static int id(JsonObject row) {
        return row.get("id").getAsInt();
    }

    /** A cut refused: no result, and the message the page shows in its dialog. */
    private static JsonObject refusal(String msg) {
        return ShopServer.reply("0", msg);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
