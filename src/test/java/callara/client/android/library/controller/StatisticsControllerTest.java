/*
 * Sends statistics events through the app's helpers and checks the rows the test server stores for
 * them. recorded() scans every stored event for the first whose given field, read as a string,
 * equals a value. Each test polls it with waitUntil because the upload is asynchronous, then
 * parses the row's keyValues, which hold the event's parameters as a JSON string.
 */
package callara.client.android.library.controller;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

import callara.client.android.AppTestCase;
import callara.client.android.library.account.Account;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.statistics.YcStatistics;
import petstar.server.StatisticsApi;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Statistics events travel from the app's helpers to the server's "statistics" table. */
public class StatisticsControllerTest extends AppTestCase {

    private static JsonObject recorded(String field, String value) {
        for (JsonObject row : StatisticsApi.events(server)) {
            // Rows without the field, or with a JSON null in it, are skipped before getAsString,
            // which cannot read a JSON null.
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        // null means no matching row yet, which keeps waitUntil waiting.
        return null;
    }

    @Test
    public void numberedEventReachesServerWithItsParametersAndUser() throws Exception {
        Account account = signIn("13800000001");

        ServicesStatistics.addStatisticEvent(ServicesStatistics.TOOLS_TYPE, ServicesStatistics.TYPE, 2);

        // The event is looked up by its numbered id, given as a string because recorded compares
        // strings.
        waitUntil(() -> recorded("eventId", "10090") != null);
        JsonObject row = recorded("eventId", "10090");
        // keyValues is a JSON string and is parsed again to read back the type value 2 passed
        // above.
        assertEquals(2, new JSONObject(row.get("keyValues").getAsString()).getLong("type"));
        assertEquals(account.getUid(), row.get("eventUid").getAsLong());
        // Both the event's uid and the caller's uid must be the signed-in account's.
        assertEquals(account.getUid(), row.get("callerUid").getAsLong());
        // The stored row must carry a non-zero time.
        assertFalse(row.get("time").getAsLong() == 0);
    }

    @Test
    public void namedEventIsRecordedUnderItsName() throws Exception {
        // No sign-in happens in this test: the event is found by its name alone.
        Map<String, Object> params = new ArrayMap<>();
        params.put("place", 3);
        params.put("bannerId", 77L);

        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", params));

        waitUntil(() -> recorded("eventName", "banner_click") != null);
        JSONObject keyValues = new JSONObject(recorded("eventName", "banner_click").get("keyValues").getAsString());
        assertEquals(3, keyValues.getInt("place"));
        assertEquals(77L, keyValues.getLong("bannerId"));
    }
}
