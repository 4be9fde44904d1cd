/*
 * Start screen with three buttons: ask for a code, sign in, or go on as a visitor. The phone
 * number is read with all spaces removed, and both requests use the fixed country code "86". Both
 * requests go through registController, and their success and error texts appear in mMessageView.
 * A successful sign-in posts CheckDataEvent, brings up the main screen through launchToShow and
 * finishes; the visitor button opens the main screen with launch and finishes, posting no event.
 */
package callara.client.android.petstar.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.CheckDataEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The visitor's start screen: sign in with a phone number and the code sent to it, or go on as a
 * visitor.
 */
public class StartActivity extends PetstarActivity {

    /**
     * Every request uses this code; the screen never asks for the country.
     */
    private static final String COUNTRY_CODE = "86";
    /** The verify-code type of a sign-in. */
    private static final int VERIFY_TYPE_LOGIN = 1;

    private EditText mPhoneEditText;
    private EditText mCodeEditText;
    private TextView mMessageView;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, StartActivity.class);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        mPhoneEditText = findViewById(R.id.phone);
        mCodeEditText = findViewById(R.id.verify_code);
        mMessageView = findViewById(R.id.message);
        findViewById(R.id.get_code).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getVerifyCode();
            }
        });
        findViewById(R.id.login).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                login();
            }
        });
        findViewById(R.id.visitor).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MainActivity.launch(getActivity());
                finish();
            }
        });
    }

    private String getPhone() {
        // Inner spaces go too, e.g. " 138 0000 0000 " becomes "13800000000".
        return mPhoneEditText.getText().toString().trim().replaceAll(" ", "");
    }

    private void getVerifyCode() {
        // An empty number shows the note and sends no request.
        if (TextUtils.isEmpty(getPhone())) {
            mMessageView.setText(R.string.login_phone_empty);
            return;
        }
        registController(BusinessControllers.getInstance().getVerifyCode(getLoginAccount(), COUNTRY_CODE, getPhone(),
                VERIFY_TYPE_LOGIN, 0, new Listener<GetVerifyCodeBean>() {
                    @Override
                    public void onNext(Controller controller, GetVerifyCodeBean result) {
                        // Success only shows a note; the user types the received code into
                        // mCodeEditText.
                        mMessageView.setText(R.string.login_code_sent);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // The error's detail is shown as it comes.
                        mMessageView.setText(error.getDetail());
                    }
                }));
    }

    private void login() {
        // Only the ends are trimmed, unlike the phone number, which loses inner spaces too.
        String code = mCodeEditText.getText().toString().trim();
        // A missing phone and a missing code share the same note.
        if (TextUtils.isEmpty(getPhone()) || TextUtils.isEmpty(code)) {
            mMessageView.setText(R.string.login_phone_empty);
            return;
        }
        registController(UserController.getInstance().login(getLoginAccount(), COUNTRY_CODE, getPhone(), code,
                new Listener<Account>() {
                    @Override
                    public void onNext(Controller controller, Account account) {
                        // the tabs of the main screen a visitor signed in from load again, and
                        // that one main screen comes back (a first one opens when there is none)
                        EventBusUtil.getInstance().getCommonEventBus().post(new CheckDataEvent());
                        MainActivity.launchToShow(getActivity());
                        // Finishing removes the start screen, so Back from the main screen does
                        // not return to it.
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mMessageView.setText(error.getDetail());
                    }
                }));
    }
}
