package petstar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * News: the categories ("newsCates" {id, categoryId, categoryName, isDefault}: the default ones
 * form the tag strip) and a category's items ("news" {id, categoryId, title, authorName, essence,
 * top, createTime, video{...}}), top items first, then newest first, paged by offset.
 */
public class NewsApi {

    static void register(final PetstarServer server) {
        final Store store = server.store;
        server.api("news/getNewsCates", new Api() {
            @Override
            public Object handle(Call call) {
                JsonArray defaults = new JsonArray();
                JsonArray others = new JsonArray();
                for (JsonObject cate : new ArrayList<>(store.table("newsCates").values())) {
                    JsonObject view = new JsonObject();
                    view.add("categoryId", cate.get("categoryId"));
                    view.add("categoryName", cate.get("categoryName"));
                    (ShareApi.bool(cate, "isDefault") ? defaults : others).add(view);
                }
                JsonObject answer = new JsonObject();
                answer.add("defaultList", defaults);
                answer.add("otherList", others);
                return answer;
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
}
