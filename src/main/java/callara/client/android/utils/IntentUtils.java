package callara.client.android.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Intents to system screens, and whether an app can handle an intent.
 */
public class IntentUtils {

    private IntentUtils() {
    }

    /** The system's location (GPS) settings screen. */
    public static Intent openGPS() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Whether some installed activity answers the intent. */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
