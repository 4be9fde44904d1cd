/*
 * Shows and edits the signed-in user's nickname and avatar. onSafeCreate fills both from the login
 * account and wires three taps: back finishes, the avatar opens the picker, and save sends the
 * update. onPickerImage stores the picked photo's Uri in mIconUri and previews it, and save reads
 * that field, so an avatar path is sent only once a photo has been picked. The update is handed to
 * registController; the screen finishes on success and shows the error detail on failure.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * The signed-in user's own account details: the nickname and the avatar (one photo from the
 * picker), saved on the server and in the account (AccountInfoChangeEvent).
 */
public class AccountInfoActivity extends PetstarActivity {

    /** The avatar is decoded at about this size in px. */
    private static final int ICON_SIZE = 200;

    private FrescoImageView mIconView;
    /**
     * Null until a photo is picked; while null, save passes null as the avatar path. Each new pick
     * overwrites the previous one.
     */
    private Uri mIconUri;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AccountInfoActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.plain_title_account_info_activity));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mIconView = (FrescoImageView) findViewById(R.id.icon);
        // With no stored icon nothing is loaded, and the view keeps whatever its layout shows.
        if (!TextUtils.isEmpty(getLoginAccount().getIcon())) {
            mIconView.setImageURI(getLoginAccount().getIcon(), ICON_SIZE, ICON_SIZE);
        }
        mIconView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The photo picked here is handled by onPickerImage below.
                getPickerModule().launchPickerForResult();
            }
        });
        final EditText nicknameView = (EditText) findViewById(R.id.nickname);
        nicknameView.setText(getLoginAccount().makeUserBean().nickName);
        findViewById(R.id.save).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Trimming makes a nickname of only spaces count as empty, so it is rejected
                // before any request is made.
                String nickname = nicknameView.getText().toString().trim();
                if (nickname.isEmpty()) {
                    ToastUtils.show(getContext(), R.string.account_info_nickname_empty);
                    return;
                }
                // The fourth argument is the one EditSignActivity fills with the signature; this
                // screen passes null there and sends only the nickname and the avatar path.
                registController(UserController.getInstance().updateUserInfo(getLoginAccount(), nickname,
                        mIconUri == null ? null : mIconUri.getPath(), null, new Listener<UserBean>() {
                            @Override
                            public void onNext(Controller controller, UserBean result) {
                                // The screen closes only on success; on error it stays open with
                                // the typed nickname so the user can try again.
                                finish();
                            }

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
            }
        });
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        mIconUri = photoUri;
        // Preview only: nothing reaches the server until save is tapped.
        mIconView.setImageURI(photoUri, ICON_SIZE, ICON_SIZE);
    }
}
