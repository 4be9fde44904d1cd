package petstar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the pet trackers: one row per pet in the "trackers" table (seeded from
 * seed-walks.json) with its battery, online state, fence radius and every position it reported.
 * Tests (or the start) move it and set its battery through these methods.
 */
public class Tracker {

    private final Store mStore;
    /** What the trackers reported, in order, for the message socket (PushSocket) to push. */
    private final List<JsonObject> mEvents = new ArrayList<>();

    Tracker(Store store) {
        mStore = store;
    }

    public synchronized JsonObject require(long petId) {
        return mStore.require("trackers", petId);
    }

    /** The tracker reports a position now. */
    public void setPosition(long petId, double lat, double lng) {
        setPosition(petId, lat, lng, System.currentTimeMillis());
    }

    /** The tracker reports a position at the given time (ms). */
    public synchronized void setPosition(long petId, double lat, double lng, long time) {
        JsonObject tracker = require(petId);
        JsonObject point = new JsonObject();
        point.addProperty("lat", Math.round(lat * 1000000));
        point.addProperty("lng", Math.round(lng * 1000000));
        point.addProperty("time", time);
        if (!tracker.has("points")) {
            tracker.add("points", new JsonArray());
        }
        JsonArray points = tracker.getAsJsonArray("points");
        int at = points.size();
        while (at > 0 && points.get(at - 1).getAsJsonObject().get("time").getAsLong() > time) {
            at--;
        }
        JsonArray sorted = new JsonArray();
        for (int i = 0; i < points.size(); i++) {
            if (i == at) {
                sorted.add(point);
            }
            sorted.add(points.get(i));
        }
        if (at == points.size()) {
            sorted.add(point);
        }
        tracker.add("points", sorted);
        JsonObject event = new JsonObject();
        event.addProperty("type", "location");
        event.addProperty("petId", petId);
        event.add("lat", point.get("lat"));
        event.add("lng", point.get("lng"));
        event.addProperty("time", time);
        addEvent(event);
    }

    private void addEvent(JsonObject event) {
        event.addProperty("seq", mEvents.size() + 1);
        mEvents.add(event);
        notifyAll();
    }

    /**
     * The events of these pets after seq, waiting up to waitMillis for one to come.
     */
    public synchronized List<JsonObject> events(List<Long> petIds, long after, long waitMillis) throws InterruptedException {
        long until = System.currentTimeMillis() + waitMillis;
        while (true) {
            List<JsonObject> found = new ArrayList<>();
            for (int i = (int) Math.max(0, after); i < mEvents.size(); i++) {
                if (petIds.contains(mEvents.get(i).get("petId").getAsLong())) {
                    found.add(mEvents.get(i));
                }
            }
            long left = until - System.currentTimeMillis();
            if (!found.isEmpty() || left <= 0) {
                return found;
            }
            wait(left);
        }
    }

    /** The seq of the last event. */
    public synchronized long lastSeq() {
        return mEvents.size();
    }

    public synchronized void setBattery(long petId, int percent) {
        require(petId).addProperty("electricity", percent);
    }

    public synchronized void setOnline(long petId, boolean online) {
        require(petId).addProperty("onlineStatus", online ? 1 : 0);
        JsonObject event = new JsonObject();
        event.addProperty("type", "online");
        event.addProperty("petId", petId);
        event.addProperty("onlineStatus", online ? 1 : 0);
        addEvent(event);
    }

    /** The last reported point, or null. */
    public synchronized JsonObject lastPoint(long petId) {
        JsonObject tracker = require(petId);
        if (!tracker.has("points") || tracker.getAsJsonArray("points").size() == 0) {
            return null;
        }
        JsonArray points = tracker.getAsJsonArray("points");
        return points.get(points.size() - 1).getAsJsonObject();
    }
}
