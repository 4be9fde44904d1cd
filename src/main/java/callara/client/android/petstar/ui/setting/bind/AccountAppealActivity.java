/*
 * A screen for appealing a phone-number rebind: it collects the old number, password, real name,
 * registration date and places, a country code and up to three photos, and sends them through
 * UserController.appealUpdateBindPhone. Field values are checked one by one in next(), and the
 * first failure shows a toast and stops the submit. Image picking is asynchronous, so
 * mChooseImageState records which of the three photo slots is active before the picker or preview
 * opens, and the picker and preview callbacks read it to update that slot. The chosen date, photo
 * URIs, country and slot state are saved in onSaveInstanceState and read back in initArguments.
 * The default country is loaded later, in onSafePostCreate.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CounrtyCodeInfoBean;
import callara.client.android.library.controller.CounrtyCodeController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.ChoiceCountryCodeActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.PhoneNumberUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.LinkedList;

/**
 * Uses the base activity's hooks: onSafeCreate, onSafePostCreate and onSafeActivityResult for the
 * lifecycle, getPickerModule with onPickerImage for photos, getDialogModule for progress, and
 * registController/cancelController for requests.
 */
public class AccountAppealActivity extends PetstarActivity {

    /**
     * Intent extra key written by launch and read in initArguments, but only on a fresh start;
     * after a restore the value comes from the saved bundle instead.
     */
    private static final String NEW_MOBILE = "newMobile";
    /** 选择国家代码. */
    private static final int REQUEST_CODE_CHOICE_COUNRTY_CODE = 0x2001;
    /** 预览图片. */
    private static final int REQUEST_CODE_EDIT_IMAGES = 0x4001;
    /**
     * The three CHOOSE_ values tag a photo slot; they are kept in mChooseImageState and are
     * separate from the request codes passed to other activities.
     */
    private static final int CHOOSE_IDENTITY_IMAGES = 0x1001;
    private static final int CHOOSE_SHARE_IMAGES = 0x1002;
    private static final int CHOOSE_MALL_IMAGES = 0x1003;

    /**
     * Stays null until the default lookup returns or the user picks a country; its countryCode
     * (for example "+86") decides how the phone number is checked and is sent without the plus
     * sign.
     */
    private CounrtyCodeInfoBean mCounrtyCodeBean;

    private EditText mOldMobile;
    private EditText mLoginPwd;
    private EditText mUserName;

    private FrescoImageView mIdentityIv;
    private FrescoImageView mShareIv;
    private FrescoImageView mMalIv;

    private FixedTextView mCountryTv;
    private FixedTextView mRegisterTimeTv;

    private EditText mRegisterPlaceEt;
    private EditText mRegularLoginPlaceEt;
    /**
     * Year, month and day of the picked registration date; all three at zero means no date has
     * been picked yet.
     */
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;
    /**
     * Pixel edge length used for every thumbnail, computed from 48dp in onSafeCreate and
     * overwritten from saved state on restore.
     */
    private int mImageSize;
    /**
     * A null URI means the slot is empty and shows the add placeholder; tapping an empty slot
     * opens the picker, while tapping a filled one opens the preview.
     */
    private Uri mIdentityImageUri;
    private Uri mShareImageUri;
    private Uri mMalImageUri;
    /**
     * Registration date as "year-month-day" without zero padding; it must be non-empty before
     * next() will submit.
     */
    private String mRegTime;
    private String mNewMobile;
    /**
     * Which photo slot the pending picker or preview result belongs to; 0 until a slot is tapped,
     * and 0 matches no slot.
     */
    private int mChooseImageState;
    /**
     * Rebuilt on each next() in identity, share, mall order, skipping empty slots, so a list
     * position does not map to a fixed slot; with only identity and mall set, mall is at index 1.
     */
    private LinkedList<Uri> mImageUris = new LinkedList<Uri>();
    private ImageView mCancleView;
    /**
     * Right margins of the password field: 10dp when the clear button is hidden and 30dp when it
     * shows, which leaves room for the button.
     */
    private int mDefaultMargin;
    private int mVisibleMargin;

