package petstar.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's statistics events: each one reported is kept as a row of the "statistics" table
 * (eventId for a numbered event or eventName for a named one, keyValues, time, the event's uid and
 * the caller's signed-in uid).
 */
public class StatisticsApi {

    static final String TABLE = "statistics";

    static void register(final PetstarServer server) {
        server.api("statistics/addEvent", new Api() {
            @Override
            public Object handle(Call call) {
                if (call.getLong("eventId") == 0 && call.getString("eventName") == null) {
                    throw new ApiError(ApiError.BAD_REQUEST, "eventId or eventName is missing");
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", server.store.newId());
                row.addProperty("eventId", call.getLong("eventId"));
                row.addProperty("eventName", call.getString("eventName"));
                row.addProperty("keyValues", call.getString("keyValues"));
                row.addProperty("time", call.getLong("time"));
                row.addProperty("eventUid", call.getLong("eventUid"));
                row.addProperty("callerUid", call.uid);
                server.store.insert(TABLE, row);
                return true;
            }
        });
    }

    /** The events recorded so far, oldest first. */
    public static List<JsonObject> events(PetstarServer server) {
        synchronized (server.store) {
            return new ArrayList<>(server.store.table(TABLE).values());
        }
    }
}
