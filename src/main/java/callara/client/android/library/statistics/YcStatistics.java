package callara.client.android.library.statistics;

import callara.client.android.library.account.AccountManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * A named statistics event (e.g. "banner_click") with its parameters as JSON text, the uid of the
 * logged-in account and the time it was built.
 */
public class YcStatistics extends BaseStatistics {

    public String eventName;
    /** JSON text of the parameters, "" when there are none. */
    public String keyValues;
    public long time;
    public long uid;

    public static YcStatistics newCommonStatistics(String eventName, Map<String, Object> kvs) {
        YcStatistics statistics = new YcStatistics();
        statistics.eventName = eventName;
        statistics.uid = AccountManager.getInstance().getLoginAccount().getUid();
        statistics.time = System.currentTimeMillis();
        if (kvs == null) {
            statistics.keyValues = "";
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                for (Map.Entry<String, Object> entry : kvs.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                statistics.keyValues = jsonObject.toString();
            } catch (Exception e) {
                statistics.keyValues = null;
            }
        }
        return statistics;
    }
}
