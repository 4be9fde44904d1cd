/*
 * Shows another user's profile and lets the logged-in user follow or unfollow them, mark them for
 * special attention, block them, edit a private note, report them or open their QR code. A single
 * UserInfoBean, taken from the launching intent or from saved state, is the shared state. bindData
 * renders it, and every switch or button handler updates it after its UserController request
 * replies. Those requests share one controller slot, so starting one cancels the one before. On
 * back or title-bar back the bean is handed to the caller with RESULT_DEFAULT, so the caller sees
 * the changed follow, block, special and note values.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.controller.OccupationController;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.CountryModel;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.EditAffectiveActivity;
import callara.client.android.petstar.ui.person.me.EditHoroscopeActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ScreenUtils;

public class UserInfoSettingActivity extends PetstarActivity {

    /**
     * Result code this screen sets when it closes, and also the only result code
     * onSafeActivityResult accepts from the note editor; its value 1 equals
     * Activity.RESULT_FIRST_USER.
     */
    public static final int RESULT_DEFAULT = 1;


    public static final int REQUEST_EDIT_NOTE= 0;


    /**
     * Holds the follow, unfollow, special-attention and block requests. Each handler calls
     * cancelController on it before assigning a new request, so only the latest of these requests
     * is tracked at a time.
     */
    private Controller mController;
    private Controller mReportController;
    private SwitchButton mSetBlackCheckBox;
    private SwitchButton mSpecialAttentionCheckBox;
    private TextView mUserNoteText;

    /**
     * Working copy of the viewed user's data. Handlers change it in place, and setResultData
     * returns it to the caller, so it must match what the switches and labels show.
     */
    private UserInfoBean mUserInfoBean;
    /**
     * Id of the viewed user, read from the "userId" extra. A fresh launch needs it above zero, and
     * the report screen receives it.
     */
    private long mUserId;


    /**
     * 用户认证信息
     */
    public View authenticationLayout;

    /**
     * 年龄
     */
    public View ageLayout;

    /**
     * 情感状态
     */
    public View affectiveLayout;

    /**
     * 星座
     */
    public View horoscopeLayout;

    /**
     * 所在地
     */
    public View cityLayout;

    /**
     * 所在区域
     */
    public View generalLocationLayout;

    /**
     * 职业
     */
    public View occupationLayout;

    /**
     * 兴趣
     */
    public View interestLayout;

    /**
     * 喜欢的宠物
     */
    public View likePetsLayout;

    /**
     * 用户有养宠史
     */
    public View feedPetYearLayout;


    /**
     * 是否有更多信息
     */
    public boolean hasMoreInfo =  false;

    /**
     * Block switch handler. It reads the switch state instead of the isChecked argument. Turning
     * the switch on only opens a confirmation through addBlack. Turning it off unblocks at once
     * with no confirmation. The third statistics argument separates the on (1) and off (2)
     * branches.
     */
    private CompoundButton.OnCheckedChangeListener mblackOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mSetBlackCheckBox.isChecked()) {
                addBlack();
                UmengStatistics.addStatisticEvent(37001001, 4, 1);
            } else {
                // Closes any dialog the dialog module is showing, such as the block confirmation,
                // before the unblock request starts.
                getDialogModule().dismissDialog();
                removeBlack();
                UmengStatistics.addStatisticEvent(37001001, 4, 2);
            }
        }
    };

    /**
     * Special-attention switch handler. Turning it on opens a confirmation dialog only when
     * InterceptUtils.interceptAvatar() returns false. Otherwise the switch and the bean's special
     * flag are reset to false at once. Turning it off sends specialDel with no confirmation.
     */
    private CompoundButton.OnCheckedChangeListener mSpecialAttentionOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mSpecialAttentionCheckBox.isChecked()) {
                if (!InterceptUtils.interceptAvatar()) {
                    showSpecialAttentionDialog();
                    UmengStatistics.addStatisticEvent(37001001, 3, 1);
                } else {
                    // Resets the switch to off, which keeps it matching the bean's special flag
                    // that is cleared on the next line.
                    mSpecialAttentionCheckBox.setChecked(false,false);
                    mUserInfoBean.user.setSpecial(false);
                }
            } else {
                getDialogModule().dismissDialog();
                UmengStatistics.addStatisticEvent(37001001, 3, 2);
                cancelController(mController);
                // Cancels any earlier request in the shared slot, then registers the removal. The
                // bean's special flag changes only in the reply. On failure the switch and the
                // flag are put back to true.
                registController(mController = UserController.getInstance().specialDel(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean object) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_557));
                        mUserInfoBean.user.setSpecial(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_654));
                        mSpecialAttentionCheckBox.setChecked(true,false);
                        mUserInfoBean.user.setSpecial(true);
                    }
                }));
            }
        }
    };

    /**
     * Opens the report screen for the viewed user, passing mUserId with the fixed argument 2.
     */
    private View.OnClickListener mReportViewClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            ReportActivity.launch(getActivity(), mUserId, 2);
            UmengStatistics.addStatisticEvent(37001001, 6);
        }
    };

    /**
     * Follow button handler. It checks the bean's current attention flag to choose between
     * delFriend and addFriend. The label changes only when refreshAttention runs in a reply, so
     * the text keeps its old value until the server answers.
     */
    private View.OnClickListener mAttentionViewClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (mUserInfoBean.isAttention()) {
                cancelController(mController);
                registController(mController = UserController.getInstance().delFriend(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>(){
                    @Override
                    public void onNext(Controller controller, Boolean object) {
                        mUserInfoBean.user.setAttention(false);
                        refreshAttention();
                        // After an unfollow succeeds, the special-attention switch is turned off.
                        mSpecialAttentionCheckBox.setChecked(false,false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mUserInfoBean.user.setAttention(true);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_616));
                        refreshAttention();
                    }
                }));
                UmengStatistics.addStatisticEvent(37001001, 5, 2);
            } else {
                // Following is blocked when InterceptUtils.interceptAvatar() returns true. In that
                // case no request is sent and no statistic is recorded.
                if (!InterceptUtils.interceptAvatar()) {
                    cancelController(mController);
                    registController(mController = UserController.getInstance().addFriend(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean object) {
                            mUserInfoBean.user.setAttention(true);
                            refreshAttention();
                            // After a follow succeeds, the block state is cleared on both the
                            // switch and the bean.
                            mSetBlackCheckBox.setChecked(false,false);
                            mUserInfoBean.setBlack(false);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            mUserInfoBean.user.setAttention(false);
                            // A follow failure shows the server's error detail, while an unfollow
                            // failure shows a fixed string.
                            ToastUtils.show(getContext(), error.getDetail());
                            refreshAttention();
                        }
                    }));
                    UmengStatistics.addStatisticEvent(37001001, 5, 1);
                }
            }
        }
    };

    /**
     * Opens the note editor. The new note comes back through onSafeActivityResult when the editor
     * returns RESULT_DEFAULT.
     */
    private OnNotFastClickListener mNoteListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            UserNoteSettingActivity.launch(UserInfoSettingActivity.this, mUserInfoBean.user.uid, mUserInfoBean.user);
            UmengStatistics.addStatisticEvent(37001001, 2);
        }
    };

    /**
     * Does nothing when activity is null. Starts this screen with request code 409 and the extras
     * "userId" and "user". The caller later gets back the updated bean under "user".
     */
    public static void launch(Activity activity,long userId,UserInfoBean user) {
        if(null != activity){
            Intent intent = new Intent(activity, UserInfoSettingActivity.class).putExtra("userId", userId).putExtra("user",user);
            activity.startActivityForResult(intent,409);
        }
    }

    /**
     * When restoring, the bean and id are read back from saved state without checks. On a fresh
     * start the screen finishes before setContentView if the id is missing or not positive (the
     * default -1 fails) or if the bean or its user is null. After that, setContentView and
     * initViews must run before setUI and bindData, because both use the views found there.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mUserInfoBean = (UserInfoBean) savedInstanceState.getSerializable("data");
            mUserId = savedInstanceState.getLong("userId");
        } else {
            mUserInfoBean = (UserInfoBean) getIntent().getSerializableExtra("user");
            mUserId = getIntent().getLongExtra("userId", -1);
            if (mUserId <= 0 || mUserInfoBean == null || mUserInfoBean.user == null) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_user_info_setting);
        initViews();
        setUI();
        bindData();
    }

    /**
     * Finds every view and attaches the handlers. Both setUI and bindData depend on this method
     * having run first.
     */
    private void initViews() {
        initTitleBar();

        View mUserNoteSettingView = findViewById(R.id.set_user_note);
        View mCancleAttentionView = findViewById(R.id.attention);
        View mReportView = findViewById(R.id.report);
        mUserNoteText = (TextView) findViewById(R.id.user_note);
        mSetBlackCheckBox = (SwitchButton) findViewById(R.id.set_black_contact_checkbox);
        mSpecialAttentionCheckBox = (SwitchButton) findViewById(R.id.special_checkbox);

        mUserNoteSettingView.setOnClickListener(mNoteListener);
        mReportView.setOnClickListener(mReportViewClickListener);
        mCancleAttentionView.setOnClickListener(mAttentionViewClickListener);
        mSpecialAttentionCheckBox.setOnCheckedChangeListener(mSpecialAttentionOnCheckedChangeListener);
        mSetBlackCheckBox.setOnCheckedChangeListener(mblackOnCheckedChangeListener);

        authenticationLayout = findViewById(R.id.authentication_layout);
        ageLayout = findViewById(R.id.age_layout);
        affectiveLayout = findViewById(R.id.affective_layout);
        occupationLayout = findViewById(R.id.occupation_layout);
        horoscopeLayout = findViewById(R.id.horoscope_layout);
        generalLocationLayout = findViewById(R.id.general_location_layout);
        interestLayout = findViewById(R.id.interest_layout);
        likePetsLayout = findViewById(R.id.like_pets_layout);
        feedPetYearLayout = findViewById(R.id.pet_feed_year_layout);
        moreLineView = findViewById(R.id.more_line);
        moreSpaceView = findViewById(R.id.more_space);
        cityLayout = findViewById(R.id.city_layout);

        authenticationView = (TextView) findViewById(R.id.authentication);
        // Caps the certification text at the screen width minus 120dp, converted with dp2px, so
        // that long text cannot grow past that width.
        authenticationView.setMaxWidth(ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dp2px(getActivity(), 120));
        petNum = (TextView) findViewById(R.id.pet_number);
        nickName = (TextView) findViewById(R.id.nickname);
        gender = (TextView) findViewById(R.id.gender);
        ageView = (TextView) findViewById(R.id.age);
        city = (TextView) findViewById(R.id.location);
        affectiveView = (TextView) findViewById(R.id.affective);
        occupationView = (TextView) findViewById(R.id.occupation);
        horoscopeView = (TextView) findViewById(R.id.horoscope);
        generalLocation = (TextView) findViewById(R.id.general_location);
        interest = (TextView) findViewById(R.id.interest);
        likePets = (TextView) findViewById(R.id.like_pets);
        feedPetYear = (TextView) findViewById(R.id.pet_feed_year);
        giftLayout = findViewById(R.id.gift_layout);
        userGiftCount = (TextView) findViewById(R.id.user_gift_count);
        // The nickname gets the same kind of cap, but it reserves 80dp instead of 120dp.
        nickName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(),80));
    }

    /**
     * 宠物号
     */
    public TextView petNum;

    /**
     * 用户昵称
     */
    public TextView nickName;

    /**
     * 性别
     */
    public TextView gender;

    /**
     * 年龄
     */
    public TextView ageView;

    /**
     * 用户认证信息
     */
    public TextView authenticationView;

    /**
     * 所在地
     */
    public TextView city;

    /**
     * 礼物
     */
    public View giftLayout;

    /**
     * 送出礼物
     */
    public TextView userGiftCount;

    /**
     * 情感状态
     */
    public TextView affectiveView;

    /**
     * 星座
     */
    public TextView horoscopeView;

    /**
     * 职位
     */
    public TextView occupationView;

    /**
     * 所在区域
     */
    public TextView generalLocation;

    /**
     * 兴趣
     */
    public TextView interest;

    /**
     * 喜欢的宠物
     */
    public TextView likePets;

    /**
     * 用户养宠物史
     */
    public TextView feedPetYear;


    public View moreLineView;

    public View moreSpaceView;

    /**
     * Fills each profile row from the bean and hides any row whose value is missing or out of
     * range. Only the haunts, interest, liked-pets and pet-history rows set hasMoreInfo. That flag
     * decides, at the end, whether the spacer or the divider line is shown.
     */
    public void bindData(){
        if(null != mUserInfoBean && mUserInfoBean.user!=null) {
            //宠物号
            petNum.setText(String.valueOf(mUserInfoBean.user.uid));
            //昵称
            nickName.setText(mUserInfoBean.user.nickName);
            //性别
            gender.setText(mUserInfoBean.user.isBoy() ?
                    PetStringUtil.getString(R.string.pet_text_938) :
                    PetStringUtil.getString(R.string.pet_text_225));
            //年龄
            int userAge = PetTimeUtils.getUserAge(mUserInfoBean.user.birthday);
            // getUserAge works from the stored birthday. A result of zero or less hides the age
            // row.
            if (userAge <= 0) {
                ageLayout.setVisibility(View.GONE);
            } else {
                ageView.setText(String.format(PetStringUtil.getString(R.string.pet_text_812), userAge));
                ageLayout.setVisibility(View.VISIBLE);
            }
            //所在地
            if (TextUtils.isEmpty(mUserInfoBean.user.cityName) || mUserInfoBean.user.cityId <= 0) {
                // The location row is hidden when the city name is empty or the city id is zero or
                // less.
                cityLayout.setVisibility(View.GONE);
            } else {
                // Looks the city up synchronously. If both the city and its country are found, the
                // row shows the country name, a space and the city name, for example "X Y". If
                // either lookup returns null, only cityName is shown.
                Account account = AccountManager.getInstance().getLoginAccount();
                CityModel cityModel = ProvinceController.getInstance().getCityByIdSync(account, mUserInfoBean.user.cityId);
                if(null == cityModel){
                    city.setText(mUserInfoBean.user.cityName);
                }else{
                    CountryModel countryModel = ProvinceController.getInstance().getCountryByCityIdSync(account, (int) cityModel.getCityID());
                    if(countryModel!=null){
                        city.setText(countryModel.getNameByLanguage()+" "+mUserInfoBean.user.cityName);
                    }else{
                        city.setText(mUserInfoBean.user.cityName);
                    }
                }
                cityLayout.setVisibility(View.VISIBLE);
            }

            // The affective value is 1-based. For example, 3 maps to index 2. A value of 0 gives
            // -1, and 7 gives index 6; both are hidden, as is any value past the array.
            int affectivePosition = mUserInfoBean.affective - 1;
            if (affectivePosition >= 0 && affectivePosition < EditAffectiveActivity.sAffectiveStr.length && affectivePosition != 6) {
                affectiveView.setText(EditAffectiveActivity.sAffectiveStr[affectivePosition]);
                affectiveLayout.setVisibility(View.VISIBLE);
            } else {
                affectiveLayout.setVisibility(View.GONE);
            }

            // The horoscope value is also 1-based. For example, 1 shows sHoroscopeStr[0]. Values
            // of 0 or less, or past the array, hide the row.
            int horoscopePosition = mUserInfoBean.horoscope - 1;
            if (horoscopePosition >= 0 && horoscopePosition < EditHoroscopeActivity.sHoroscopeStr.length) {
                horoscopeView.setText(EditHoroscopeActivity.sHoroscopeStr[horoscopePosition]);
                horoscopeLayout.setVisibility(View.VISIBLE);
            } else {
                horoscopeLayout.setVisibility(View.GONE);
            }

            long occupationId = mUserInfoBean.occupation;
            // The occupation name loads asynchronously, and the row becomes visible only in
            // onNext. This request is not kept in mController, so follow or block actions do not
            // cancel it. It never sets hasMoreInfo.
            registController(OccupationController.getInstance().getOccupationById(AccountManager.getInstance().getLoginAccount(), occupationId, new Listener<OccupationBean>() {
                @Override
                public void onNext(Controller controller, OccupationBean object) {
                    super.onNext(controller, object);
                    occupationView.setText(object.getNameByLanguage());
                    occupationLayout.setVisibility(View.VISIBLE);
                }


                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    occupationLayout.setVisibility(View.GONE);
                }

            }));

            if (TextUtils.isEmpty(mUserInfoBean.haunts)) {
                generalLocationLayout.setVisibility(View.GONE);
            } else {
                hasMoreInfo = true;
                generalLocation.setText(mUserInfoBean.haunts);
                generalLocationLayout.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(mUserInfoBean.interest)) {
                interestLayout.setVisibility(View.GONE);
            } else {
                hasMoreInfo = true;
                interest.setText(mUserInfoBean.interest);
                interestLayout.setVisibility(View.VISIBLE);
            }

            // An empty or null list hides the row. Otherwise the breed names are joined with
            // commas and no trailing comma, for example "a,b,c".
            if(mUserInfoBean.wantBreeds==null || mUserInfoBean.wantBreeds.isEmpty()){
                likePetsLayout.setVisibility(View.GONE);
            }else{
                hasMoreInfo = true;
                StringBuilder like = new StringBuilder();
                for(int i=0 ; i < mUserInfoBean.wantBreeds.size() ; i++){
                    like.append(mUserInfoBean.wantBreeds.get(i).name);
                    if(i<mUserInfoBean.wantBreeds.size()-1){
                        like.append(",");
                    }
                }
                likePets.setText(like);
                likePetsLayout.setVisibility(View.VISIBLE);
            }

            // petLife counts months. From 12 upward, whole years are shown using integer division,
            // so 30 months shows 2 and the 6 left over are dropped. From 1 to 11 the month count
            // is shown.
            if(mUserInfoBean.petLife<=0){
                feedPetYearLayout.setVisibility(View.GONE);
            }else{
                hasMoreInfo = true;
                String year = null;
                int month = mUserInfoBean.petLife;
                if(month>=12){
                    year = String.format(PetStringUtil.getString(R.string.pet_text_1189),month/12);
                }else{
                    year = String.format(PetStringUtil.getString(R.string.pet_text_1127),month);
                }
                feedPetYear.setText(year);
                feedPetYearLayout.setVisibility(View.VISIBLE);
            }

            // The spacer and the divider line always have opposite visibility: the spacer shows
            // when any extra row is present, and the line shows otherwise.
            moreSpaceView.setVisibility(hasMoreInfo ? View.VISIBLE : View.GONE);
            moreLineView.setVisibility(hasMoreInfo ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Sets the follow label and the two switches from the bean. The note text is replaced only
     * when the note is non-empty; otherwise the layout's default text stays. Also attaches the QR
     * code row's handler.
     */
    private void setUI() {
        refreshAttention();
        mSetBlackCheckBox.setChecked(mUserInfoBean.isBlack(),false);
        mSpecialAttentionCheckBox.setChecked(mUserInfoBean.user.isSpecial(),false);
        if (!TextUtils.isEmpty(mUserInfoBean.user.note)) {
            mUserNoteText.setText(mUserInfoBean.user.note);
        }

        getUIModule().setViewInertOnClickListener(R.id.qrcode_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                QRcodeActivity.launch(getActivity(),mUserInfoBean.user.uid,mUserInfoBean);
                UmengStatistics.addStatisticEvent(37001001,1);
            }
        });
    }

    /**
     * Asks the user to confirm special attention. On success the bean is marked special and
     * followed, and block is cleared on both the bean and the switch. On failure or cancel, both
     * the switch and the bean's special flag go back to false.
     */
    private void showSpecialAttentionDialog() {
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1223), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                cancelController(mController);
                registController(mController = UserController.getInstance().specialAdd(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean object) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_602));
                        mUserInfoBean.user.setSpecial(true);
                        mUserInfoBean.setBlack(false);
                        mSetBlackCheckBox.setChecked(false,false);
                        mUserInfoBean.user.setAttention(true);
                        refreshAttention();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_695));
                        mSpecialAttentionCheckBox.setChecked(false,false);
                        mUserInfoBean.user.setSpecial(false);
                    }
                }));
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                mSpecialAttentionCheckBox.setChecked(false,false);
                mUserInfoBean.user.setSpecial(false);
            }
        });
    }
    /**
     * Asks the user to confirm blocking. If the bean is null, it shows a toast and returns, and
     * the switch stays on. On success the bean is marked blocked, and its follow and special flags
     * are cleared along with the special switch. On failure or cancel, the block switch and the
     * bean's block flag go back to false.
     */
    private void addBlack() {
        if (mUserInfoBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
            return;
        }
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1419), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                cancelController(mController);
                registController(mController = UserController.getInstance().setBlack(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean object) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_110));
                        mUserInfoBean.setBlack(true);
                        mUserInfoBean.user.setAttention(false);
                        mUserInfoBean.user.setSpecial(false);
                        mSpecialAttentionCheckBox.setChecked(false,false);
                        refreshAttention();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mUserInfoBean.setBlack(false);
                        mSetBlackCheckBox.setChecked(false,false);
                    }
                }));
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                mSetBlackCheckBox.setChecked(false,false);
                mUserInfoBean.setBlack(false);
            }
        });
    }
    /**
     * Sends the unblock request at once. Success clears the bean's block flag. Failure sets the
     * flag and the switch back to true, so the screen keeps showing the user as blocked.
     */
    private void removeBlack() {
        cancelController(mController);
        registController(mController = UserController.getInstance().cancelBlack(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean object) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_771));
                mUserInfoBean.setBlack(false);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mUserInfoBean.setBlack(true);
                mSetBlackCheckBox.setChecked(true,false);
            }
        }));
    }


    /**
     * Looks up the follow label each time it is called and sets its text from the bean's current
     * attention flag.
     */
    private void refreshAttention() {
        TextView textView = (TextView) findViewById(R.id.attention_text);
        textView.setText(mUserInfoBean.isAttention() ? PetStringUtil.getString(R.string.pet_text_1113) : PetStringUtil.getString(R.string.pet_text_300));
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_117));
        // The title-bar back arrow sets the result before finishing, just as onBackPressed does,
        // so both ways out return the bean.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                setResultData();
                finish();
            }
        });
    }

    /**
     * Reuses the launching intent and puts the current bean into its "user" extra. Any other
     * extras, such as "userId", remain in the returned intent.
     */
    private void setResultData() {
        Intent intent =  getIntent().putExtra("user",mUserInfoBean);
        setResult(RESULT_DEFAULT,intent);
    }

    @Override
    public void onBackPressed() {
        setResultData();
        super.onBackPressed();
    }

    /**
     * Saves the bean under "data" only when it is non-null, but always saves "userId".
     * onSafeCreate reads back these same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mUserInfoBean != null) {
            outState.putSerializable("data", mUserInfoBean);
        }
        outState.putLong("userId", mUserId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Any returned request with RESULT_DEFAULT is treated as a note result; requestCode is not
     * checked. data must be non-null in that case. The note is stored in the bean and shown, even
     * when it is empty.
     */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_DEFAULT){
            String note = data.getStringExtra("note");
            mUserInfoBean.user.note = note;
            mUserNoteText.setText(note);
        }
    }
}
