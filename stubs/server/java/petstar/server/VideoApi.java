package petstar.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The video editor's resources: sticker categories ("videoStickerCategories"), their stickers
 * ("videoStickers", each with its categoryId and the url of its zip of config.json and image)
 * and the background music ("videoMusics"), all listed in id order.
 */
public class VideoApi {

    static void register(final PetstarServer server) {
        server.api("video/getStickerCategories", new Api() {
            @Override
            public Object handle(Call call) {
                return rows(server, "videoStickerCategories");
            }
        });
        server.api("video/getStickers", new Api() {
            @Override
            public Object handle(Call call) {
                long categoryId = call.getLong("categoryId");
                server.store.require("videoStickerCategories", categoryId);
                return Store.array(server.store.where("videoStickers", "categoryId", categoryId));
            }
        });
        server.api("video/getMusics", new Api() {
            @Override
            public Object handle(Call call) {
                return rows(server, "videoMusics");
            }
        });
    }

    private static Object rows(PetstarServer server, String table) {
        synchronized (server.store) {
            List<JsonObject> rows = new ArrayList<>(server.store.table(table).values());
            return Store.array(rows);
        }
    }
}
