/*
 * Shows the add-friend screen: a title bar with back and QR-scan actions, two tabs that flip a
 * ViewFlipper between a recommended-user fragment and a nearby-user fragment, a search entry, and
 * invite buttons for Weibo, WeChat, WeChat Moments, QQ and phone contacts. onSafeCreate registers
 * ThirdShareModule, reads the logged-in account's invite code and builds the views.
 * onSafePostCreate then attaches the listeners, which rely on those views and that code already
 * being set. The three share buttons build an invite URL from the account uid and invite code,
 * hand it to the share module and report the outcome by toast. Every tab switch and invite tap
 * also records a statistics event.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.qrcode.CaptureActivity;
import callara.client.android.petstar.ui.setting.invite.InviteContactFriendActivity;
import callara.client.android.petstar.ui.setting.invite.InviteSinaFriendActivity;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

/**
 * 添加宠友
 */
public class AddFriendActivity extends PetstarActivity {


    /**
     * A null activity is ignored, so callers need not check before launching.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, AddFriendActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Each fragment stays null until its loader creates it; the loader's null check keeps a second
     * copy from being added to the same container.
     */
    private RecommendUserFragment mRecommendUserFragment;
    private NearUserFragment mNearUserFragment;

    private ViewFlipper mSwitcher;
    private TextView mRecommendBtn;
    private TextView mNearBtn;

