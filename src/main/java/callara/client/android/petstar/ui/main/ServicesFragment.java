/*
 * Shows the services tab: a banner ad view above a grid of entry tiles, each opening another
 * screen or a web page. onSafeViewCreated sets up skinning, wires all eight tiles to one shared
 * click listener, and hides tiles that the account's disable list names. Each resume rebinds the
 * banner click handling and may show the help tile's hot icon once per account. Visibility changes
 * start or stop the banner's auto-scroll. Most tile clicks log a statistics event before
 * launching, and the hardware and merchant tiles return early when
 * InterceptUtils.interceptVistor() returns true.
 */
package callara.client.android.petstar.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.hardware.HardwareActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopMainActivity;
import callara.client.android.petstar.ui.services.game.GameActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpActivity;
import callara.client.android.petstar.ui.services.tools.ToolsTypeActivity;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.LocalPreferencesHelper;

import java.util.Map;

public class ServicesFragment extends PetstarFragment {

    private AdsView mAdsView;
    private ScrollView mScrollView;
    /**
     * Shown on the first resume for an account, and hidden again once the help tile is clicked.
     */
    private View mHelpHotIcon;

    public static ServicesFragment newInstance() {
        return new ServicesFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The skin flag is raised for the duration of inflation and lowered in onSafeViewCreated.
        // The cast requires the host to be a MainActivity.
        if (((MainActivity) getActivity()).getSkinModule() != null) {
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = true;
        }
        // With a null parent, the root view's own layout_width and layout_height attributes are
        // not applied.
        return inflater.inflate(R.layout.fragment_services, null);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        if (((MainActivity) getActivity()).getSkinModule() != null) {
            ((MainActivity) getActivity()).getSkinModule().createSkinView(view);
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = false;
        }
        initView(view);
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        // A data check runs only when visibility changed through setUserVisibleHint.
        if (isVisibleToUser && isHappenedInSetUserVisibleHintMethod) {
            checkData();
        }
        // Banner auto-scroll follows visibility, so it does not run while the tab is hidden.
        if (isVisibleToUser) {
            startAdsBannelScroll();
        } else {
            stopAdsBannelScroll();
        }
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        //Banner广告
        mAdsView.setTypeAndListener(2,
                new AdsView.OnAdsViewClickListener() {
                    @Override
                    public void onClick(AdBean adBean) {
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("place", adBean.placeType);
                        params.put("bannerId", adBean.id);
                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", params));

                        if (adBean.openType == 1) {
                            PublicWebViewActivity.launch(getActivity() , adBean.redirectUrl , adBean.content);
                        } else if (adBean.openType == 2) {
                            new DraviDorCommandHandlers(getActivity()).executeCommand(adBean.redirectUrl);
                        } else if (adBean.openType == 3) {
                            PublicWebViewActivity.launchExternal(getActivity(), adBean.redirectUrl);
                        }
                    }
                });
        // The preference file name includes the account uuid, so the one-time flag is tracked
        // separately for each account.
        LocalPreferencesHelper localPreferencesHelper =
                new LocalPreferencesHelper(getContext(), "common" + getLoginAccount().getUuid());
        // The flag is saved before the icon is shown, so later resumes for the same account never
        // show it again. Within this view the icon stays visible until the help tile is clicked.
        if (!localPreferencesHelper.getBoolean("3.7.0help_hot_icon_showed")) {
            localPreferencesHelper.saveOrUpdate("3.7.0help_hot_icon_showed", true);
            mHelpHotIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Checks ad data only while visible and after initView has found the ad view.
        if (isVisibleToUser() && mAdsView != null) {
            mAdsView.checkData();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (mAdsView != null) {
            // Releases the ad view when the fragment is destroyed.
            mAdsView.release();
        }
    }

    private void stopAdsBannelScroll() {
        if (mAdsView != null) {
            mAdsView.stopViewpagerScroll();
        }
    }

    private void startAdsBannelScroll() {
        if (mAdsView != null) {
            mAdsView.startViewpagerScroll();
        }
    }

    public void setScrollViewTop() {
        if (mScrollView != null) {
            // Used to return the tab to its top, for example when the tab is reselected by its
            // host.
            mScrollView.scrollTo(0 , 0);
        }
    }

    private void initView(View view) {
        initTitleBar(view);

        mScrollView = (ScrollView)view.findViewById(R.id.scrollview);
        mAdsView = (AdsView) view.findViewById(R.id.ad_view);
        mHelpHotIcon = view.findViewById(R.id.help_hot_icon);

        // All eight tiles share mOnClickListener, which dispatches on the clicked view's id.
        getUIModule().setViewInertOnClickListener(R.id.helper_layout, mOnClickListener);
        getUIModule().setViewInertOnClickListener(R.id.game_layout, mOnClickListener);
        getUIModule().setViewInertOnClickListener(R.id.commonweal_layout, mOnClickListener);
        getUIModule().setViewInertOnClickListener(R.id.city_service_layout, mOnClickListener);
        getUIModule().setViewInertOnClickListener(R.id.hardware_layout, mOnClickListener);
        getUIModule().setViewInertOnClickListener(R.id.tools_layout, mOnClickListener);
        getUIModule().setViewInertOnClickListener(R.id.merchant_entering_layout, mOnClickListener);
        getUIModule().setViewInertOnClickListener(R.id.certificate_layout, mOnClickListener);


        // comma-separated ids of functions disabled for this account; id 2 hides the commonweal entry
        String disabled = getLoginAccount().getDisable();
        if (!TextUtils.isEmpty(disabled)) {
            // Given "2,5", token 2 hides the commonweal tile and 5 falls into the default branch.
            // Empty tokens, as in "2,,5", are skipped.
            String[] disabledArray = disabled.split(",");
            for (String disableIdText: disabledArray) {
                if (!TextUtils.isEmpty(disableIdText)) {
                    // Tokens must be plain integers, because Integer.valueOf throws
                    // NumberFormatException on anything else; "2, 5" yields the token " 5".
                    int disableId = Integer.valueOf(disableIdText);
                    switch (disableId) {
                        case 2:
                            view.findViewById(R.id.commonweal_layout).setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private void initTitleBar(View view) {
        TitleBar titleBar = (TitleBar)view.findViewById(R.id.titleBar);
        titleBar.setLeftViewIsGone();
        // Sets the tab title and hides both side views of the title bar.
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_939));
        titleBar.setRightViewIsGone();
    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch(v.getId()){
                case R.id.city_service_layout:
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12220));
                    ShopMainActivity.launch(getActivity());
                    break;
                case R.id.hardware_layout:
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12221));
                    // The statistics event is logged before the intercept check, so it is recorded
                    // even when the launch is blocked.
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    HardwareActivity.launch(getActivity());
                    break;
                case R.id.game_layout:
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12224));
                    GameActivity.launch(getActivity());
                    break;
                case R.id.tools_layout:
                    // The tools tile is the only entry that launches without logging a statistics
                    // event.
                    ToolsTypeActivity.launch(getActivity());
                    break;
                case R.id.commonweal_layout:
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12226));
                    PublicWebViewActivity.launch(getActivity(),
                            WebUrlConfig.getCommonwealUrl(),
                            PetStringUtil.getString(R.string.pet_text_1278));
                    break;
                case R.id.merchant_entering_layout:
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(35034009));
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    Account account = AccountManager.getInstance().getLoginAccount();
                    // Login type 1 goes straight to the merchant page. Other login types need a
                    // bound phone first, otherwise the user is sent to the bind-mobile flow.
                    if (account.getLoginType() == 1) {
                        PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getShopMerchantsSettledUrl(), "");
                    } else {
                        if (account.isBindPhone()) {
                            PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getShopMerchantsSettledUrl(), "");
                        } else {
                            BindMobileActivity.launchFromMerchantsEnter(getActivity());
                        }
                    }
                    break;
                case R.id.helper_layout:
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(35006018));
                    ExpertHelpActivity.launch(getActivity());
                    // Opening help hides the hot icon for the rest of this view's life.
                    mHelpHotIcon.setVisibility(View.GONE);
                    break;
                case R.id.certificate_layout:
                    // This tile launches first and logs its statistics event afterwards.
                    PublicWebViewActivity.launch(getActivity(),
                            WebUrlConfig.getProfessionalAuthUrl(),
                            getString(R.string.professional_accreditation));
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12227));
                    break;
                default:
            }
        }
    };

}
