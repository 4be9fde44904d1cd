package callara.client.android.library.store.local.sharepre;

import android.content.Context;
import android.content.SharedPreferences;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;

/** Per account: the count of new activity in the subscribed parties, shown as a badge. */
public class PartyPreferencesStore {

    private static SharedPreferences prefs() {
        return BaseApplication.app.getSharedPreferences("party", Context.MODE_PRIVATE);
    }

    public static boolean hasNewActivityMsg(Account account) {
        return prefs().getLong("newActivity_" + account.getUid(), 0) > 0;
    }

    public static void resetNewActivityMsg(Account account, long count) {
        prefs().edit().putLong("newActivity_" + account.getUid(), count).apply();
    }
}
