package petstar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pet walks (walkers in a map box, a finished walk kept and read back), the walking weather and
 * the reverse lookup of a point to its city over the app's cities data.
 */
public class WalkApi {

    static final Regions REGIONS = new Regions();

    static void register(final PetstarServer server) {
        server.api("walk/getWalkMaps", new Api() {
            @Override
            public Object handle(Call call) {
                long latMax = Math.max(call.getLong("leftUpLat"), call.getLong("rightDownLat"));
                long latMin = Math.min(call.getLong("leftUpLat"), call.getLong("rightDownLat"));
                long lngMax = Math.max(call.getLong("leftUpLng"), call.getLong("rightDownLng"));
                long lngMin = Math.min(call.getLong("leftUpLng"), call.getLong("rightDownLng"));
                int pageSize = call.getInt("pageSize") > 0 ? call.getInt("pageSize") : 40;
                JsonArray walks = new JsonArray();
                List<JsonObject> rows = new ArrayList<>(server.store.table("walks").values());
                // the newest walk of each walker
                rows.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
                List<Long> seen = new ArrayList<>();
                for (JsonObject row : rows) {
                    long lat = row.get("lat").getAsLong();
                    long lng = row.get("lng").getAsLong();
                    long uid = row.get("uid").getAsLong();
                    if (lat < latMin || lat > latMax || lng < lngMin || lng > lngMax || seen.contains(uid)) {
                        continue;
                    }
                    seen.add(uid);
                    JsonObject walk = walkOut(server, row);
                    if (call.getLong("avgLat") != 0 || call.getLong("avgLon") != 0) {
                        walk.addProperty("distance", (int) Regions.distance(call.getLong("avgLat") / 1e6,
                                call.getLong("avgLon") / 1e6, lat / 1e6, lng / 1e6));
                    }
                    walks.add(walk);
                    if (walks.size() >= pageSize) {
                        break;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("walkList", walks);
                return answer;
            }
        });
        server.api("walk/addWalk", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.requireUser();
                String locations = call.requireString("locations");
                String[] points = locations.split("\\|");
                String[] last = points[points.length - 1].split(",");
                if (last.length < 2) {
                    throw new ApiError(ApiError.BAD_REQUEST, "locations are malformed");
                }
                JsonArray petIds = new JsonArray();
                for (String id : call.requireString("petIds").split(",")) {
                    if (ownPet(server, uid, Long.parseLong(id.trim())) == null) {
                        throw new ApiError(ApiError.BAD_REQUEST, "Not your pet: " + id);
                    }
                    petIds.add(Long.parseLong(id.trim()));
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", server.store.newId());
                row.addProperty("uid", uid);
                row.add("petIds", petIds);
                row.addProperty("startTime", call.getLong("startTime"));
                row.addProperty("walkTime", call.getLong("walkTime"));
                row.addProperty("walkDistance", call.getInt("walkDistance"));
                row.addProperty("locations", locations);
                row.addProperty("lat", Long.parseLong(last[0].trim()));
                row.addProperty("lng", Long.parseLong(last[1].trim()));
                row.addProperty("address", call.getString("address"));
                row.addProperty("imageUrl", call.getString("imageUrl"));
                JsonArray images = new JsonArray();
                JsonElement given = call.get("imageUrls");
                if (given != null && given.isJsonArray()) {
                    for (JsonElement image : given.getAsJsonArray()) {
                        JsonObject bean = new JsonObject();
                        bean.addProperty("image", image.isJsonObject() ? image.getAsJsonObject().get("image").getAsString() : image.getAsString());
                        images.add(bean);
                    }
                }
                row.add("imageUrls", images);
                row.addProperty("createTime", System.currentTimeMillis());
                server.store.insert("walks", row);
                JsonObject answer = new JsonObject();
                answer.addProperty("id", row.get("id").getAsLong());
                return answer;
            }
        });
        server.api("walk/getWalkInfo", new Api() {
            @Override
            public Object handle(Call call) {
                return walkOut(server, server.store.require("walks", call.getLong("walkId")));
            }
        });
        server.api("home/getWeather", new Api() {
            @Override
            public Object handle(Call call) {
                Regions.City city = REGIONS.nearest(call.getLong("lat") / 1e6, call.getLong("lng") / 1e6);
                JsonObject weather = city == null ? null : server.store.get("weather", city.id);
                if (weather == null) {
                    throw new ApiError(ApiError.NOT_FOUND, "No weather for this place");
                }
                JsonObject answer = new JsonObject();
                answer.add("weather", weather.deepCopy());
                return answer;
            }
        });
        server.api("business/getAddress", new Api() {
            @Override
            public Object handle(Call call) {
                Regions.City city = nearest(call);
                return city.name + city.district;
            }
        });
        server.api("business/getRegeocodeAddress", new Api() {
            @Override
            public Object handle(Call call) {
                Regions.City city = nearest(call);
                JsonObject answer = new JsonObject();
                answer.addProperty("city", city.name);
                answer.addProperty("district", city.district);
                answer.addProperty("formatAddress", city.name + city.district);
                return answer;
            }
        });
    }

    private static Regions.City nearest(Call call) {
        Regions.City city = REGIONS.nearest(call.getLong("lat") / 1e6, call.getLong("lng") / 1e6);
        if (city == null) {
            throw new ApiError(ApiError.NOT_FOUND, "No known city near this place");
        }
        return city;
    }

    /** The user's pet, or null. */
    static JsonObject ownPet(PetstarServer server, long uid, long petId) {
        JsonObject user = server.store.get("users", uid);
        if (user == null || !user.has("pets")) {
            return null;
        }
        for (JsonElement pet : user.getAsJsonArray("pets")) {
            if (pet.getAsJsonObject().get("id").getAsLong() == petId) {
                return pet.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject walkOut(PetstarServer server, JsonObject row) {
        JsonObject walk = row.deepCopy();
        walk.addProperty("walkId", row.get("id").getAsLong());
        JsonObject user = server.store.get("users", row.get("uid").getAsLong());
        JsonArray pets = new JsonArray();
        if (user != null) {
            JsonObject small = new JsonObject();
            small.addProperty("uid", user.get("uid").getAsLong());
            small.add("nickName", user.get("nickName"));
            small.add("icon", user.get("icon"));
            walk.add("user", small);
            for (JsonElement id : row.getAsJsonArray("petIds")) {
                JsonObject pet = ownPet(server, user.get("uid").getAsLong(), id.getAsLong());
                if (pet != null) {
                    pets.add(pet.deepCopy());
                }
            }
        }
        walk.add("pets", pets);
        walk.remove("petIds");
        return walk;
    }
}
