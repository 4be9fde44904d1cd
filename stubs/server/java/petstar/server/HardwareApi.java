package petstar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The pet tracker's calls, answered from the tracker stand-in (Tracker): the pets' live positions
 * with battery and address, the fence radius, a day's route and the days that have one.
 */
public class HardwareApi {

    /** Seconds between two positions the app asks for while a location or walk session runs. */
    static final int SESSION_INTERVAL = 10;

    private static final Map<PetstarServer, Tracker> TRACKERS = new WeakHashMap<>();

    /** The tracker stand-in of a server, for tests and the start to move and charge. */
    public static synchronized Tracker tracker(PetstarServer server) {
        Tracker tracker = TRACKERS.get(server);
        if (tracker == null) {
            tracker = new Tracker(server.store);
            TRACKERS.put(server, tracker);
        }
        return tracker;
    }

    static void register(final PetstarServer server) {
        final Tracker tracker = tracker(server);
        server.api("hardware/getDeviceLocation", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.requireUser();
                JsonArray locations = new JsonArray();
                for (long petId : ids(call.get("petIds"))) {
                    ownTracker(server, uid, petId);
                    JsonObject point = tracker.lastPoint(petId);
                    if (point == null) {
                        continue;
                    }
                    locations.add(location(server, petId, point));
                }
                JsonObject answer = new JsonObject();
                answer.add("petLocations", locations);
                return answer;
            }
        });
        server.api("hardware/setFence", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject device = ownTracker(server, call.requireUser(), call.getLong("petId"));
                int radius = call.getInt("radius");
                if (radius <= 0) {
                    throw new ApiError(ApiError.BAD_REQUEST, "The fence radius must be positive");
                }
                device.addProperty("fence", radius);
                return true;
            }
        });
        server.api("hardware/getFence", new Api() {
            @Override
            public Object handle(Call call) {
                JsonObject device = ownTracker(server, call.requireUser(), call.getLong("petId"));
                return device.has("fence") ? device.get("fence").getAsInt() : 0;
            }
        });
        server.api("hardware/startSession", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.requireUser();
                for (long petId : ids(call.get("petIds"))) {
                    ownTracker(server, uid, petId);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("interval", SESSION_INTERVAL);
                // where the app reads the trackers' pushes while the session runs
                answer.addProperty("socket", server.push.getAddress());
                return answer;
            }
        });
        server.api("hardware/getDevices", new Api() {
            @Override
            public Object handle(Call call) {
                long uid = call.requireUser();
                JsonArray devices = new JsonArray();
                for (JsonObject row : server.store.table("trackers").values()) {
                    if (row.get("uid").getAsLong() == uid) {
                        JsonObject device = new JsonObject();
                        device.add("petId", row.get("id"));
                        device.add("onlineStatus", row.get("onlineStatus"));
                        device.addProperty("fence", row.has("fence") ? row.get("fence").getAsInt() : 0);
                        devices.add(device);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("devices", devices);
                return answer;
            }
        });
        server.api("hardware/getPetLocationList", new Api() {
            @Override
            public Object handle(Call call) {
                long petId = call.getLong("petId");
                JsonObject device = ownTracker(server, call.requireUser(), petId);
                long start = dayStart(call.getLong("time"));
                long end = start + 24L * 3600 * 1000;
                StringBuilder locations = new StringBuilder();
                if (device.has("points")) {
                    for (JsonElement e : device.getAsJsonArray("points")) {
                        JsonObject point = e.getAsJsonObject();
                        long time = point.get("time").getAsLong();
                        if (time >= start && time < end) {
                            if (locations.length() > 0) {
                                locations.append('|');
                            }
                            locations.append(point.get("lat").getAsLong()).append(',').append(point.get("lng").getAsLong());
                        }
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("locations", locations.toString());
                return answer;
            }
        });
        server.api("hardware/getSportsHistory", new Api() {
            @Override
            public Object handle(Call call) {
                long petId = call.getLong("petId");
                JsonObject device = ownTracker(server, call.requireUser(), petId);
                String[] range = call.requireString("times").split(",");
                long from = Long.parseLong(range[0].trim());
                long to = Long.parseLong(range[range.length - 1].trim());
                List<Long> days = new ArrayList<>();
                if (device.has("points")) {
                    for (JsonElement e : device.getAsJsonArray("points")) {
                        long time = e.getAsJsonObject().get("time").getAsLong();
                        long day = dayStart(time);
                        if (time >= from && time <= to && !days.contains(day)) {
                            days.add(day);
                        }
                    }
                }
                return days;
            }
        });
    }

    /** A pet's position as the app shows it: the point (lat, lng, time) with battery and address. */
    static JsonObject location(PetstarServer server, long petId, JsonObject point) {
        JsonObject device = server.store.get("trackers", petId);
        JsonObject location = new JsonObject();
        location.addProperty("petId", petId);
        location.add("lat", point.get("lat"));
        location.add("lng", point.get("lng"));
        location.add("lastLocationTime", point.get("time"));
        location.add("electricity", device.get("electricity"));
        location.add("onlineStatus", device.get("onlineStatus"));
        location.addProperty("accuracy", device.has("accuracy") ? device.get("accuracy").getAsInt() : 20);
        location.addProperty("locateType", device.has("locateType") ? device.get("locateType").getAsInt() : 1);
        Regions.City city = WalkApi.REGIONS.nearest(point.get("lat").getAsLong() / 1e6, point.get("lng").getAsLong() / 1e6);
        location.addProperty("address", city == null ? "" : city.name + city.district);
        return location;
    }

    static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Pet ids given as a JSON list or a comma list. */
    static List<Long> ids(JsonElement given) {
        List<Long> ids = new ArrayList<>();
        if (given == null || given.isJsonNull()) {
            return ids;
        }
        if (given.isJsonArray()) {
            for (JsonElement e : given.getAsJsonArray()) {
                ids.add(e.getAsLong());
            }
        } else {
            for (String id : given.getAsString().split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Long.parseLong(id.trim()));
                }
            }
        }
        return ids;
    }

    /** The tracker of the user's pet; a pet without one, or someone else's, is not found. */
    static JsonObject ownTracker(PetstarServer server, long uid, long petId) {
        JsonObject device = server.store.get("trackers", petId);
        if (device == null || device.get("uid").getAsLong() != uid) {
            throw new ApiError(ApiError.NOT_FOUND, "No tracker on this pet: " + petId);
        }
        return device;
    }
}
