/*
 * Keeps device settings in one private "system" preferences file: the launch ad as Gson JSON, how
 * often and when it was last shown, the launcher-shortcut flag and the soft keyboard height, plus
 * task counts keyed by account uid. Callers get the single instance through getInstance and pass a
 * Context on every call, since the store holds no Context of its own. A getter for a key that was
 * never written returns its fixed default, or null for the JSON values.
 */
package callara.client.android.library.store.local.sharepre;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import callara.client.android.library.account.Account;
import callara.client.android.library.http.bean.ConfigureBean;
import callara.client.android.library.socket.bean.ReceiveProfessionalTaskNumBody;

/** The device's own settings: the launch ad with its showing count and time, the shortcut flag. */
public class SystemPreferencesStore {

    private static final String PREFERENCES = "system";

    /**
     * SingletonHolder is loaded, and INSTANCE built, only on the first call; the JVM's class
     * initialization makes sure it is built once even with concurrent callers, without any locking
     * here.
     */
    public static SystemPreferencesStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final SystemPreferencesStore INSTANCE = new SystemPreferencesStore();
    }

    /**
     * Private, so getInstance is the only way to get the store.
     */
    private SystemPreferencesStore() {
    }

    /**
     * Looked up on each call from the Context passed in; Android hands back the same
     * SharedPreferences object for a file name within the process, so callers with different
     * Contexts share one store.
     */
    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing was saved, because Gson turns a null string into a null bean.
     */
    public ConfigureBean getLaunchAd(Context context) {
        return new Gson().fromJson(preferences(context).getString("launch_ad", null), ConfigureBean.class);
    }

    /**
     * Replaces any earlier ad whole; the JSON written here is exactly what getLaunchAd parses
     * back.
     */
    public void saveLaunchAd(Context context, ConfigureBean bean) {
        preferences(context).edit().putString("launch_ad", new Gson().toJson(bean)).apply();
    }

    /**
     * 0 before the first save; nothing here increments it, so callers read, add and save it back
     * themselves.
     */
    public int getLaunchAdOpenCount(Context context) {
        return preferences(context).getInt("launch_ad_count", 0);
    }

    public void saveLaunchAdOpenCount(Context context, int count) {
        preferences(context).edit().putInt("launch_ad_count", count).apply();
    }

    public long getLaunchAdLastTime(Context context) {
        return preferences(context).getLong("launch_ad_time", 0);
    }

    public void saveLaunchAdTime(Context context, long time) {
        preferences(context).edit().putLong("launch_ad_time", time).apply();
    }

    /**
     * Only setLauncherShortcut writes this key, and it always writes true, so once set the flag
     * stays set.
     */
    public boolean isSetLauncherShortcut(Context context) {
        return preferences(context).getBoolean("launcher_shortcut", false);
    }

    public void setLauncherShortcut(Context context) {
        preferences(context).edit().putBoolean("launcher_shortcut", true).apply();
    }

    /** The soft keyboard's last height in px (the face panel takes it); 260dp before any is known. */
    public int getSoftKeyBoardHeight(Context context) {
        // Fallback example: at density 3.0 it is (int) (260 × 3.0) = 780 px, at 1.5 it is 390 px;
        // the cast drops any fraction.
        return preferences(context).getInt("soft_keyboard_height",
                (int) (260 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Stored as given, in px to match the default above.
     */
    public void saveSoftKeyBoardHeight(Context context, int height) {
        preferences(context).edit().putInt("soft_keyboard_height", height).apply();
    }

    /** The last professional task counts a push brought for the account, or null. */
    public ReceiveProfessionalTaskNumBody getReceiveProfessionalTaskNumBody(Context context, Account account) {
        // Keyed by the account's uid inside the shared "system" file, so each account has its own
        // value; null when none was stored.
        return new Gson().fromJson(preferences(context).getString("professional_task_num_" + account.getUid(), null),
                ReceiveProfessionalTaskNumBody.class);
    }
}
