package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The shop stand-in's search and sale-history routes (issue 9): the hot search words (shop.json's
 * "tags"), the goods whose name or summary holds a keyword, and the finished one-yuan and bargain
 * sales (shop.json's "sale_history", each naming its goods by id).
 */
final class ShopSearch {
    /** Goods per search page. */
    static final int PAGE = 10;

    private ShopSearch() {
    }

    static void register(Map<String, ShopServer.Route> routes) {
        routes.put("/api/home/tags", request -> ShopServer.list(ShopServer.state().getAsJsonArray("tags")));
        routes.put("/api/home/search", ShopSearch::search);
        routes.put("/api/goods/oneprice_his", request -> history(1));
        routes.put("/api/goods/cutprice_his", request -> history(2));
    }

    /**
     * /home/search/{lastId}, keyword posted: the matching goods by id, those after lastId (0 for
     * the first page), a page at a time; save_money is what the discount saves.
     */
    private static JsonObject search(ShopServer.Request request) {
        String keyword = request.param("keyword");
        int lastId = request.arg(0) == null ? 0 : Integer.parseInt(request.arg(0));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : ShopServer.state().getAsJsonArray("goods")) {
            JsonObject goods = e.getAsJsonObject();
            if (keyword != null && !keyword.trim().isEmpty() && goods.get("id").getAsInt() > lastId
                    && (holds(goods, "name", keyword.trim()) || holds(goods, "summary", keyword.trim()))) {
                found.add(goods);
            }
        }
        found.sort(Comparator.comparingInt(goods -> goods.get("id").getAsInt()));
        JsonArray page = new JsonArray();
        for (JsonObject goods : found.subList(0, Math.min(PAGE, found.size()))) {
            JsonObject copy = goods.deepCopy();
            copy.addProperty("save_money", goods.get("price").getAsDouble() - goods.get("discount_price").getAsDouble());
            page.add(copy);
        }
        return ShopServer.list(page);
    }

    private static boolean holds(JsonObject goods, String field, String keyword) {
        return goods.has(field) && goods.get(field).getAsString().toLowerCase().contains(keyword.toLowerCase());
    }

    /** The finished sales of one kind (1 one-yuan, 2 bargain), latest end first, with their goods' picture and price. */
    private static JsonObject history(int type) {
        JsonObject state = ShopServer.state();
        List<JsonObject> sales = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("sale_history")) {
            JsonObject sale = e.getAsJsonObject();
            if (sale.get("type").getAsInt() == type) {
                JsonObject goods = ShopServer.find(state.getAsJsonArray("goods"), sale.get("id").getAsInt());
                JsonObject item = sale.deepCopy();
                item.add("pic_path", goods.get("pic_path"));
                item.add("price", goods.get("price"));
                sales.add(item);
            }
        }
        sales.sort(Comparator.comparing((JsonObject sale) -> sale.get("end_time").getAsString()).reversed());
        JsonArray results = new JsonArray();
        sales.forEach(results::add);
        return ShopServer.list(results);
    }
}
