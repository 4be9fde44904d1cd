package petstar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The Services tab's calls: expert help (categories, questions and their answers, recommended
 * experts), mate and adoption posts, city shops, the diamond packages and pay orders. Data: the
 * tables "help_categories", "helps", "helpReviews", "professionals", "mates", "adopts",
 * "shop_categories", "shops", "goods" (a diamond package carries its "diamond" count) and
 * "pay_orders" (seed-services.json).
 *
 * Pay orders are real rows, but nothing here can take money: an order is created "unpaid" and no
 * call ever marks one paid.
 */
public class ServicesApi {

    static void register(final PetstarServer server) {
        final Store store = server.store;

        server.api("experthelp/getCategoryList", call -> {
            List<JsonObject> categories = new ArrayList<>(store.table("help_categories").values());
            categories.sort(Comparator.comparingInt(c -> c.get("type").getAsInt()));
            JsonObject answer = new JsonObject();
            answer.add("categorys", Store.array(categories));
            return answer;
        });

        server.api("experthelp/getAllHelpList", call -> {
            int type = call.getInt("type");
            long raceId = call.getLong("raceId");
            List<JsonObject> helps = new ArrayList<>();
            for (JsonObject help : store.where("helps", "type", type)) {
                if (raceId <= 0 || help.get("raceId").getAsLong() == raceId) {
                    helps.add(help);
                }
            }
            int count = helps.size();
            // pinned questions first, then the newest; a later page (time = the createTime of the
            // last question before it) holds the unpinned questions older than that
            long time = call.getLong("time");
            if (time > 0) {
                helps.removeIf(h -> intOf(h, "isTop") == 1 || h.get("createTime").getAsLong() >= time);
            }
            helps.sort(Comparator.comparingInt((JsonObject h) -> -intOf(h, "isTop"))
                    .thenComparingLong(h -> -h.get("createTime").getAsLong()));
            JsonArray page = new JsonArray();
            for (JsonObject help : page(helps, 1, call.getInt("pageSize"))) {
                JsonObject row = help.deepCopy();
                row.add("user", user(store, help.get("uid").getAsLong()));
                page.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("helps", page);
            answer.addProperty("count", count);
            return answer;
        });

        server.api("experthelp/publishHelp", call -> {
            long uid = call.requireUser();
            JsonObject pet = call.getLong("petId") > 0 ? pet(store, uid, call.getLong("petId")) : null;
            JsonObject help = new JsonObject();
            help.addProperty("id", store.newId());
            help.addProperty("type", call.getInt("type"));
            help.addProperty("raceId", pet == null ? 0 : pet.getAsJsonObject("breed").get("raceId").getAsLong());
            help.addProperty("uid", uid);
            help.addProperty("petId", call.getLong("petId"));
            // the expert asked, 0 for every expert
            help.addProperty("professionalUid", call.getLong("professionalUid"));
            help.addProperty("title", call.requireString("title"));
            help.addProperty("content", call.requireString("content"));
            help.addProperty("isNew", 1);
            help.add("imageUrls", new JsonArray());
            help.addProperty("reviewCount", 0);
            help.addProperty("createTime", System.currentTimeMillis());
            return withUser(store, store.insert("helps", help));
        });

        server.api("experthelp/getHelpDetail", call -> {
            long helpId = call.getLong("helpId");
            JsonObject answer = new JsonObject();
            answer.add("help", withUser(store, store.require("helps", helpId)));
            JsonArray reviews = new JsonArray();
            for (JsonObject review : store.where("helpReviews", "helpId", helpId)) {
                reviews.add(withUser(store, review));
            }
            answer.add("reviews", reviews);
            return answer;
        });

        server.api("experthelp/addHelpReview", call -> {
            JsonObject help = store.require("helps", call.getLong("helpId"));
            JsonObject review = new JsonObject();
            review.addProperty("id", store.newId());
            review.add("helpId", help.get("id"));
            review.addProperty("uid", call.requireUser());
            review.addProperty("content", call.requireString("content"));
            review.addProperty("createTime", System.currentTimeMillis());
            help.addProperty("reviewCount", intOf(help, "reviewCount") + 1);
            return withUser(store, store.insert("helpReviews", review));
        });

        server.api("experthelp/deleteHelp", call -> {
            long helpId = own(store, call, "helps", call.getLong("helpId"));
            for (JsonObject review : store.where("helpReviews", "helpId", helpId)) {
                store.remove("helpReviews", review.get("id").getAsLong());
            }
            return true;
        });

        server.api("professional/getRecommendList", call -> {
            int type = call.getInt("type");
            List<JsonObject> experts = new ArrayList<>();
            for (JsonObject expert : store.table("professionals").values()) {
                for (JsonElement category : expert.getAsJsonArray("categoryTypes")) {
                    if (category.getAsInt() == type) {
                        experts.add(expert);
                        break;
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject expert : experts) {
                JsonObject user = store.require("users", expert.get("uid").getAsLong());
                JsonObject row = new JsonObject();
                row.add("uid", expert.get("uid"));
                row.add("name", user.get("nickName"));
                row.add("icon", user.get("icon"));
                row.add("title", expert.get("title"));
                row.add("professionalType", expert.get("professionalType"));
                row.add("isAnswer", expert.get("isAnswer"));
                list.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("professionalList", list);
            return answer;
        });

        server.api("adoptmate/getMatePetsList", call -> {
            int cityId = call.getInt("cityId");
            int provinceId = call.getInt("provinceId");
            int raceId = call.getInt("raceId");
            int sexId = call.getInt("sexId");
            long lat = call.getLong("lat");
            long lng = call.getLong("lng");
            List<JsonObject> mates = new ArrayList<>();
            for (JsonObject mate : store.table("mates").values()) {
                JsonObject pet = mate.getAsJsonObject("pet");
                if (cityId > 0 ? mate.get("cityId").getAsInt() != cityId
                        : provinceId > 0 && mate.get("provinceId").getAsInt() != provinceId) {
                    continue;
                }
                if (raceId > 0 && pet.getAsJsonObject("breed").get("raceId").getAsInt() != raceId) {
                    continue;
                }
                if (sexId > 0 && pet.get("gender").getAsInt() != sexId) {
                    continue;
                }
                JsonObject row = new JsonObject();
                JsonObject info = mate.deepCopy();
                info.add("user", user(store, mate.get("uid").getAsLong()));
                row.add("mateInfo", info);
                row.addProperty("distance", lat == 0 && lng == 0 ? -1
                        : distance(lat, lng, mate.get("lat").getAsLong(), mate.get("lng").getAsLong()));
                mates.add(row);
            }
            if (call.getInt("sortId") == 2) {
                // nearest first; posts with no known distance last
                mates.sort(Comparator.comparingLong(m -> {
                    int d = m.get("distance").getAsInt();
                    return d < 0 ? Long.MAX_VALUE : d;
                }));
            } else {
                mates.sort(Comparator.comparingLong(m -> -m.getAsJsonObject("mateInfo").get("createTime").getAsLong()));
            }
            JsonObject answer = new JsonObject();
            answer.add("mates", Store.array(page(mates, call.getInt("pageNum"), call.getInt("pageSize"))));
            answer.addProperty("count", mates.size());
            return answer;
        });

        server.api("adoptmate/publishMate", call -> {
            long uid = call.requireUser();
            JsonObject mate = new JsonObject();
            mate.addProperty("id", store.newId());
            mate.addProperty("uid", uid);
            mate.add("pet", pet(store, uid, call.getLong("petId")).deepCopy());
            mate.addProperty("status", 1);
            mate.addProperty("content", call.getString("content"));
            // where the user is: the area and the point the list filters and measures by
            mate.addProperty("address", call.getString("address"));
            for (String field : new String[]{"provinceId", "cityId", "lat", "lng"}) {
                mate.addProperty(field, call.getLong(field));
            }
            mate.add("imageUrls", new JsonArray());
            mate.addProperty("createTime", System.currentTimeMillis());
            return withUser(store, store.insert("mates", mate));
        });

        server.api("adoptmate/getMateDetail", call -> withUser(store, store.require("mates", call.getLong("mateId"))));
        server.api("adoptmate/deleteMate", call -> own(store, call, "mates", call.getLong("mateId")) > 0);
        server.api("adoptmate/getAdoptDetail", call -> withUser(store, store.require("adopts", call.getLong("adoptId"))));
        server.api("adoptmate/deleteAdopt", call -> own(store, call, "adopts", call.getLong("adoptId")) > 0);

        server.api("cityservice/getCategoryList", call -> {
            List<JsonObject> categories = new ArrayList<>(store.table("shop_categories").values());
            JsonObject answer = new JsonObject();
            answer.add("categoryList", Store.array(categories));
            return answer;
        });

        server.api("cityservice/getBusinessMapInfo", call -> {
            long categoryId = call.getLong("categoryId");
            int cityId = call.getInt("cityId");
            final long lat = call.getLong("lat");
            final long lng = call.getLong("lng");
            long userLat = call.getLong("userLat");
            long userLng = call.getLong("userLng");
            int pageSize = call.getInt("pageSize") > 0 ? call.getInt("pageSize") : 20;
            List<JsonObject> shops = new ArrayList<>();
            for (JsonObject shop : store.where("shops", "categoryId", categoryId)) {
                if (cityId <= 0 || shop.get("cityId").getAsInt() == cityId) {
                    shops.add(shop);
                }
            }
            // the shops nearest the map's centre
            shops.sort(Comparator.comparingLong(s -> distance(lat, lng, s.get("lat").getAsLong(), s.get("lng").getAsLong())));
            JsonArray list = new JsonArray();
            for (JsonObject shop : shops.subList(0, Math.min(pageSize, shops.size()))) {
                JsonObject row = shop.deepCopy();
                row.addProperty("distance", userLat <= 0 && userLng <= 0 ? -1
                        : distance(userLat, userLng, shop.get("lat").getAsLong(), shop.get("lng").getAsLong()));
                list.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("businessList", list);
            return answer;
        });

        // the diamond packages: the goods that carry diamonds
        server.api("pay/getDiamondGoods", call -> {
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject row : store.table("goods").values().toArray(new JsonObject[0])) {
                if (row.has("diamond")) {
                    goods.add(row);
                }
            }
            return Store.array(goods);
        });
        server.api("pay/createAliPayOrder", call -> {
            JsonObject order = createOrder(server, call, "alipay");
            JsonObject answer = new JsonObject();
            answer.add("tokenId", order.get("tokenId"));
            answer.addProperty("type", "pay.alipay.app");
            return answer;
        });
        server.api("pay/createWechatPayOrder", call -> {
            JsonObject order = createOrder(server, call, "wechat");
            JsonObject answer = new JsonObject();
            answer.add("tokenId", order.get("tokenId"));
            answer.addProperty("type", "pay.weixin.app");
            return answer;
        });
        server.api("pay/createUnicomPayOrder", call -> {
            JsonObject order = createOrder(server, call, "unicom");
            JsonObject answer = new JsonObject();
            answer.addProperty("htmlStr", "<html><body><h3>" + order.get("title").getAsString() + "</h3><p>Order "
                    + order.get("id").getAsLong() + ": " + order.get("price").getAsString()
                    + "</p><p>Carrier billing is not available here; the order stays unpaid.</p></body></html>");
            return answer;
        });
    }

    /** A new unpaid order of the signed-in user for the goods, by the given way. */
    private static JsonObject createOrder(PetstarServer server, Call call, String way) {
        long uid = call.requireUser();
        String goodsId = call.requireString("goodsId");
        List<JsonObject> goods = server.store.where("goods", "goodsId", goodsId);
        if (goods.isEmpty()) {
            throw new ApiError(ApiError.NOT_FOUND, "No such goods: " + goodsId);
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", server.store.newId());
        order.addProperty("uid", uid);
        order.addProperty("goodsId", goodsId);
        order.add("title", goods.get(0).get("title"));
        order.add("price", goods.get(0).get("price"));
        order.addProperty("way", way);
        order.addProperty("status", "unpaid");
        order.addProperty("tokenId", java.util.UUID.randomUUID().toString().replace("-", ""));
        order.addProperty("createTime", System.currentTimeMillis());
        return server.store.insert("pay_orders", order);
    }

    /** The rows of a page (from 1; 0 reads as 1). */
    private static List<JsonObject> page(List<JsonObject> rows, long pageNo, int pageSize) {
        int size = pageSize > 0 ? pageSize : 20;
        long from = (Math.max(pageNo, 1) - 1) * size;
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return rows.subList((int) from, (int) Math.min(from + size, rows.size()));
    }

    private static JsonObject user(Store store, long uid) {
        JsonObject user = store.require("users", uid);
        JsonObject row = new JsonObject();
        row.add("uid", user.get("uid"));
        row.add("nickName", user.get("nickName"));
        row.add("icon", user.get("icon"));
        row.add("gender", user.get("gender"));
        return row;
    }

    /** A copy of the row with its author (its "uid") as a user. */
    private static JsonObject withUser(Store store, JsonObject row) {
        JsonObject copy = row.deepCopy();
        copy.add("user", user(store, row.get("uid").getAsLong()));
        return copy;
    }

    /** The user's pet of this id, from the "pets" of the user's row. */
    private static JsonObject pet(Store store, long uid, long petId) {
        for (JsonElement pet : store.require("users", uid).getAsJsonArray("pets")) {
            if (pet.getAsJsonObject().get("id").getAsLong() == petId) {
                return pet.getAsJsonObject();
            }
        }
        throw new ApiError(ApiError.BAD_REQUEST, "Please choose one of your pets");
    }

    /** Removes the signed-in user's own row of the table; returns its id. */
    private static long own(Store store, Call call, String table, long id) {
        if (store.require(table, id).get("uid").getAsLong() != call.requireUser()) {
            throw new ApiError(PetApi.FORBIDDEN, "Only its author may delete it");
        }
        store.remove(table, id);
        return id;
    }

    private static int intOf(JsonObject row, String name) {
        return row.has(name) ? row.get(name).getAsInt() : 0;
    }

    /** Metres between two points given in millionths of a degree. */
    static int distance(long lat1, long lng1, long lat2, long lng2) {
        double p1 = Math.toRadians(lat1 / 1e6);
        double p2 = Math.toRadians(lat2 / 1e6);
        double dp = p2 - p1;
        double dl = Math.toRadians((lng2 - lng1) / 1e6);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
