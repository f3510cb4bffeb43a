package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.Map;

/**
 * The shop stand-in's part for addresses, the shopping cart, orders, coupon codes and the user's
 * own goods comments, and the courier query (/kuaidi). Rows are shop.json's
 * "consignees", "cart", "orders", "coupons", "comments" and "deliveries"; each user's rows carry
 * its user_id, and the user is the one whose token the request carries (the user id in a path is
 * not trusted). Cart lines and orders show their goods' name, picture and price (bargain and
 * one-yuan goods too: ShopDeals.anyGoods); a cart line's state is its goods' (0: no longer sold).
 * Placing an order (/order/update) turns cart lines into orders in state 1 (to pay) under one
 * order number; /order/cancel moves them to 5 (cancelled) and frees the coupon. Cart lines are
 * added, and comments made, by ShopDetails' routes (/shoppingcart/add, /comment/add).
 */
final class ShopOrders {

    /** A route that needs a signed-in user: its id is given. */
    private interface UserRoute {
        JsonObject answer(ShopServer.Request request, int userId);
    }

    private ShopOrders() {
    }

    static void register(Map<String, ShopServer.Route> routes) {
        routes.put("/api/consignee", signedIn((r, u) -> ShopServer.list(rows("consignees", u))));
        routes.put("/api/consignee/save", signedIn((r, u) -> saveConsignee(r, u, new JsonObject())));
        routes.put("/api/consignee/update", signedIn(ShopOrders::updateConsignee));
        routes.put("/api/consignee/delete", signedIn((r, u) -> delete("consignees", u, second(r))));
        routes.put("/api/consignee/set", signedIn(ShopOrders::setDefault));
        routes.put("/api/consignee/def", signedIn(ShopOrders::defaultConsignee));
        routes.put("/api/shoppingcart", signedIn(ShopOrders::cart));
        routes.put("/api/shoppingcart/update", signedIn(ShopOrders::updateCount));
        routes.put("/api/shoppingcart/delete", signedIn((r, u) -> delete("cart", u, second(r))));
        routes.put("/api/order", signedIn(ShopOrders::orders));
        routes.put("/api/order/detail", signedIn(ShopOrders::orderDetail));
        routes.put("/api/order/delete", signedIn(ShopOrders::deleteOrder));
        routes.put("/api/order/chkcode", signedIn(ShopOrders::checkCode));
        routes.put("/api/order/update", signedIn(ShopOrders::placeOrder));
        routes.put("/api/order/cancel", signedIn(ShopOrders::cancelOrder));
        routes.put("/api/comment/list", signedIn(ShopOrders::goodsComments));
        routes.put("/kuaidi", ShopOrders::courier);
    }

    private static ShopServer.Route signedIn(UserRoute route) {
        return request -> {
            JsonObject user = ShopServer.user(request);
            return user == null ? ShopServer.reply("1001", "请先登录")
                    : route.answer(request, user.get("id").getAsInt());
        };
    }

    private static JsonArray table(String name) {
        return ShopServer.state().getAsJsonArray(name);
    }

