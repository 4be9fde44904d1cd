package callara.client.android.utils;

import android.content.Context;

/** Device-level flags, such as whether a version of a part of the app is opened the first time. */
public class ClientUtils {

    private static final String PREFERENCES = "client";

    public static boolean isFirstOpenAppVersion(Context context, String module, int version) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean("first_" + module + "_" + version, true);
    }

    public static void setFirstOpenAppVersion(Context context, String module, int version, boolean isFirst) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("first_" + module + "_" + version, isFirst).apply();
    }

    /** Whether a part of the app (a one-time tip, say) is opened the first time on this device. */
    public static boolean isFirstOpenApp(Context context, String module) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean("first_" + module, true);
    }

    public static void setFirstOpenApp(Context context, String module, boolean isFirst) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("first_" + module, isFirst).apply();
    }
}
