/*
 * Shows a pet's profile card and lets the viewer share it to third-party services. The launch
 * helper packs a GetPetDetailBean and a UserBean into the Intent as serializable extras, and
 * onSafeCreate reads them back. It then builds the title bar, looks up the views and fills them,
 * in that order, because initData writes into the views that initView finds. The title bar's right
 * button calls share, which creates one share-panel builder and one panel on first use and reuses
 * them on later taps. onSafeRelease releases that panel if it was ever built.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.support.FrescoUtils;
import callara.client.android.uilibrary.drawable.GradientDrawable;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class PetCardActivity extends PetstarActivity {
    /**
     * Owner shown at the bottom of the card. Its uid goes into every share URL, and it is read
     * from the "userBean" extra.
     */
    private UserBean mUserBean;
    /**
     * Pet detail from the "petDetailBean" extra. When it or its pet is null, initData leaves the
     * views untouched and share does nothing.
     */
    private GetPetDetailBean mPetDetailBean;

    private TextView mNicknameTextView;
    private TextView mAgeTextView;
    private TextView mBreedTextView;

    private TextView mShareCountTextView;
    private TextView mLikeCountTextView;

    private UserAvatarView mUserIcon;
    private TextView mUserNameTextView;

    private FrescoImageView mPetIcon;
    private View mIconBgView;

    private ActionShareView mActionShareView;
    /**
     * Created on the first share and kept. Its parameters are set again with fresh values on every
     * share call.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Built from the builder only on the first share. Later shares show it again, and
     * onSafeRelease releases it.
     */
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Starts the card screen. The two extra keys must match the ones onSafeCreate reads, or the
     * beans come back null.
     */
    public static void launch(Activity activity, GetPetDetailBean petDetailBean, UserBean userBean) {
        Intent intent = new Intent(activity, PetCardActivity.class);
        intent.putExtra("petDetailBean", petDetailBean);
        intent.putExtra("userBean", userBean);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // Registers the share module before the layout is set, so it is in place before any share
        // tap.
        registerModule(ThirdShareModule.class);

        setContentView(R.layout.activity_pet_card);

        // Casts back the serializable extras written by launch. If the activity was started
        // without them they are null, and the pet bean's null checks in share and initData then
        // apply.
        mPetDetailBean = (GetPetDetailBean) getIntent().getSerializableExtra("petDetailBean");
        mUserBean = (UserBean) getIntent().getSerializableExtra("userBean");
        // Views must be found before initData sets their text and images.
        initTitleBar();
        initView();
        initData();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
        mTitleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        // Tapping the right button opens the share panel.
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                share();
            }
        });
    }

    private void share() {
        // Shares only when pet details exist. The statistics event fires once for each such tap.
        if(mPetDetailBean != null && mPetDetailBean.pet != null) {
            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(13052));
            String title = mPetDetailBean.pet.name + PetStringUtil.getString(R.string.pet_text_666);
            String imageUrl = mPetDetailBean.pet.getIcon();
            String content = PetStringUtil.getString(R.string.third_share_pet_space_content);
            // Reusing the builder means each call below overwrites the values from the previous
            // tap instead of starting a new builder.
            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }
            // Every target gets its own card URL from the same owner uid, login account code and
            // pet id. The URLs differ only by the SHARE_FROM_ constant passed last.
            mThirdShareBuilder.setWeiboParams(content, WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
            mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_QQ));
            // The Qzone title is a single space, and so is the second text argument for WeChat
            // Moments below. The pet title and shared content fill the other text slots.
            mThirdShareBuilder.setQzoneParams(" ", content, imageUrl, WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(content, " ", imageUrl, WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
            mThirdShareBuilder.setFacebookParams(content, WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);
            if (mThirdSharePannel == null) {
                mThirdSharePannel = mThirdShareBuilder.build();
            }
            mThirdSharePannel.show();
        }
    }

    private void initView() {
        mNicknameTextView = (TextView) findViewById(R.id.nickname);
        mAgeTextView = (TextView) findViewById(R.id.age);
        mBreedTextView = (TextView) findViewById(R.id.breed);

        mShareCountTextView = (TextView) findViewById(R.id.share_num);
        mLikeCountTextView = (TextView) findViewById(R.id.like_num);

        mUserNameTextView = (TextView) findViewById(R.id.user_name);
        mUserIcon = (UserAvatarView) findViewById(R.id.user_icon);
        mPetIcon = (FrescoImageView) findViewById(R.id.icon);

        // The card background is a fixed asset image loaded through Fresco, independent of the
        // beans.
        FrescoImageView mPetCard = (FrescoImageView) findViewById(R.id.pet_card);
        mPetCard.setImageURI(FrescoUtils.getUriFromAsset(getContext(), "pet_card.webp"));

        mIconBgView = findViewById(R.id.icon_bg);
    }

    private void initData() {
        if(mPetDetailBean != null && mPetDetailBean.pet != null) {
            mNicknameTextView.setText(mPetDetailBean.pet.name);
            // Age text is derived from the birthday by PetTimeUtils.
            mAgeTextView.setText(PetTimeUtils.getPetAge(mPetDetailBean.pet.birthday));
            mBreedTextView.setText(mPetDetailBean.pet.breed.name);

            // Formats the count into a resource string, then finds the count's digits in the
            // result so that only they get the highlight colour and an 18dip size.
            // AbsoluteSizeSpan with true means the size is in dip. For example, shareCount 12
            // gives temp "12", start is the first index of "12" in the formatted text, and end is
            // start + 2.
            String shareCount = String.format(getString(R.string.pet_text_1435), mPetDetailBean.shareCount);
            String temp = String.valueOf(mPetDetailBean.shareCount);
            int start = shareCount.indexOf(temp);
            int end = start + temp.length();
            SpannableString shareCountSpan = new SpannableString(shareCount);
            ForegroundColorSpan fColor = new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.fbd858));
            AbsoluteSizeSpan fSize = new AbsoluteSizeSpan(18, true);
            // With INCLUSIVE_EXCLUSIVE, text inserted at start takes the span but text inserted at
            // end does not.
            shareCountSpan.setSpan(fColor, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            shareCountSpan.setSpan(fSize, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mShareCountTextView.setText(shareCountSpan);

            // Same highlighting as the share count, applied to likeNum with its own span objects.
            String likeCount = String.format(getString(R.string.pet_text_493), mPetDetailBean.likeNum);
            temp = String.valueOf(mPetDetailBean.likeNum);
            start = likeCount.indexOf(temp);
            end = start + temp.length();
            SpannableString likeCountSpan = new SpannableString(likeCount);
            ForegroundColorSpan fColor2 = new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.fbd858));
            AbsoluteSizeSpan fSize2 = new AbsoluteSizeSpan(18, true);
            likeCountSpan.setSpan(fColor2, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            likeCountSpan.setSpan(fSize2, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mLikeCountTextView.setText(likeCountSpan);

            // Shows the owner's name and avatar. The avatar gets the big icon URI plus three flags
            // from the user bean.
            mUserNameTextView.setText(mUserBean.nickName);
            mUserIcon.setImageURI(mUserBean.getBigIconUri(), mUserBean.isAuthFlag(), mUserBean.isAuthFlagSpecial(), mUserBean.isRedskin());

            // Sex icons go on the right of the name text views: the pet's comes from pet.isBoy and
            // the owner's from the user bean.
            if(mPetDetailBean.pet.isBoy()) {
                ViewUtils.setRightDrawable(mNicknameTextView, R.drawable.space_pet_sex_boy);
            } else {
                ViewUtils.setRightDrawable(mNicknameTextView, R.drawable.space_pet_sex_girl);
            }
            ViewUtils.setRightDrawable(mUserNameTextView, mUserBean.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);

            mPetIcon.setImageURI(mPetDetailBean.pet.getBigIconUri());
            // The icon background is a new GradientDrawable from the uilibrary package, not the
            // platform class of the same name.
            mIconBgView.setBackgroundDrawable(new GradientDrawable(getContext()));
        }
    }

    @Override
    protected void onSafeRelease() {
        // Releases the share panel only if share ever built it.
        super.onSafeRelease();
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }
}
