package callara.client.android.library.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;

/**
 * Holds the account the app runs under, kept in SharedPreferences across launches. Without a
 * signed-in user it is a visitor account, never null.
 */
public class AccountManager {

    private static final String PREFERENCES = "account";

    private Account mLoginAccount;

    public static AccountManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final AccountManager INSTANCE = new AccountManager();
    }

    private AccountManager() {
    }

    /** Reads the account kept by the last run; the application does this at its start. */
    public synchronized void init() {
        mLoginAccount = null;
        getLoginAccount();
    }

    public synchronized Account getLoginAccount() {
        if (mLoginAccount == null) {
            Context context = BaseApplication.app;
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            mLoginAccount = new Account(context, preferences.getLong("uid", 0), preferences.getString("token", null));
            UserBean user = new Gson().fromJson(preferences.getString("user", null), UserBean.class);
            mLoginAccount.code = preferences.getString("code", null);
            mLoginAccount.disable = preferences.getString("disable", "");
            fillUser(mLoginAccount, user);
        }
        return mLoginAccount;
    }

    /** Signs the user in: the account is kept for the next launches. */
    public synchronized Account login(long uid, String token, String code, String disable, UserBean user) {
        Context context = BaseApplication.app;
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putLong("uid", uid)
                .putString("token", token)
                .putString("code", code)
                .putString("disable", disable)
                .putString("user", new Gson().toJson(user))
                .commit();
        mLoginAccount = new Account(context, uid, token);
        mLoginAccount.code = code;
        mLoginAccount.disable = disable;
        fillUser(mLoginAccount, user);
        return mLoginAccount;
    }

    /** Takes the user's changed details (nickname, avatar, sign, pets) into the account and keeps them. */
    public synchronized void updateUser(Account account, UserBean user) {
        account.pets.clear();
        fillUser(account, user);
        keepUser(account);
    }

    /** Adds the pet to the account's pets, or puts it in place of the one of its id, and keeps it. */
    public synchronized void updatePet(Account account, PetBean pet) {
        PetBean old = account.getPet(pet.id);
        if (old != null) {
            account.pets.set(account.pets.indexOf(old), pet);
        } else {
            account.pets.add(pet);
        }
        keepUser(account);
    }

    /** The signed-in account's user is kept for the next launches. */
    private void keepUser(Account account) {
        if (account == mLoginAccount) {
            UserBean user = account.makeUserBean();
            user.level = account.level;
            BaseApplication.app.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString("user", new Gson().toJson(user)).commit();
        }
    }

    private static void fillUser(Account account, UserBean user) {
        if (user != null) {
            account.nickName = user.nickName;
            account.icon = user.icon;
            account.signText = user.signText;
            account.level = user.level;
            if (user.pets != null) {
                account.pets.addAll(user.pets);
            }
        }
    }
}
