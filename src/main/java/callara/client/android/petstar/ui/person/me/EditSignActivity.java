/*
 * Lets the signed-in user edit the signature line. onSafeCreate prefills the field from the login
 * account's user bean, the back arrow finishes, and save sends the trimmed text through
 * UserController.updateUserInfo with the nickname and avatar arguments left null. The screen
 * closes only when the call succeeds. On failure it stays open with the error detail shown, so the
 * same text can be saved again.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * Editing the signed-in user's signature line, saved on the server and in the account
 * (AccountInfoChangeEvent).
 */
public class EditSignActivity extends PetstarActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, EditSignActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sign);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.plain_title_edit_sign_activity));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        final EditText signView = (EditText) findViewById(R.id.sign);
        // Prefilled with the stored signature, so saving without edits sends the current value
        // back.
        signView.setText(getLoginAccount().makeUserBean().signText);
        findViewById(R.id.save).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Unlike the nickname in AccountInfoActivity, the text is not checked for
                // emptiness: the trimmed text, possibly empty, is sent as it is. Only the fourth
                // argument carries a value here.
                registController(UserController.getInstance().updateUserInfo(getLoginAccount(), null, null,
                        signView.getText().toString().trim(), new Listener<UserBean>() {
                            @Override
                            public void onNext(Controller controller, UserBean result) {
                                finish();
                            }

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                // The field keeps the typed text, so the user can tap save again.
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
            }
        });
    }
}
