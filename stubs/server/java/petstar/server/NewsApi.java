package petstar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * News: the categories ("newsCates" {id, categoryId, categoryName, isDefault}: the default ones
 * form the tag strip, unless the user kept their own, "userNewsCates" {uid, categoryIds}) and a category's items ("news" {id, categoryId, title, authorName, essence,
 * top, createTime, video{...}}), top items first, then newest first, paged by offset.
 */
public class NewsApi {

    static void register(final PetstarServer server) {
        final Store store = server.store;
        server.api("news/getNewsCates", new Api() {
            @Override
            public Object handle(Call call) {
                return cates(store, call.uid);
            }
        });
        server.api("news/saveNewsCates", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject kept = new JsonObject();
                kept.addProperty("uid", call.requireUser());
                kept.add("categoryIds", call.get("categoryIds").getAsJsonArray());
                store.insert("userNewsCates", kept);
                return cates(store, call.uid);
            }
        });
        server.api("news/getNewsList", new Api() {
            @Override
            public Object handle(Call call) {
                long categoryId = call.getLong("categoryId");
                JsonObject cate = null;
                for (JsonObject c : store.where("newsCates", "categoryId", categoryId)) {
                    cate = c;
                }
                if (cate == null) {
                    throw new ApiError(ApiError.NOT_FOUND, "No such news category: " + categoryId);
                }
                List<JsonObject> rows = store.where("news", "categoryId", categoryId);
                rows.sort(Comparator.comparingLong((JsonObject n) -> ShareApi.num(n, "top")).reversed()
                        .thenComparing(Comparator.comparingLong((JsonObject n) -> ShareApi.num(n, "createTime")).reversed()));
                JsonArray news = new JsonArray();
                for (JsonObject row : ShareApi.page(rows, call)) {
                    JsonObject view = row.deepCopy();
                    view.add("categoryName", cate.get("categoryName"));
                    news.add(view);
                }
                JsonObject answer = new JsonObject();
                answer.add("news", news);
                answer.addProperty("count", rows.size());
                return answer;
            }
        });
    }

    /** The caller's categories: the strip they kept (in its order), else the default ones; then the others. */
    private static JsonObject cates(Store store, long uid) {
        JsonObject kept = store.get("userNewsCates", uid);
        List<JsonObject> others = new ArrayList<>(store.table("newsCates").values());
        List<JsonObject> strip = new ArrayList<>();
        if (kept != null) {
            for (JsonElement id : kept.getAsJsonArray("categoryIds")) {
                strip.addAll(store.where("newsCates", "categoryId", id.getAsLong()));
            }
        } else {
            for (JsonObject cate : others) {
                if (ShareApi.bool(cate, "isDefault")) {
                    strip.add(cate);
                }
            }
        }
        others.removeAll(strip);
        JsonObject answer = new JsonObject();
        answer.add("defaultList", views(strip));
        answer.add("otherList", views(others));
        return answer;
    }

    private static JsonArray views(List<JsonObject> cates) {
        JsonArray views = new JsonArray();
        for (JsonObject cate : cates) {
            JsonObject view = new JsonObject();
            view.add("categoryId", cate.get("categoryId"));
            view.add("categoryName", cate.get("categoryName"));
            views.add(view);
        }
        return views;
    }
}
