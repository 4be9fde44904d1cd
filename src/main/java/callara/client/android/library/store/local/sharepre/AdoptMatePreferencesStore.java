package callara.client.android.library.store.local.sharepre;

import android.content.Context;

import com.google.gson.Gson;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.location.ClientLocation;

/**
 * Per-account settings of the adoption and mate lists: the area last chosen as the mate list's
 * filter.
 */
public class AdoptMatePreferencesStore {

    private static final String PREFERENCES = "adopt_mate_";
    private static final String KEY_MATE_FILTER_LOCATION = "mate_filter_location";

    private AdoptMatePreferencesStore() {
    }

    /** The area last chosen for the mate list, or null. */
    public static ClientLocation getMateLastFillterLocation(Account account) {
        String json = BaseApplication.app.getSharedPreferences(PREFERENCES + account.getUid(), Context.MODE_PRIVATE)
                .getString(KEY_MATE_FILTER_LOCATION, null);
        return json == null ? null : new Gson().fromJson(json, ClientLocation.class);
    }

    public static void saveMateLastFillterLocation(Account account, ClientLocation location) {
        BaseApplication.app.getSharedPreferences(PREFERENCES + account.getUid(), Context.MODE_PRIVATE).edit()
                .putString(KEY_MATE_FILTER_LOCATION, new Gson().toJson(location)).apply();
    }
}
