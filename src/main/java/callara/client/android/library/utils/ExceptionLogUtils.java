package callara.client.android.library.utils;

import android.util.Log;

/**
 * Reports an exception that was caught and handled; here it goes to the device log under its tag.
 */
public class ExceptionLogUtils {

    private ExceptionLogUtils() {
    }

    public static void postCatchedException(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void postCatchedException(String tag, String msg, Throwable throwable) {
        Log.w(tag, String.valueOf(msg), throwable);
    }
}
