package callara.client.android.utils;

import android.util.Log;

/**
 * Debug logging through android.util.Log; a message without a tag is logged under the app's tag.
 */
public class LogUtils {

    private static final String TAG = "Petstar";

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
