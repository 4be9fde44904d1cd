package callara.client.android.library.utils;

import callara.client.android.library.BaseApplication;

/** The app's strings, for code that has no context at hand. */
public class PetStringUtil {

    public static String getString(int resId) {
        return BaseApplication.app.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return BaseApplication.app.getString(resId, formatArgs);
    }
}
