package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.store.remote.HttpAccountStore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Users: signing in, and the app's own system accounts.
 */
public class UserController extends BaseControllers {

    /** The uids of the app's official system accounts. */
    private static final Set<Long> SPECIAL_USERS = new HashSet<>(Arrays.asList(10000L, 10001L, 10002L));

    public static UserController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final UserController INSTANCE = new UserController();
    }

    private UserController() {
    }

    /** Signs the phone number in with its SMS code; the signed-in account is the listener's result. */
    public Controller login(final Account account, final String countryCode, final String phone, final String code,
                            Listener<Account> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Account>() {
            @Override
            public Account run(Controller controller) throws ClientException {
                LoginBean result = account.getHttpStoreManager().getStore(HttpAccountStore.class)
                        .login(controller.getTag(), countryCode, phone, code);
                if (result == null) {
                    throw new ClientException();
                }
                return AccountManager.getInstance().login(result.uid, result.token, result.code, result.user);
            }
        });
    }

    public boolean isSpecialUser(long uid) {
        return SPECIAL_USERS.contains(uid);
    }
}
