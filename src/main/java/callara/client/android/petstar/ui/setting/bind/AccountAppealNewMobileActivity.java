/*
 * Collects a new mobile number and an SMS code for an account appeal, then opens
 * AccountAppealActivity with that number once the server accepts the code. The account id arrives
 * in the launch intent. The default country code loads after the screen is created, and the
 * country picker can replace it. Sending a code starts a 60-second countdown: a Timer posts each
 * tick to the UI thread, and mDownTime and mTimer hold the countdown state. Incoming SMS from the
 * sender numbers the server returns can auto-fill the code field. The Next button is enabled only
 * while both fields are non-empty, and submitting also requires exactly four digits.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CounrtyCodeInfoBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.CounrtyCodeController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.ChoiceCountryCodeActivity;
import callara.client.android.uilibrary.publicview.MobileTextWatcher;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.PhoneNumberUtils;
import callara.client.android.utils.SMSUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountAppealNewMobileActivity extends PetstarActivity {
    /**
     * Passed to the country picker and matched again in onSafeActivityResult to pick up the chosen
     * country.
     */
    private static final int REQUEST_CODE_CHOICE_COUNRTY_CODE = 0x2001;

    /**
     * Does nothing when activity is null; accountId travels under the "accountId" extra that
     * onSafeCreate reads back.
     */
    public static void launch(Activity activity, long accountId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AccountAppealNewMobileActivity.class).putExtra("accountId", accountId));
        }
    }

    /**
     * Created and registered only in onSafePostCreate, so SMS auto-fill can work only after that
     * step.
     */
    private SMSUtils mSMSUtils;
    private Button mNextButton;
    private Button mSendVerifyButton;

    private EditText mPhoneEditText;
    private EditText mVerifyEditText;
    private ImageView mCancleMobileView;
    private TextView mCounrtyTextView;
    private TextView mCodeTextView;
    private CounrtyCodeInfoBean mCounrtyCodeBean;
    /**
     * Set by the phone and code text watchers; together they decide whether Next is enabled and
     * whether its click submits.
     */
    private boolean mIsPhoneEnable;
    private boolean mIsVerifyEnable;

    private Timer mTimer;
    /**
     * Seconds left before another code may be requested; any value above zero means a countdown is
     * running and the send button stays disabled.
     */
    private int mDownTime;

    private long mAccountId;

    private Controller mController;
    /**
     * Kept so that a new code check cancels the previous request before a new one is registered.
     */
    private Controller mLastCheckVerifyCodeController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal_new_mobile);

        // Falls back to 0 when the extra is missing.
        mAccountId = getIntent().getLongExtra("accountId", 0L);

        initTitleBar();
        initView();
        setListener();
        // Runs after the views and listeners exist; with an empty phone field this shows the send
        // button disabled and grey.
        setVerifyButton();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        mSMSUtils = new SMSUtils();
        mSMSUtils.register(getContext());
        // Until this callback delivers a result, mCounrtyCodeBean stays null and
        // phoneNumberValidation asks the user to choose a country.
        initCounrtyCodeInfo();
    }

    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.account_statement));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mNextButton = findViewById(R.id.bind_button);
        mSendVerifyButton = findViewById(R.id.verify_button);

        mPhoneEditText = findViewById(R.id.phone_edit);
        mVerifyEditText = findViewById(R.id.verify_edit);
        mCancleMobileView = findViewById(R.id.input_cancle_mobile);
        mCounrtyTextView = findViewById(R.id.counrty_tv);
        mCodeTextView = findViewById(R.id.code_tv);
        setRegisterButtonEnabled();
    }

    private void initCounrtyCodeInfo() {
        CounrtyCodeController.getInstance().getCounrtyCodeInfoByLanguage(getLoginAccount(), new Listener<CounrtyCodeInfoBean>() {
            @Override
            public void onNext(Controller controller, CounrtyCodeInfoBean result) {
                mCounrtyCodeBean = result;
                mCounrtyTextView.setText(mCounrtyCodeBean.getNameByLanguage(getLoginAccount()));
                mCodeTextView.setText(mCounrtyCodeBean.countryCode);
            }
        });
    }

    /**
     * Outside a countdown, the button is enabled only when the phone field has text left after
     * spaces are removed. During a countdown it stays disabled and shows the remaining seconds,
     * for example "42 S".
     */
    private void setVerifyButton() {
        if (mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            // Removing every space means formatted input such as "138 0000 0000" is judged as
            // "13800000000".
            String phone = mPhoneEditText.getText().toString().trim().replaceAll(" ", "");
            if (TextUtils.isEmpty(phone)) {
                mSendVerifyButton.setEnabled(false);
                mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
                mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
            } else {
                mSendVerifyButton.setEnabled(true);
                mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg);
            }
        } else {
            mSendVerifyButton.setEnabled(false);
            mSendVerifyButton.setText(mDownTime + " S");
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
        }
    }

    /**
     * Only the visual state changes here; the click handler checks the same two flags again before
     * submitting.
     */
    private void setRegisterButtonEnabled() {
        if (mIsPhoneEnable && mIsVerifyEnable) {
            mNextButton.setEnabled(true);
            mNextButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mNextButton.setEnabled(false);
            mNextButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    private void setListener() {
        findViewById(R.id.counrty_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceCountryCodeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_COUNRTY_CODE);
            }
        });
        mCancleMobileView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPhoneEditText.setText("");
            }
        });
        mSendVerifyButton.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                sendVerifyCode();
            }
        });
        mNextButton.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Guards against clicks reaching the listener while the flags are false.
                if (mIsPhoneEnable && mIsVerifyEnable) {
                    checkVerifyCode();
                }
            }
        });

        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables Next, even text that is not digits; the format is
                // checked only when Next is clicked.
                mIsVerifyEnable = !TextUtils.isEmpty(s);
                setRegisterButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPhoneEditText.addTextChangedListener(new EditTextWatcher(mPhoneEditText));
    }

    private void checkVerifyCode() {

        String username = mPhoneEditText.getText().toString().trim().replaceAll(" ", "");
        String verifyCode = mVerifyEditText.getText().toString().trim();

        // On failure phoneNumberValidation shows its own toast, so nothing more is shown here.
        if (phoneNumberValidation(username)) {
            // The code must be exactly four digits: "1234" passes, while "12345" or "12a4" shows
            // the invalid-code toast.
            if (ValidationUtils.isNumber(verifyCode) && ValidationUtils.length(verifyCode, 4, 4)) {
                checkSmsCode(verifyCode, username);
            } else {
                showToast(PetStringUtil.getString(R.string.pet_text_735));
            }
        }

    }

    /**
     * Any earlier check is cancelled first, so only the latest request can open the appeal screen.
     * The country code goes out with "+" stripped, so "+86" becomes "86". A modal progress dialog
     * covers the request. On success the appeal screen opens with the number and this screen
     * closes; on error the dialog closes and the server detail is shown.
     */
    private void checkSmsCode(String verifyCode, final String phoneNumber) {
        cancelController(mLastCheckVerifyCodeController);
        registController(mLastCheckVerifyCodeController = BusinessControllers.getInstance().checkVerifyCode(getLoginAccount(), mCounrtyCodeBean.countryCode.replace("+", ""), phoneNumber, 9, verifyCode, mAccountId, new Listener<Boolean>() {

            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
            }

            @Override
            public void onNext(Controller controller, Boolean result) {
                getDialogModule().dismissDialog();
                AccountAppealActivity.launch(getActivity(), phoneNumber);
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
            }

        }));
    }

    /**
     * Nothing is sent when the number fails validation, and any earlier code request is cancelled
     * before the new one is registered.
     */
    private void sendVerifyCode() {
        String phone = mPhoneEditText.getText().toString().trim().replaceAll(" ", "");

        if (phoneNumberValidation(phone)) {

            cancelController(mController);
            registController(mController = BusinessControllers.getInstance().getVerifyCode(getLoginAccount(), mCounrtyCodeBean.getCountryCode(), phone, 9, mAccountId, new Listener<GetVerifyCodeBean>() {
                @Override
                public void onStart(Controller controller) {
                    // The countdown starts when the request starts, not when the reply arrives, so
                    // the button locks right away.
                    mDownTime = 60;
                    sendVerifyCodeButtonCountDown();
                    setVerifyButton();
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    // An HttpException with any code other than 4106 sets mDownTime to 0. The next
                    // tick lowers it to -1, restores the send button and stops the timer. Other
                    // errors, and code 4106, let the countdown run on.
                    if ((e instanceof HttpException) && (4106 != e.getCode())) {
                        mDownTime = 0;
                    }
                    if (e instanceof HttpException) {
                        showToast(e.getDetail());
                    } else {
                        showToast(PetStringUtil.getString(R.string.pet_text_961));
                    }
                }

                @Override
                public void onNext(Controller controller, GetVerifyCodeBean result) {
                    // sendPhone is a comma-separated list, for example "a,b" gives two sender
                    // numbers to listen for; when it is empty, no SMS listening starts.
                    if (!TextUtils.isEmpty(result.sendPhone)) {
                        String[] sendPhones = result.sendPhone.split(",");
                        List<String> phones = Arrays.asList(sendPhones);
                        mSMSUtils.startListen(phones, mOnSmsChangeListener);
                    }

                    showToast(PetStringUtil.getString(R.string.pet_text_863));

                }
            }));
        }
    }

    /**
     * Any running timer is cancelled first, so only one countdown ever ticks.
     */
    private void sendVerifyCodeButtonCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The runnable is posted to the UI thread, so the timer may have been
                        // cancelled and nulled before it runs; the check stops a stale tick from
                        // changing mDownTime.
                        if (mTimer != null) {
                            mDownTime--;
                            // Reaching zero or below hands the button back to setVerifyButton,
                            // which re-enables it only if the phone field is non-empty.
                            if (mDownTime <= 0) {
                                setVerifyButton();
                                mTimer.cancel();
                                mTimer = null;
                            } else {
                                mSendVerifyButton.setText(mDownTime + " S");
                            }
                        }

                    }
                });
            }
        };
        // The first tick comes after 100 ms, so the display drops from 60 to 59 almost at once,
        // then ticks once a second.
        mTimer.schedule(timerTask, 100, 1000);
    }

    private SMSUtils.OnSmsChangeListener mOnSmsChangeListener = new SMSUtils.OnSmsChangeListener() {

        @Override
        public void onSmsBody(String smsBody) {
            // Auto-fill happens only while the code field is empty, so text the user typed is
            // never overwritten. The SMS must contain the app name at an index above 0, which
            // means a body that starts with the app name is ignored.
            if (TextUtils.isEmpty(mVerifyEditText.getText().toString()) && !TextUtils.isEmpty(smsBody) && smsBody.indexOf(PetStringUtil.getString(R.string.app_name)) > 0) {
                String verifyCode = getNumber(smsBody);
                if (!TextUtils.isEmpty(verifyCode)) {
                    mVerifyEditText.setText(verifyCode);
                }
            }
        }
    };

    /**
     * 验证手机格式
     */
    private boolean phoneNumberValidation(String phoneNumber) {
        // Until a country is known (the default arrives just after the screen opens) the number
        // can't be checked or sent, so the user is asked to choose one.
        if (mCounrtyCodeBean == null) {
            // Returns false before any format check, so checkVerifyCode and sendVerifyCode stop
            // without touching mCounrtyCodeBean.
            showToast(PetStringUtil.getString(R.string.users_choose_country));
            return false;
        }
        // For "+86" the number must be 11 characters long and pass the China check; every other
        // country uses the overseas check. Both failures show the same toast.
        if (getCurrentCodeIsCN()) {
            if (phoneNumber.length() != 11 || !ValidationUtils.isChinaMobileNumberValidation(phoneNumber)) {
                showToast(PetStringUtil.getString(R.string.pet_text_526));
                return false;
            }
        } else {
            if (!PhoneNumberUtils.isOverseasMobileNumberValidation(phoneNumber)) {
                showToast(PetStringUtil.getString(R.string.pet_text_526));
                return false;
            }
        }

        return true;
    }

    private void showToast(CharSequence text) {
        ToastUtils.show(getContext(), text);
    }

    /**
     * Returns the first run of 4 to 6 digits, or null when there is none. "code 123456 ok" gives
     * "123456", and "12345678" gives "123456" because the match takes at most six digits.
     */
    private String getNumber(String str) {
        try {
            Pattern pattern = Pattern.compile("\\d{4,6}");
            Matcher m = pattern.matcher(str);
            if (m.find()) {
                return m.group();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean getCurrentCodeIsCN() {
        // The match is an exact string compare with "+86".
        return mCounrtyCodeBean != null && mCounrtyCodeBean.countryCode.equals("+86");
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHOICE_COUNRTY_CODE:
                if (resultCode == RESULT_OK) {
                    // The picked country comes back under the "result" extra; a null bean leaves
                    // the current country and labels unchanged.
                    CounrtyCodeInfoBean bean = (CounrtyCodeInfoBean) data.getSerializableExtra("result");
                    if (bean != null) {
                        mCounrtyCodeBean = bean;
                        mCounrtyTextView.setText(mCounrtyCodeBean.getNameByLanguage(getLoginAccount()));
                        mCodeTextView.setText(mCounrtyCodeBean.countryCode);
                    }
                }
                break;
        }
    }

    /**
     * Tracks whether the phone field has text. It toggles the clear icon, refreshes the send
     * button only when no countdown runs, and then updates the Next button.
     */
    private class EditTextWatcher extends MobileTextWatcher {

        EditTextWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void phoneNumAfterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mCancleMobileView.setVisibility(View.GONE);
                mIsPhoneEnable = false;
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);
                mIsPhoneEnable = true;
            }
            // During a countdown the send button is left alone, so editing the number cannot
            // re-enable it early.
            if (mDownTime <= 0) {
                setVerifyButton();
            }
            setRegisterButtonEnabled();
        }
    }
}
