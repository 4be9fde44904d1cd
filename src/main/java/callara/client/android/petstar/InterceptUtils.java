package callara.client.android.petstar;

import android.content.Intent;
import android.text.TextUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Gates in front of what only some users may do. Each returns true when it blocks, and the
 * caller then stops.
 */
public class InterceptUtils {

    private InterceptUtils() {
    }

    /** Blocks a visitor (no one signed in), sending them to the sign-in screen. */
    public static boolean interceptVistor() {
        Account account = AccountManager.getInstance().getLoginAccount();
        if (account != null && !account.isVistor()) {
            return false;
        }
        Intent intent = StartActivity.getLaunchIntent(BaseApplication.app);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.app.startActivity(intent);
        return true;
    }

    /** Blocks a user who has no avatar yet, telling them to set one first. */
    public static boolean interceptAvatar() {
        Account account = AccountManager.getInstance().getLoginAccount();
        if (account != null && !TextUtils.isEmpty(account.getIcon())) {
            return false;
        }
        ToastUtils.show(BaseApplication.app, R.string.intercept_avatar_tip);
        return true;
    }
}