    /**
     * Read once at creation and reused by every invite action, both for the Weibo screen and for
     * the share URLs.
     */
    private String mInviteCode;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Registered before any click can happen, since the WeChat, Moments and QQ handlers fetch
        // this module through getThirdShareModule.
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_message_invite_friend);
        mInviteCode = getLoginAccount().getInviteCode();

        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Listeners are attached only after creation, so mRecommendBtn, mNearBtn and mSwitcher,
        // assigned in initView, are no longer null when they are referenced.
        setListener();
    }
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
        // The right-hand icon opens the QR code scanner through CaptureActivity.
        titleBar.setRightView(R.drawable.add_friend_scan_code_icon);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                CaptureActivity.launch(getActivity());
            }
        });
    }

    private void initView() {
        mSwitcher = (ViewFlipper) findViewById(R.id.switcher_layout);
        mRecommendBtn = (TextView) findViewById(R.id.recommend_btn);
        mNearBtn = (TextView) findViewById(R.id.near_btn);

        // Child 0 of the flipper holds the recommended list, which matches the recommend tab; that
        // tab is the only one recolored here as the active one.
        mSwitcher.setDisplayedChild(0);
        // Both fragments are added up front, so switching tabs later only changes the displayed
        // flipper child and never creates fragments.
        loadRecommendDetailFragment();
        loadNearFragment();

        mRecommendBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
    }

    /**
     * Returns true only when this call created and committed the fragment, and false if the
     * activity is already destroyed or the fragment already exists. commitAllowingStateLoss lets
     * the replace go through even after the activity state has been saved, instead of throwing.
     */
    private boolean loadRecommendDetailFragment() {
        boolean firstLaunch = false;
        if (!isDestroyedActivity()) {
            if (mRecommendUserFragment == null) {
                mRecommendUserFragment = RecommendUserFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.friend_recommend_detail, mRecommendUserFragment).commitAllowingStateLoss();
                firstLaunch = true;
                return firstLaunch;
            }
        }
        return firstLaunch;
    }

    /**
     * Follows the same pattern as the recommend loader, but targets the near_friend container.
     */
    private boolean loadNearFragment() {
        boolean firstLaunch = false;
        if (!isDestroyedActivity()) {
            if (mNearUserFragment == null) {
                mNearUserFragment = NearUserFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.near_friend, mNearUserFragment).commitAllowingStateLoss();
                firstLaunch = true;
                return firstLaunch;
            }
        }

        return firstLaunch;
    }

    private void setListener() {

        getUIModule().setViewInertOnClickListener(R.id.title_search_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // When interceptVistor returns true, the search is skipped entirely: no screen
                // opens and no event is recorded.
                if(!InterceptUtils.interceptVistor()){
                    SearchUserActivity.launch(getActivity(), 2);
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(13083));
                }
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.weibo, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The platform codes sent with event 36016003 are 1 for Weibo, 2 for WeChat, 3 for
                // Moments, 4 for QQ and 5 for contacts. The tap is counted before any network
                // check, so offline taps are recorded too.
                addInvitePlatformStatistics(1);
                InviteSinaFriendActivity.launch(getActivity(),mInviteCode);
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.wechat, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addInvitePlatformStatistics(2);
                // Without a network the share is not attempted, and a toast is shown instead.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    String title = PetStringUtil.getString(R.string.share_friend_title);
                    String text = PetStringUtil.getString(R.string.share_friend_content);
                    // The invite URL combines the WeChat source tag, the account uid and the
                    // invite code. Success and error each show a toast, while a cancel shows
                    // nothing.
                    getThirdShareModule().shareToWechat(title, text, ThirdShareModule.LOGO_IMAGE_PATH,
                            WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_WECHAT, getLoginAccount().getUid(), mInviteCode), 4, new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onComplete(String platform) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                                }

                                @Override
                                public void onError(String platform, Throwable ex) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_5));
                                }

                                @Override
                                public void onCancel(String platform) {
                                }
                            });
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                }
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.wechat_moments, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addInvitePlatformStatistics(3);
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    String text = PetStringUtil.getString(R.string.share_friend_content);
                    // Moments receives the invite text as its first argument and a single space as
                    // its second, with its own source tag in the URL.
                    getThirdShareModule().shareToWechatMoments(text, " ", ThirdShareModule.LOGO_IMAGE_PATH,
                            WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, getLoginAccount().getUid(), mInviteCode), 4, new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onComplete(String platform) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                                }

                                @Override
                                public void onError(String platform, Throwable ex) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_5));
                                }

                                @Override
                                public void onCancel(String platform) {
                                }
                            });
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                }
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.qq, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addInvitePlatformStatistics(4);
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    String title = PetStringUtil.getString(R.string.share_friend_title);
                    String text = PetStringUtil.getString(R.string.share_friend_content);
                    // QQ gets the same title and text as WeChat and the QQ source tag, with a
                    // boolean flag in place of the numeric argument that the WeChat calls pass.
                    getThirdShareModule().shareToQQ(title, text, ThirdShareModule.LOGO_IMAGE_PATH,
                            WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_QQ, getLoginAccount().getUid(), mInviteCode), true, new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onComplete(String platform) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                                }

                                @Override
                                public void onError(String platform, Throwable ex) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_5));
                                }

                                @Override
                                public void onCancel(String platform) {
                                }
                            });
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                }
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.contact, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addInvitePlatformStatistics(5);
                InviteContactFriendActivity.launch(getActivity());
            }
        });
        // Each tab shows its own flipper child, gives itself the highlight color and resets the
        // other tab to the plain color. Tapping the tab that is already active still records
        // another event.
        mRecommendBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                mSwitcher.setDisplayedChild(0);
                mNearBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                mRecommendBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                addStatistics(TYPE_RECOMMEND);
            }
        });
        mNearBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                mSwitcher.setDisplayedChild(1);
                mNearBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                mRecommendBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                addStatistics(TYPE_NEAR);
            }
        });
    }

    /**
     * Sent by addStatistics as the type parameter of event 13085: 1 for the recommend tab and 2
     * for the near tab.
     */
    private static final int TYPE_RECOMMEND = 0x01;
    private static final int TYPE_NEAR = 0x02;

    private void addStatistics(int type) {
        UmengStatistics.addStatisticEvent(13085, "type", type);
    }

    private void addInvitePlatformStatistics(int type){
        UmengStatistics.addStatisticEvent(36016003, "type", type);
    }

}
