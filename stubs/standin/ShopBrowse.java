package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The shop server's browsing routes, part of the ShopServer stand-in: the home page
 * (shop.json's "home": its slides and ad goods, and the hot goods by sort time), a slide's page
 * (its content), today's goods (goods marked "today"), a category's goods, and the subjects
 * ("subjects", each naming its goods).
 * Lists come a page at a time: the app sends the cursor of the last item it holds (an id, or the
 * sort time for the hot goods; 0 for the first page) and gets the PAGE items after it, none past
 * the end.
 */
final class ShopBrowse {

    static final int PAGE = 4;

    private ShopBrowse() {
    }

    static void register(Map<String, ShopServer.Route> routes) {
        routes.put("/api/home/query", ShopBrowse::home);
        routes.put("/api/home/ad", r -> {
            JsonObject ad = ad((int) number(r.arg(0)));
            return ad == null ? ShopServer.reply("1", "活动不存在") : ShopServer.ok(ad);
        });
        routes.put("/api/goods/today", r -> ShopServer.list(
                page(goods(g -> g.has("today") && g.get("today").getAsBoolean()), "id", number(r.arg(0)))));
        routes.put("/api/goods", ShopBrowse::category);
        routes.put("/api/subject", r -> ShopServer.list(
                page(ShopServer.state().getAsJsonArray("subjects"), "id", number(r.arg(0)))));
        routes.put("/api/subject/detail", ShopBrowse::subject);
    }

    /**
     * /home/query/{sort time}-{channel}: the next page of hot goods, newest sort time first; the
     * first page (0) comes with the slides and the ad goods, whose time left runs to midnight.
     */
    private static JsonObject home(ShopServer.Request request) {
        long cursor = number(split(request.arg(0))[0]);
        JsonArray hot = goods(g -> true);
        hot.asList().sort(Comparator.comparingLong((JsonElement g) -> g.getAsJsonObject().get("sort_time").getAsLong())
                .reversed());
        JsonArray page = page(hot, "sort_time", cursor);
        JsonObject reply = ShopServer.list(page);
        if (cursor == 0) {
            JsonObject home = ShopServer.state().getAsJsonObject("home");
            long ms = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                    - System.currentTimeMillis();
            JsonArray ads = new JsonArray();
            for (JsonElement id : home.getAsJsonArray("adgoods")) {
                JsonObject goods = goods(ShopServer.find(ShopServer.state().getAsJsonArray("goods"), id.getAsInt()));
                goods.addProperty("ms", ms);
                ads.add(goods);
            }
            reply.add("activitys", home.get("activitys"));
            reply.add("adgoods", ads);
            reply.add("hotgoods", page);
        }
        return reply;
    }

    /** /goods/{category id}-{id}: the category's goods after that id. */
    private static JsonObject category(ShopServer.Request request) {
        String[] parts = split(request.arg(0));
        long category = number(parts[0]);
        return ShopServer.list(page(goods(g -> g.get("category_id").getAsLong() == category), "id",
                number(parts.length > 1 ? parts[1] : null)));
    }

    /** /subject/detail/{id}: the subject as "result" and its goods as "results"; a refusal when none. */
    private static JsonObject subject(ShopServer.Request request) {
        JsonObject subject = ShopServer.find(ShopServer.state().getAsJsonArray("subjects"), (int) number(request.arg(0)));
        if (subject == null) {
            return ShopServer.reply("1", "专题不存在");
        }
        JsonArray goods = new JsonArray();
        for (JsonElement id : subject.getAsJsonArray("goods")) {
            goods.add(goods(ShopServer.find(ShopServer.state().getAsJsonArray("goods"), id.getAsInt())));
        }
        JsonObject reply = ShopServer.ok(subject);
        reply.add("results", goods);
        return reply;
    }

    /** The home slide or start-page ad of this id, or null. */
    static JsonObject ad(int id) {
        JsonObject ad = ShopServer.find(ShopServer.state().getAsJsonObject("home").getAsJsonArray("activitys"), id);
        return ad != null ? ad : ShopServer.find(ShopServer.state().getAsJsonArray("startpages"), id);
    }

    /** The goods that pass the test, as sent: with the money saved on each. */
    private static JsonArray goods(Predicate<JsonObject> test) {
        JsonArray chosen = new JsonArray();
        for (JsonElement e : ShopServer.state().getAsJsonArray("goods")) {
            if (test.test(e.getAsJsonObject())) {
                chosen.add(goods(e.getAsJsonObject()));
            }
        }
        return chosen;
    }

    static JsonObject goods(JsonObject stored) {
        JsonObject goods = stored.deepCopy();
        double saved = stored.get("price").getAsDouble() - stored.get("discount_price").getAsDouble();
        goods.addProperty("save_money", Math.round(saved * 100) / 100.0);
        return goods;
    }

    /** The PAGE items after the one whose key holds the cursor; from the first when none does. */
    private static JsonArray page(JsonArray items, String key, long cursor) {
        int start = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAsJsonObject().get(key).getAsLong() == cursor) {
                start = i + 1;
            }
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < items.size() && page.size() < PAGE; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /** The two parts of "a-b" (the path segment after the route). */
    private static String[] split(String arg) {
        return arg == null ? new String[1] : arg.split("-", 2);
    }

    /** The number in the text; 0 (the first page) when there is none. */
    private static long number(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