    /** The rows of the table that belong to the user. */
    private static JsonArray rows(String table, int userId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : table(table)) {
            if (e.getAsJsonObject().get("user_id").getAsInt() == userId) {
                rows.add(e);
            }
        }
        return rows;
    }

    /** The user's row with this id, or null. */
    private static JsonObject row(String table, int userId, int id) {
        JsonObject row = ShopServer.find(table(table), id);
        return row != null && row.get("user_id").getAsInt() == userId ? row : null;
    }

    private static int nextId(String table) {
        int id = 0;
        for (JsonElement e : table(table)) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        return id + 1;
    }

    /** A new row of the table: the next id, the user's. */
    private static JsonObject add(String table, int userId, JsonObject row) {
        row.addProperty("id", nextId(table));
        row.addProperty("user_id", userId);
        table(table).add(row);
        return row;
    }

    private static JsonObject delete(String table, int userId, int id) {
        JsonObject row = row(table, userId, id);
        if (row == null) {
            return ShopServer.reply("1002", "记录不存在");
        }
        table(table).remove(row);
        return ShopServer.ok(JsonNull.INSTANCE);
    }

    /** The second number of a path argument such as "5-12" (user id, then row id). */
    private static int second(ShopServer.Request request) {
        String[] ids = String.valueOf(request.arg(0)).split("-");
        return ids.length > 1 ? Integer.parseInt(ids[1]) : 0;
    }

    private static int number(ShopServer.Request request, String name) {
        String value = request.param(name);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static JsonArray newestFirst(JsonArray rows) {
        JsonArray sorted = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            sorted.add(rows.get(i));
        }
        return sorted;
    }

    // ---- addresses ----

    /** Fills the consignee from the form; a user's first address becomes the default. */
    private static JsonObject saveConsignee(ShopServer.Request request, int userId, JsonObject row) {
        for (String field : new String[] { "name", "phone", "area", "address" }) {
            row.addProperty(field, request.param(field));
        }
        if (!row.has("id")) {
            row.addProperty("is_default", rows("consignees", userId).size() == 0 ? 1 : 0);
            add("consignees", userId, row);
        }
        return ShopServer.ok(row);
    }

    private static JsonObject updateConsignee(ShopServer.Request request, int userId) {
        JsonObject row = row("consignees", userId, number(request, "id"));
        return row == null ? ShopServer.reply("1002", "地址不存在") : saveConsignee(request, userId, row);
    }

    private static JsonObject setDefault(ShopServer.Request request, int userId) {
        JsonObject chosen = row("consignees", userId, second(request));
        if (chosen == null) {
            return ShopServer.reply("1002", "地址不存在");
        }
        for (JsonElement e : rows("consignees", userId)) {
            e.getAsJsonObject().addProperty("is_default", e == chosen ? 1 : 0);
        }
        return ShopServer.ok(chosen);
    }

    private static JsonObject defaultConsignee(ShopServer.Request request, int userId) {
        for (JsonElement e : rows("consignees", userId)) {
            if (e.getAsJsonObject().get("is_default").getAsInt() == 1) {
                return ShopServer.ok(e);
            }
        }
        return ShopServer.ok(JsonNull.INSTANCE);
    }

    // ---- shopping cart ----

    /** A cart line or order as the app reads it: the row with its goods' name, picture and price. */
    private static JsonObject withGoods(JsonObject row, boolean cartLine) {
        JsonObject goods = ShopDeals.anyGoods(row.get("goods_id").getAsInt());
        JsonObject line = row.deepCopy();
        line.add("name", goods.get("name"));
        line.add("pic_path", goods.get("pic_path"));
        line.add("discount_price", goods.get("discount_price"));
        if (cartLine) {
            line.add("state", goods.get("state"));
            line.addProperty("total_price", goods.get("discount_price").getAsDouble() * row.get("count").getAsInt());
        }
        return line;
    }

    private static JsonObject cart(ShopServer.Request request, int userId) {
        JsonArray lines = new JsonArray();
        for (JsonElement e : rows("cart", userId)) {
            lines.add(withGoods(e.getAsJsonObject(), true));
        }
        return ShopServer.list(lines);
    }

    /** The argument is "line id-count-user id". */
    private static JsonObject updateCount(ShopServer.Request request, int userId) {
        String[] values = String.valueOf(request.arg(0)).split("-");
        JsonObject row = row("cart", userId, Integer.parseInt(values[0]));
        int count = values.length > 1 ? Integer.parseInt(values[1]) : 0;
        if (row == null || count < 1) {
            return ShopServer.reply("1002", row == null ? "商品已不在购物车" : "商品数量至少为1");
        }
        row.addProperty("count", count);
        return ShopServer.ok(withGoods(row, true));
    }

    /** The units of the goods in these cart lines or orders, cancelled orders aside. */
    private static int units(JsonArray rows, int goodsId) {
        int units = 0;
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("goods_id").getAsInt() == goodsId && !(row.has("state") && row.get("state").getAsInt() == 5)) {
                units += row.get("count").getAsInt();
            }
        }
        return units;
    }

    /** The units of the goods in all carts and orders (not cancelled). */
    static int held(int goodsId) {
        return units(table("cart"), goodsId) + units(table("orders"), goodsId);
    }

    /** The user's hold on the goods, as the deal screens read is_buy: 2 ordered, 1 in the cart, else 0. */
    static int isBuy(JsonObject user, int goodsId) {
        int userId = user == null ? 0 : user.get("id").getAsInt();
        return units(rows("orders", userId), goodsId) > 0 ? 2 : units(rows("cart", userId), goodsId) > 0 ? 1 : 0;
    }

    // ---- orders ----

    private static JsonObject orders(ShopServer.Request request, int userId) {
        JsonArray orders = new JsonArray();
        for (JsonElement e : newestFirst(rows("orders", userId))) {
            orders.add(withGoods(e.getAsJsonObject(), false));
        }
        return ShopServer.list(orders);
    }

    private static JsonObject orderDetail(ShopServer.Request request, int userId) {
        JsonObject order = row("orders", userId, second(request));
        return order == null ? ShopServer.reply("1002", "订单不存在") : ShopServer.ok(withGoods(order, false));
    }

    /** Only a completed (4) or cancelled (5) order may be deleted. */
    private static JsonObject deleteOrder(ShopServer.Request request, int userId) {
        JsonObject order = row("orders", userId, second(request));
        int state = order == null ? 0 : order.get("state").getAsInt();
        return state == 4 || state == 5 ? delete("orders", userId, second(request))
                : ShopServer.reply("1002", "该订单不能删除");
    }

    /**
     * An unused coupon code answers the coupon (its goods and price off) when its goods are among
     * those sent (goods_id, comma separated).
     */
    private static JsonObject checkCode(ShopServer.Request request, int userId) {
        for (JsonElement e : table("coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            if (coupon.get("code").getAsString().equals(request.param("code")) && !coupon.has("orderno")) {
                if (!Arrays.asList(String.valueOf(request.param("goods_id")).split(","))
                        .contains(coupon.get("goods_id").getAsString())) {
                    return ShopServer.reply("1003", "该兑换码不适用于所选商品");
                }
                JsonObject result = coupon.deepCopy();
                result.remove("code");
                return ShopServer.ok(result);
            }
        }
        return ShopServer.reply("1003", "兑换码无效或已使用");
    }

    /**
     * Turns the cart lines "ids" into orders under one new order number, sent to the consignee
     * chosen; the coupon takes its price off the line order_id. Answers the order number, or for
     * WeChat pay (pay_way 2) an object holding it.
     */
    private static JsonObject placeOrder(ShopServer.Request request, int userId) {
        JsonArray lines = new JsonArray();
        for (String id : String.valueOf(request.param("ids")).split(",")) {
            JsonObject line = id.matches("\\d+") ? row("cart", userId, Integer.parseInt(id)) : null;
            if (line == null) {
                return ShopServer.reply("1002", "商品已不在购物车");
            }
            lines.add(line);
        }
        JsonObject consignee = row("consignees", userId, number(request, "consignee_id"));
        if (consignee == null) {
            return ShopServer.reply("1002", "请选择收货地址");
        }
        JsonObject coupon = ShopServer.find(table("coupons"), number(request, "coupon_code_id"));
        if (coupon != null && coupon.has("orderno")) {
            return ShopServer.reply("1003", "兑换码无效或已使用");
        }
        String orderNo = "YM" + (100000 + nextId("orders"));
        if (coupon != null) {
            coupon.addProperty("orderno", orderNo);
        }
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            double total = withGoods(line, true).get("total_price").getAsDouble();
            if (coupon != null && line.get("id").getAsInt() == number(request, "order_id")) {
                total = Math.max(0.01, total - coupon.get("price").getAsDouble());
            }
            JsonObject order = new JsonObject();
            order.add("goods_id", line.get("goods_id"));
            order.add("count", line.get("count"));
            order.add("goodsattrs", line.get("goodsattrs"));
            order.addProperty("orderno", orderNo);
            order.addProperty("state", 1);
            order.addProperty("total_price", Math.round(total * 100) / 100.0);
            order.add("consignee_name", consignee.get("name"));
            order.add("phone", consignee.get("phone"));
            order.add("area", consignee.get("area"));
            order.add("address", consignee.get("address"));
            order.addProperty("pay_way", number(request, "pay_way"));
            order.addProperty("remark", request.param("remark"));
            order.addProperty("is_comment", false);
            add("orders", userId, order);
            table("cart").remove(line);
        }
        if (number(request, "pay_way") == 2) {
            JsonObject wx = new JsonObject();
            wx.addProperty("orderNo", orderNo);
            return ShopServer.ok(wx);
        }
        return ShopServer.ok(new JsonPrimitive(orderNo));
    }

    /** Cancels the unpaid orders under the order number and frees the coupon used on them. */
    private static JsonObject cancelOrder(ShopServer.Request request, int userId) {
        String orderNo = request.param("orderno");
        boolean found = false;
        for (JsonElement e : rows("orders", userId)) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("orderno").getAsString().equals(orderNo) && order.get("state").getAsInt() == 1) {
                order.addProperty("state", 5);
                found = true;
            }
        }
        JsonObject coupon = ShopServer.find(table("coupons"), number(request, "coupon_code_id"));
        if (found && coupon != null && coupon.has("orderno") && coupon.get("orderno").getAsString().equals(orderNo)) {
            coupon.remove("orderno");
        }
        return found ? ShopServer.ok(JsonNull.INSTANCE) : ShopServer.reply("1002", "订单不存在");
    }

    // ---- comments ----

    /** The user's comments on goods (those carrying a goods_id), newest first. */
    private static JsonObject goodsComments(ShopServer.Request request, int userId) {
        JsonArray comments = new JsonArray();
        for (JsonElement e : rows("comments", userId)) {
            if (e.getAsJsonObject().has("goods_id")) {
                comments.add(e);
            }
        }
        return ShopServer.list(newestFirst(comments));
    }

    /** The user's completed orders of the goods count as commented. */
    static void commented(int userId, JsonElement goodsId) {
        for (JsonElement e : rows("orders", userId)) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("goods_id").equals(goodsId) && order.get("state").getAsInt() == 4) {
                order.addProperty("is_comment", true);
            }
        }
    }

    // ---- courier query ----

    /** The steps of the parcel type/postid (kept newest first), status "200"; else a message. */
    private static JsonObject courier(ShopServer.Request request) {
        JsonObject reply = new JsonObject();
        for (JsonElement e : table("deliveries")) {
            JsonObject parcel = e.getAsJsonObject();
            if (parcel.get("type").getAsString().equals(request.param("type"))
                    && parcel.get("postid").getAsString().equals(request.param("postid"))) {
                reply.addProperty("status", "200");
                reply.addProperty("message", "ok");
                reply.add("data", parcel.get("data"));
                return reply;
            }
        }
        reply.addProperty("status", "201");
        reply.addProperty("message", "快递单号不存在或已过期");
        return reply;
    }
}
