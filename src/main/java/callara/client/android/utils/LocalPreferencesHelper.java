package callara.client.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file with plain read and write calls.
 */
public class LocalPreferencesHelper {

    private final SharedPreferences mPreferences;

    public LocalPreferencesHelper(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The saved value, false if none. */
    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void saveOrUpdate(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
