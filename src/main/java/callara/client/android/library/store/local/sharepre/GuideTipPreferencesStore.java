/*
 * Keeps one per-account flag in the app-wide "guide_tip" preferences file, keyed by the account's
 * uid, saying whether the me-page animation tip was shown; an account with nothing stored reads as
 * not shown.
 */
package callara.client.android.library.store.local.sharepre;

import android.content.Context;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;

/**
 * Which first-run guides each account has seen.
 */
public class GuideTipPreferencesStore {

    private static final String PREFERENCES = "guide_tip";

    public static boolean hasShowedTipMeAnmition(Account account) {
        return BaseApplication.app.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean("me_animation_" + account.getUid(), false);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so a read right
     * after this already sees the new flag.
     */
    public static void saveHasShowedTipMeAnmition(Account account, boolean showed) {
        BaseApplication.app.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("me_animation_" + account.getUid(), showed).apply();
    }
}
