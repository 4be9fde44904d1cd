package callara.client.android.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Starts several screens at once, the last one on top; null intents are skipped. */
public class StartActivitysUtil {

    private final List<Intent> mIntents = new ArrayList<>();

    public void addIntent(Intent intent) {
        if (intent != null) {
            mIntents.add(intent);
        }
    }

    public void start(Activity activity) {
        if (!mIntents.isEmpty()) {
            activity.startActivities(mIntents.toArray(new Intent[mIntents.size()]));
        }
    }
}