    /**
     * A null activity is ignored and nothing is started.
     */
    public static void launch(Activity activity, String newMobile) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AccountAppealActivity.class).putExtra(NEW_MOBILE, newMobile));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // Sizes are computed before initArguments so that a restored mImageSize can replace them.
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);
        mImageSize = ScreenUtils.dp2px(getContext(), 48);
        mDefaultMargin = ScreenUtils.dp2px(getContext(), 10);
        mVisibleMargin = ScreenUtils.dp2px(getContext(), 30);
        // findViews must run before initArguments, because restoring state refreshes the date text
        // and thumbnails through these views.
        findViews();
        initArguments(savedInstanceState);
        initTitleBar();
        initView();
        setListener();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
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

    private void findViews() {
        mOldMobile = (EditText) findViewById(R.id.appeal_old_mobile);
        mLoginPwd = (EditText) findViewById(R.id.appeal_login_pwd);
        mUserName = (EditText) findViewById(R.id.appeal_name);
        mIdentityIv = (FrescoImageView) findViewById(R.id.identity_imageview);
        mShareIv = (FrescoImageView) findViewById(R.id.share_imageview);
        mMalIv = (FrescoImageView) findViewById(R.id.petmal_imageview);

        mCountryTv = (FixedTextView) findViewById(R.id.appeal_country);
        mRegisterTimeTv = (FixedTextView) findViewById(R.id.appeal_register_time);

        mRegisterPlaceEt = (EditText) findViewById(R.id.appeal_register_place);
        mRegularLoginPlaceEt = (EditText) findViewById(R.id.appeal_regular);
        mCancleView = (ImageView) findViewById(R.id.input_cancle);

    }

    private void initView() {
        // Each hint is built from the please_choose format string with the field's own label
        // filled in.
        mRegisterTimeTv.setHint(String.format(PetStringUtil.getString(R.string.please_choose),
                PetStringUtil.getString(R.string.register_time)));
        mRegisterPlaceEt.setHint(String.format(PetStringUtil.getString(R.string.please_choose),
                PetStringUtil.getString(R.string.register_place)));
        mRegularLoginPlaceEt.setHint(String.format(PetStringUtil.getString(R.string.please_choose),
                PetStringUtil.getString(R.string.regular_login_place)));

        // Every slot starts with the add placeholder drawable at the thumbnail size.
        mIdentityIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
        mShareIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
        mMalIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
    }

    private void setListener() {
        // All clickable rows, the photos and the clear button share one listener that switches on
        // the view id.
        findViewById(R.id.appeal_country_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.appeal_regular_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.bind_button).setOnClickListener(mOnClickListener);

        findViewById(R.id.appeal_register_time_layout).setOnClickListener(mOnClickListener);

        mIdentityIv.setOnClickListener(mOnClickListener);
        mShareIv.setOnClickListener(mOnClickListener);
        mMalIv.setOnClickListener(mOnClickListener);

        mCancleView.setOnClickListener(mOnClickListener);

        ((CheckBox) findViewById(R.id.change_pwd_show_mode))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Switches between visible and masked password input; after the input type
                        // changes, the selection is set to the text length so the cursor stays at
                        // the end.
                        if (isChecked) {
                            mLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            mLoginPwd.setSelection(mLoginPwd.getText().toString().length());
                        } else {
                            mLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            mLoginPwd.setSelection(mLoginPwd.getText().toString().length());
                        }
                    }
                });

        mLoginPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the clear button shows only when the trimmed text is non-empty, so a
                // spaces-only password keeps it hidden here; the text watcher does not trim and
                // would show it.
                if (hasFocus) {
                    if (!TextUtils.isEmpty(mLoginPwd.getText().toString().trim())) {
                        setCancleViewVisible(View.VISIBLE);
                    }
                } else {
                    setCancleViewVisible(View.GONE);
                }
            }
        });

        mLoginPwd.addTextChangedListener(new PasswordEditTextWatcher());
    }

    /**
     * GONE and VISIBLE each set their own margin; any other value, such as INVISIBLE, keeps the
     * current margins but still applies the visibility.
     */
    private void setCancleViewVisible(int visibility) {
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mLoginPwd.getLayoutParams();
        if (visibility == View.GONE) {
            mLayoutParams.setMargins(0, 0, mDefaultMargin, 0);
        } else if (visibility == View.VISIBLE) {
            mLayoutParams.setMargins(0, 0, mVisibleMargin, 0);
        }
        mLoginPwd.setLayoutParams(mLayoutParams);
        mCancleView.setVisibility(visibility);
    }

    /**
     * Keeps the clear button in step with the password text and removes characters that
     * AndroidUtils.isChinese flags.
     */
    private class PasswordEditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // An empty field hides the clear button, which also happens after the cancel button
            // sets the text to "".
            if (TextUtils.isEmpty(s)) {
                setCancleViewVisible(View.GONE);
            } else {
                setCancleViewVisible(View.VISIBLE);
            }

            // 去掉输入中的中文字符
            StringBuilder sb = new StringBuilder();
            boolean isChinese = false;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (AndroidUtils.isChinese(c)) {
                    isChinese = true;
                } else {
                    sb.append(c);
                }
            }
            // setText runs this watcher again, but the second pass finds no flagged characters and
            // stops there; for example "ab中c" becomes "abc" with the cursor at 3.
            if (isChinese) {
                mLoginPwd.setText(sb.toString());
                mLoginPwd.setSelection(sb.toString().length());
            }
        }
    }

    /**
     * Dispatch for every registered view; ids without a case are ignored.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View view) {
            switch (view.getId()) {
            case R.id.appeal_country_layout:
                ChoiceCountryCodeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_COUNRTY_CODE);
                break;
            case R.id.input_cancle:
                // Clearing the field fires the text watcher, which hides this button.
                mLoginPwd.setText("");
                break;
            case R.id.appeal_register_time_layout:
                showChoiceDayWindow();
                break;
            case R.id.identity_imageview:
                chooseImageView(CHOOSE_IDENTITY_IMAGES);
                break;
            case R.id.share_imageview:
                chooseImageView(CHOOSE_SHARE_IMAGES);
                break;
            case R.id.petmal_imageview:
                chooseImageView(CHOOSE_MALL_IMAGES);
                break;
            case R.id.bind_button:
                next();
                break;
            }
        }
    };

    private void chooseImageView(int chooseState) {
        // The slot is stored before anything opens, because the result comes back later through
        // onPickerImage or onSafeActivityResult, and those read only this field.
        mChooseImageState = chooseState;
        if (mChooseImageState == CHOOSE_IDENTITY_IMAGES) {
            if (mIdentityImageUri == null) {
                showChoiceImagesActionMenu();
            } else {
                // A filled slot opens the preview in edit mode with its single URI at index 0; the
                // preview returns under REQUEST_CODE_EDIT_IMAGES.
                String[] uris = new String[] {
                        mIdentityImageUri.toString()
                };

                ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, 0);
            }
        } else if (mChooseImageState == CHOOSE_SHARE_IMAGES) {
            if (mShareImageUri == null) {
                showChoiceImagesActionMenu();
            } else {
                String[] uris = new String[] {
                        mShareImageUri.toString()
                };

                ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, 0);
            }
        } else if (mChooseImageState == CHOOSE_MALL_IMAGES) {
            if (mMalImageUri == null) {
                showChoiceImagesActionMenu();
            } else {
                String[] uris = new String[] {
                        mMalImageUri.toString()
                };

                ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, 0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mNewMobile is saved as well, so a restore does not depend on the launch intent; the
        // country bean is written only when one is set.
        outState.putString("mNewMobile", mNewMobile);
        outState.putString("mRegTime", mRegTime);
        outState.putInt("mImageSize", mImageSize);
        outState.putInt("mChooseImageState", mChooseImageState);
        outState.putInt("mCurrentYear", mCurrentYear);
        outState.putInt("mCurrentMonth", mCurrentMonth);
        outState.putInt("mCurrentDay", mCurrentDay);
        outState.putParcelable("mIdentityImageUri", mIdentityImageUri);
        outState.putParcelable("mShareImageUri", mShareImageUri);
        outState.putParcelable("mMalImageUri", mMalImageUri);
        if (mCounrtyCodeBean != null) {
            outState.putSerializable("mCounrtyCodeBean", mCounrtyCodeBean);
        }
    }

    private void initArguments(Bundle savedInstanceState) {
        // Any missing int key falls back to 0, which reads as "no date" or "no slot"; the refresh
        // calls then redraw the date text and any non-null thumbnails.
        if (savedInstanceState != null) {
            mImageSize = savedInstanceState.getInt("mImageSize", 0);
            mChooseImageState = savedInstanceState.getInt("mChooseImageState", 0);
            mCurrentYear = savedInstanceState.getInt("mCurrentYear", 0);
            mCurrentMonth = savedInstanceState.getInt("mCurrentMonth", 0);
            mCurrentDay = savedInstanceState.getInt("mCurrentDay", 0);
            mNewMobile = savedInstanceState.getString("mNewMobile");
            mRegTime = savedInstanceState.getString("mRegTime");

            mIdentityImageUri = savedInstanceState.getParcelable("mIdentityImageUri");
            mShareImageUri = savedInstanceState.getParcelable("mShareImageUri");
            mMalImageUri = savedInstanceState.getParcelable("mMalImageUri");
            mCounrtyCodeBean = (CounrtyCodeInfoBean) savedInstanceState.getSerializable("mCounrtyCodeBean");
            refreshRegisterTime();
            refreshImageView();
        } else {
            mNewMobile = getIntent().getStringExtra(NEW_MOBILE);
        }
    }

    private void showChoiceImagesActionMenu() {
        // Button index 0 opens the camera and index 1 opens the picker; either result arrives in
        // onPickerImage, and dismissing the sheet does nothing.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36),
                        PetStringUtil.getString(R.string.pet_text_614))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            getPickerModule().launchSystemCameraToPictureForResult();
                        } else if (index == 1) {
                            getPickerModule().launchPickerForResult();
                        }
                    }
                }).show();
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        // A null URI leaves every slot unchanged, and so does a slot state that matches none of
        // the three constants.
        if (photoUri != null) {
            if (mChooseImageState == CHOOSE_IDENTITY_IMAGES) {
                setIdentityImgView(photoUri);
            } else if (mChooseImageState == CHOOSE_SHARE_IMAGES) {
                setShareImgView(photoUri);
            } else if (mChooseImageState == CHOOSE_MALL_IMAGES) {
                setMallImgView(photoUri);
            }
        }
    }

    /**
     * Each setter stores the URI, so later taps open the preview and next() includes the photo,
     * and then draws it at the thumbnail size.
     */
    private void setIdentityImgView(Uri imageUri) {
        mIdentityImageUri = imageUri;
        mIdentityIv.setImageURI(mIdentityImageUri, mImageSize, mImageSize);
    }

    private void setShareImgView(Uri imageUri) {
        mShareImageUri = imageUri;
        mShareIv.setImageURI(mShareImageUri, mImageSize, mImageSize);
    }

    private void setMallImgView(Uri imageUri) {
        mMalImageUri = imageUri;
        mMalIv.setImageURI(mMalImageUri, mImageSize, mImageSize);
    }

    private void showChoiceDayWindow() {
        // The keyboard is hidden before the date popup is shown over the root layout.
        KeyBoardUtils.hideSoftInput(getActivity());
        ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity(),
                PetStringUtil.getString(R.string.pet_text_873));
        choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {

            @Override
            public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                mCurrentYear = year;
                mCurrentMonth = month;
                mCurrentDay = day;
                // For example 2019, 5, 3 gives "2019-5-3".
                mRegTime = mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay;
                refreshRegisterTime();
            }
        });

        // With no date picked yet, the popup opens on today's date taken from the system clock;
        // otherwise it opens on the stored date.
        if (mCurrentYear == 0 && mCurrentMonth == 0 && mCurrentDay == 0) {
            long time = System.currentTimeMillis();
            choiceDayWindow.show(findViewById(R.id.root_layout), TimeUtils.getYear(time), TimeUtils.getMonth(time), TimeUtils.getDay(time));
        } else {
            choiceDayWindow.show(findViewById(R.id.root_layout), mCurrentYear, mCurrentMonth, mCurrentDay);
        }
    }

    private void refreshRegisterTime() {
        // The label shows only year and month through the year_month_format string, while the day
        // is kept only in mRegTime; if the year or month is 0 the label is left as it is.
        if (mCurrentYear != 0 && mCurrentMonth != 0) {
            mRegisterTimeTv.setText(String.format(PetStringUtil.getString(R.string.year_month_format),
                    mCurrentYear, mCurrentMonth));
        }
    }

    private void refreshImageView() {
        // Only slots with a stored URI are redrawn; empty ones keep whatever image they already
        // show.
        if (mIdentityImageUri != null) {
            mIdentityIv.setImageURI(mIdentityImageUri, mImageSize, mImageSize);
        }

        if (mShareImageUri != null) {
            mShareIv.setImageURI(mShareImageUri, mImageSize, mImageSize);
        }

        if (mMalImageUri != null) {
            mMalIv.setImageURI(mMalImageUri, mImageSize, mImageSize);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The default country lookup starts here, after creation, so a bean restored in
        // onSafeCreate is already set when the callback checks it.
        initCounrtyCodeInfo();
    }

    /**
     * Loads a default country for the login account's language; a country already chosen or
     * restored from saved state is kept. With none set, a null result leaves the country text
     * unchanged, and the CN check then fails.
     */
    private void initCounrtyCodeInfo() {
        CounrtyCodeController.getInstance().getCounrtyCodeInfoByLanguage(getLoginAccount(),
                new Listener<CounrtyCodeInfoBean>() {

                    @Override
                    public void onNext(Controller controller, CounrtyCodeInfoBean result) {
                        // A bean that is already set, whether restored or picked, is kept and the
                        // looked-up result is dropped.
                        if (mCounrtyCodeBean == null) {
                            mCounrtyCodeBean = result;
                        }
                        if (mCounrtyCodeBean != null) {
                            // The country label reads as the localized name, a space, and the code
                            // with its plus sign.
                            mCountryTv.setText(mCounrtyCodeBean.getNameByLanguage(getLoginAccount()) + " " + mCounrtyCodeBean.countryCode);
                        }
                    }
                });
    }

    /**
     * The most recent submit request; a new submit cancels it before starting another.
     */
    private Controller mController;

    private void next() {
        // Field values are read without trimming, so a spaces-only name or place counts as filled.
        String mobile = mOldMobile.getText().toString();
        String pwd = mLoginPwd.getText().toString();
        String name = mUserName.getText().toString();
        String mRegisterLocation = mRegisterPlaceEt.getText().toString();
        String mRegularLocation = mRegularLoginPlaceEt.getText().toString();

        // The checks run in this order: empty mobile, invalid mobile, empty password, invalid
        // password. The first failure shows its own toast and returns.
        if (ValidationUtils.isEmpty(mobile)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_201));
            return;
        }

        if (!phoneNumberValidation(mobile)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_526));
            return;
        }

        if (ValidationUtils.isEmpty(pwd)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_124));
            return;
        }

        if (!ValidationUtils.isPassword(pwd)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_441));
            return;
        }
        // The photo list is rebuilt from scratch so it never keeps entries from an earlier attempt
        // or from a slot that has since been reset.
        mImageUris.clear();
        if (mIdentityImageUri != null) {
            mImageUris.add(mIdentityImageUri);
        }
        if (mShareImageUri != null) {
            mImageUris.add(mShareImageUri);
        }
        if (mMalImageUri != null) {
            mImageUris.add(mMalImageUri);
        }

        // Name, date, both places, a country and the identity photo are required, while the share
        // and mall photos are optional; any missing field shows one shared toast.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mRegTime) && !TextUtils.isEmpty(mRegisterLocation)
                && !TextUtils.isEmpty(mRegularLocation) && mCounrtyCodeBean != null && mIdentityImageUri != null) {

            // The plus sign is stripped from the code, so "+86" is sent as "86"; the same password
            // value fills both the password and new-password arguments.
            submitInfo(mCounrtyCodeBean.countryCode.replace("+", ""), mobile, mNewMobile, pwd, pwd, name, mRegisterLocation,
                    mRegularLocation, mRegTime, mImageUris);
        } else {
            showToast(PetStringUtil.getString(R.string.infomation_not_all_fill_in));
        }
    }

    private boolean phoneNumberValidation(String phoneNumber) {
        // With the CN code, a number passes only if it has exactly 11 characters and passes the
        // China mobile check; any other country, or no country at all, uses the overseas check.
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        if (getCurrentCodeIsCN()) {
            if (phoneNumber.length() == 11 && ValidationUtils.isChinaMobileNumberValidation(phoneNumber)) {
                return true;
            } else {
                return false;
            }
        } else {
            if (PhoneNumberUtils.isOverseasMobileNumberValidation(phoneNumber)) {
                return true;
            } else {
                return false;
            }
        }
    }

    private void showToast(CharSequence text) {
        ToastUtils.show(getContext(), text);
    }

    private boolean getCurrentCodeIsCN() {
        // With no country chosen, the check is false, so the number goes through overseas
        // validation.
        return mCounrtyCodeBean != null ? mCounrtyCodeBean.countryCode.equals("+86") : false;
    }

    private void submitInfo(String countryCode, String oldMobile, String newMobile, String password, String newPassword, String realName,
            String regAddress, String commonAddress, String regTime, LinkedList<Uri> imageUris) {
        // Any earlier in-flight submit is cancelled before a new one is registered.
        cancelController(mController);
        registController(mController = UserController.getInstance().appealUpdateBindPhone(getLoginAccount(), countryCode, oldMobile, newMobile, password, newPassword,
                realName, regAddress, commonAddress, regTime, imageUris,
                new Listener<Boolean>() {

                    @Override
                    public void onStart(Controller controller) {
                        // A progress dialog appears when the request starts; both the success and
                        // error callbacks dismiss it.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
                    }

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        getDialogModule().dismissDialog();
                        // Success opens the result screen but does not finish this activity, so
                        // going back returns to the filled form.
                        AccountAppealResultActivity.launch(getActivity());
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        // On failure the error detail is shown in a toast and the form stays as it
                        // is, ready for another attempt.
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
    }

    /**
     * Each reset clears the URI and redraws the placeholder, so the slot counts as empty for
     * next() and the next tap opens the picker.
     */
    private void setIdentityImgDefaul() {
        mIdentityImageUri = null;
        mIdentityIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
    }

    private void setShareImgDefaul() {
        mShareImageUri = null;
        mShareIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
    }

    private void setMallImgDefaul() {
        mMalImageUri = null;
        mMalIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A country result only replaces the bean and label when it has a bean under "result"; a
        // cancel keeps the current country.
        if (requestCode == REQUEST_CODE_CHOICE_COUNRTY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                CounrtyCodeInfoBean bean = (CounrtyCodeInfoBean) data.getSerializableExtra("result");
                if (bean != null) {
                    mCounrtyCodeBean = bean;
                    mCountryTv.setText(mCounrtyCodeBean.getNameByLanguage(getLoginAccount()) + " " + mCounrtyCodeBean.countryCode);
                }
            }
        } else if (requestCode == REQUEST_CODE_EDIT_IMAGES) {
            // Only an empty or missing URI array resets the slot; a non-empty array leaves it
            // unchanged.
            if (resultCode == Activity.RESULT_OK) {
                String[] uris = data.getStringArrayExtra("uris");
                // 图片在预览中被删除时恢复默认图
                if (uris == null || uris.length == 0) {
                    if (mChooseImageState == CHOOSE_IDENTITY_IMAGES) {
                        setIdentityImgDefaul();
                    } else if (mChooseImageState == CHOOSE_SHARE_IMAGES) {
                        setShareImgDefaul();
                    } else if (mChooseImageState == CHOOSE_MALL_IMAGES) {
                        setMallImgDefaul();
                    }
                }
            }
        }
    }
}
