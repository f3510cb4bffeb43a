package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The shop stand-in's search routes: the hot search words (shop.json's "tags") and the
 * goods whose name or summary holds a keyword. The sale history is ShopDeals'.
 */
final class ShopSearch {
    /** Goods per search page. */
    static final int PAGE = 10;

    private ShopSearch() {
    }

    static void register(Map<String, ShopServer.Route> routes) {
        routes.put("/api/home/tags", request -> ShopServer.list(ShopServer.state().getAsJsonArray("tags")));
        routes.put("/api/home/search", ShopSearch::search);
    }

    /**
     * /home/search/{lastId}, keyword posted: the matching goods by id, those after lastId (0 for
     * the first page), a page at a time, each with the money saved as the home page shows it.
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
            page.add(ShopBrowse.goods(goods));
        }
        return ShopServer.list(page);
    }

    private static boolean holds(JsonObject goods, String field, String keyword) {
        return goods.has(field) && goods.get(field).getAsString().toLowerCase().contains(keyword.toLowerCase());
    }
}
