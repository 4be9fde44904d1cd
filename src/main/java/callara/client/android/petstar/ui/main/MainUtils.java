/*
 * Shared helpers for the main lists, reached through a lazily created single instance. The follow,
 * unfollow and special-care calls each send a UserController request through the calling
 * activity's registController, with a listener that toasts a fixed text on success or the error's
 * detail on failure. The special-care dialog's confirm button sends the same request as
 * specialAttentionRequest. Whether the explanation was shown lives in a private preferences file:
 * isFirstSpecialAttention reads it, and only saveSpecialAttentionStatus sets it, because showing
 * the dialog does not.
 */
package callara.client.android.petstar.ui.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.Random;

/**
 * Actions the main lists share: following a user, unfollowing, special care (explained by a
 * dialog the first time, which is remembered), and the heart picture of a like.
 */
public class MainUtils {

    private static final String PREFERENCES = "main_utils";
    private static final String KEY_SPECIAL_ATTENTION_SHOWN = "special_attention_shown";
    /**
     * getRandomHeartImageResource picks one of these three drawables.
     */
    private static final int[] HEART_IMAGES = {R.drawable.like_heart_red, R.drawable.like_heart_pink, R.drawable.like_heart_orange};

    /**
     * One Random serves every call, since there is a single instance.
     */
    private final Random mRandom = new Random();

    public static MainUtils getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The holder class loads, and the instance is built, on the first getInstance call; the JVM's
     * class initialisation makes that happen once even across threads.
     */
    private static class Holder {
        private static final MainUtils INSTANCE = new MainUtils();
    }

    private MainUtils() {
    }

    /** Follows the user; the toast tells how it went. */
    public void addAttentionRequest(PetstarActivity activity, Account account, UserBean user, Context context) {
        // context is used only for the toast; the request itself goes through activity.
        activity.registController(UserController.getInstance().addFriend(account, user,
                resultListener(context, R.string.main_attention_added)));
    }

    /** Stops following the user (special care included). */
    public void cancelFriendRelationRequest(PetstarActivity activity, Account account, UserBean user, Context context) {
        activity.registController(UserController.getInstance().delFriend(account, user,
                resultListener(context, R.string.main_attention_cancelled)));
    }

    /** Puts the user under special care. */
    public void specialAttentionRequest(PetstarActivity activity, Account account, UserBean user, Context context) {
        activity.registController(UserController.getInstance().specialAdd(account, user,
                resultListener(context, R.string.main_special_attention_added)));
    }

    /** Explains special care; confirming puts the user under it. */
    public void showSpecialAttentionDialog(final PetstarActivity activity, final UserBean user, final Account account,
                                           final Context context) {
        // Only the confirm button has a callback; the other gets null.
        activity.getDialogModule().showTwoButtonDialog(
                activity.getString(R.string.main_special_attention_title),
                activity.getString(R.string.main_special_attention_content),
                activity.getString(R.string.main_special_attention_ok),
                activity.getString(R.string.main_special_attention_cancel), true,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        specialAttentionRequest(activity, account, user, context);
                    }
                }, null);
    }

    /** Whether the special-care explanation was never shown. */
    public boolean isFirstSpecialAttention(Context context) {
        // Before anything is saved the key is missing, the default false applies, and the method
        // returns true.
        return !preferences(context).getBoolean(KEY_SPECIAL_ATTENTION_SHOWN, false);
    }

    /** Remembers that the special-care explanation was shown. */
    public void saveSpecialAttentionStatus(Context context) {
        // apply writes to disk in the background; the in-memory value changes at once, so an
        // immediate isFirstSpecialAttention already sees it.
        preferences(context).edit().putBoolean(KEY_SPECIAL_ATTENTION_SHOWN, true).apply();
    }

    /** One of the like hearts, at random. */
    public int getRandomHeartImageResource() {
        return HEART_IMAGES[mRandom.nextInt(HEART_IMAGES.length)];
    }

    private static SharedPreferences preferences(Context context) {
        // Going through the application context keeps the preferences lookup from depending on
        // which Activity or view context the caller passes.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static Listener<Boolean> resultListener(final Context context, final int doneText) {
        return new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                // The Boolean result is not looked at; any success toasts doneText, whether it is
                // true or false.
                ToastUtils.show(context, doneText);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(context, error.getDetail());
            }
        };
    }
}
