/*
 * Shows the signed-in user's personal centre as a one-column list made of a header model and a
 * second model of further entries, and launches the screen for each tapped entry. Each time the
 * tab becomes visible, a user-centre request runs. Its cached and network results are both stored
 * in mUserCenterBean and bound into the two models. The task-manager count is read from stored
 * preferences whenever a matching event arrives on either event bus. MainActivity is asked to
 * recount unread badges and can read back getShopMsgCount and getTaskManagerCount. initView must
 * create the adapter before any setup call; the buses are registered in onSafePostResume and
 * unregistered in onSafeRelease.
 */
package callara.client.android.petstar.ui.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ProfessionalTaskNumReadedEvent;
import callara.client.android.library.events.push.ReceivePushProfessionalTaskNumEvent;
import callara.client.android.library.http.bean.UserCenterBean;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.socket.bean.ReceiveProfessionalTaskNumBody;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.GuideTipPreferencesStore;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.CoinRecordsActivity;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.coin.DiamondChargeActivity;
import callara.client.android.petstar.ui.gift.MyGiftActivity;
import callara.client.android.petstar.ui.main.me.adaptermodel.MeHeaderModel;
import callara.client.android.petstar.ui.main.me.adaptermodel.MeOtherModel;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.moments.MyCommunityActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.me.MyAddressListActivity;
import callara.client.android.petstar.ui.person.me.MyFavoritesActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.petstar.ui.services.game.GameActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;
import callara.client.android.petstar.ui.setting.theme.ThemeListActivity;
import callara.client.android.petstar.ui.sign.SignActivity;
import callara.client.android.petstar.ui.taskmanager.TaskManagerActivity;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.petstar.ui.users.UsersListActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.walk.WalkNearListActivity;
import callara.client.android.petstar.ui.walk.WalkPetManager;
import callara.client.android.petstar.ui.walk.WalkTrackActivity;
import callara.client.android.petstar.ui.walk.WalkingPetActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StartActivitysUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Assumes the host activity is MainActivity, because several methods cast getActivity() to it
 * without checking.
 */
public class MeFragment extends PetstarFragment {
    private MeRecyclerAdapter mMeRecyclerAdapter;
    private RecyclerView mBaseRecyclerView;
    /**
     * The user-centre request currently in flight, kept so the next sync or the release can cancel
     * it before its callbacks fire.
     */
    private Controller mLastController;
    /**
     * Last user-centre result from cache or network. It stays null for visitors and until the
     * first result arrives, so the header is bound with null and getShopMsgCount returns 0.
     */
    private UserCenterBean mUserCenterBean;
    /**
     * Full-screen guide overlay that stays visible until the header model handles a click on it.
     */
    private View mGuideTipBgView;
    /**
     * Sum of the invited and review numbers from the stored push body, or 0 when no body is
     * stored; pushed into the other model on every setupOtherModel call.
     */
    private int mTaskMangerCount;

    /**
     * Takes no arguments; the fragment loads everything it needs from the account and the network
     * after creation.
     */
    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns on view recording in the skin module so that onSafeViewCreated can hand it the
        // inflated tree; skipped when the activity has no skin module.
        if (((MainActivity) getActivity()).getSkinModule() !=null){
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView=true;
        }
        // Inflated with no parent, so the fragment framework attaches the view itself.
        return inflater.inflate(R.layout.fragment_me, null);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Pairs with onSafeCreateView: the new view tree is given to the skin module, then
        // recording is switched off so later inflations are not captured.
        if (((MainActivity) getActivity()).getSkinModule() !=null){
            ((MainActivity) getActivity()).getSkinModule().createSkinView(view);
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView=false;
        }
        // Must run before the two setup calls, because it is what creates mMeRecyclerAdapter.
        initView(view);
        // Adds the header at once with no user data so the list has content before the first sync;
        // later results take the in-place update branch of setupHeaderModel.
        mMeRecyclerAdapter.setupHeaderModel(null);
        // Uses the current mTaskMangerCount, which is 0 unless refreshTaskManagerInfo has already
        // run.
        mMeRecyclerAdapter.setupOtherModel();
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // Subscribes the two event handlers below to both buses; the matching unregister calls are
        // in onSafeRelease.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Neither handler reads its event's payload; both reread the stored body so the count always
     * matches what was saved. They are delivered on the main thread because they touch the adapter
     * and the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceivePushProfessionalTaskNumEvent event) {
        refreshTaskManagerInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProfessionalTaskNumReadedEvent event) {
        refreshTaskManagerInfo();
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        // Each time the tab becomes visible: the header tip is reinitialised, a new user-centre
        // request starts, and the header is rebound with the current bean so its unread counts
        // refresh.
        if ( isVisibleToUser) {
            mMeRecyclerAdapter.initTip();
            syncUserCenterInfo();
            refreshUnReadMessageCount();
        }
    }

    private void syncUserCenterInfo() {
        // Visitors send no request, so mUserCenterBean keeps its previous value, which is null
        // unless an earlier sync filled it.
        if (!getLoginAccount().isVistor()) {
            // Cancelling the previous request first stops an older response from arriving late and
            // overwriting a newer bean.
            cancelController(mLastController);
            mLastController = registController(UserController.getInstance().userCenter(getLoginAccount(), new Listener<UserCenterBean>() {
                @Override
                public void onCacheComplete(Controller controller, UserCenterBean result) {
                    mUserCenterBean = result;
                    mMeRecyclerAdapter.setupHeaderModel(result);
                    mMeRecyclerAdapter.setupOtherModel();
                    refreshMallInfo();
                }

                @Override
                public void onNext(Controller controller, UserCenterBean result) {
                    mUserCenterBean = result;
                    mMeRecyclerAdapter.setupHeaderModel(result);
                    mMeRecyclerAdapter.setupOtherModel();
                    refreshMallInfo();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // Errors only show a toast; the previous bean and the bound models are left
                    // unchanged.
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
        }
    }



    /**
     * The adapter is refreshed and the activity is told to recount unread badges whether or not
     * a stored body exists.
     */
    private void refreshTaskManagerInfo(){
        // Example: a stored body with invitedNum 3 and reviewNum 2 gives a count of 5, which
        // setupOtherModel passes to MeOtherModel.setCount. The adapter null checks let this run
        // before initView has created the adapter.
        ReceiveProfessionalTaskNumBody receiveProfessionalTaskNumBody = SystemPreferencesStore.getInstance().getReceiveProfessionalTaskNumBody(getContext(), getLoginAccount());
        if (receiveProfessionalTaskNumBody != null) {
            mTaskMangerCount = receiveProfessionalTaskNumBody.invitedNum + receiveProfessionalTaskNumBody.reviewNum;
            if (mMeRecyclerAdapter!=null){
                mMeRecyclerAdapter.setupOtherModel();
            }
        }else{
            mTaskMangerCount=0;
            if (mMeRecyclerAdapter!=null){
                mMeRecyclerAdapter.setupOtherModel();
            }
        }
        ((MainActivity) getActivity()).refreshUnReadMessageCount();
    }

    private void refreshMallInfo() {
        // The activity is asked to recount only once a bean exists, since getShopMsgCount adds
        // nothing before that.
        if (mUserCenterBean != null) {
            ((MainActivity) getActivity()).refreshUnReadMessageCount();
        }
    }

    /**
     * Entry point for the activity: it rebinds the header with the stored bean, which may be null,
     * without a network call. It does nothing before the view exists.
     */
    public void refreshUnReadMessageCount() {
        if (mMeRecyclerAdapter != null) {
            mMeRecyclerAdapter.setupHeaderModel(mUserCenterBean);
        }
    }

    /**
     * Example: shoppingCartCount 2 and orderCount 3 give 5; with no bean the result is 0.
     */
    public int getShopMsgCount(){
        int count = 0;
        if (mUserCenterBean!=null){
            count = count + mUserCenterBean.shoppingCartCount + mUserCenterBean.orderCount;
        }
        return count;
    }
    public int getTaskManagerCount() {
        return mTaskMangerCount;
    }

    /**
     * Order matters: the title bar is set up, then the list gets a vertical LinearLayoutManager
     * and the adapter, and only then the guide overlay, whose click handler forwards to that
     * adapter.
     */
    private void initView(View view) {
        initTitleBar(view);
        mBaseRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        mBaseRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mMeRecyclerAdapter = new MeRecyclerAdapter();
        mBaseRecyclerView.setAdapter(mMeRecyclerAdapter);
        initGuideTipView(view);
    }

    private void initGuideTipView(View view) {
        mGuideTipBgView = view.findViewById(R.id.guide_tip_bg);
        // The overlay becomes visible only when no tip animation has been recorded for the
        // logged-in account; otherwise it keeps the layout's own visibility.
        if (!GuideTipPreferencesStore.hasShowedTipMeAnmition(AccountManager.getInstance().getLoginAccount())) {
            mGuideTipBgView.setVisibility(View.VISIBLE);
        }
        // Clicks on the overlay are passed to the adapter, which forwards them to the header model
        // and hides the overlay.
        mGuideTipBgView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                if (mMeRecyclerAdapter != null) {
                    mMeRecyclerAdapter.onClickGuideTipBgView();
                }
            }
        });
    }

    /**
     * The left button opens the QR code screen and the right button opens add-friend; each logs
     * its statistics event after launching.
     */
    private void initTitleBar(View view) {
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setLeftView(R.drawable.selector_ic_qrcode);
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                QRcodeActivity.launch(getActivity());
                StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(13000));
            }
        });

        titleBar.setRightView(R.drawable.selector_ic_add_friend);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AddFriendActivity.launch(getActivity());
                StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(13001));
            }
        });

        titleBar.setTitleView(PetStringUtil.getString(R.string.person_center));
    }

    /**
     * Asks whether to finish the last walk. The first callback queues the nearby-walk list intent
     * before the finish-track intent for the cached walk and starts both together. The second
     * callback discards the cached walk and opens only the nearby-walk list.
     */
    private void showFinishLastWalkPetDialog(final WalkBean walkPetCacheBean) {
        getDialogModule().showTwoButtonDialog(
                null
                , PetStringUtil.getString(R.string.finish_last_walk_pet_dialog_title)
                , PetStringUtil.getString(R.string.pet_text_11)
                , PetStringUtil.getString(R.string.pet_text_802)
                , false
                , new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        StartActivitysUtil startActivitysUtil = new StartActivitysUtil();
                        startActivitysUtil.addIntent(WalkNearListActivity.getLaunchIntent(getActivity()));
                        startActivitysUtil.addIntent(WalkTrackActivity.getLaunchToFinishIntent(getActivity(), walkPetCacheBean));
                        startActivitysUtil.start(getActivity());
                    }
                }
                , new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        WalkPetManager.getInstance().clearLastWalkPetBean(getLoginAccount());
                        WalkNearListActivity.launch(getActivity());
                    }
                }
        );
    }

    /**
     * Jumps to the first item with zero offset and does nothing before the view exists; the cast
     * relies on the LinearLayoutManager set in initView.
     */
    public void setScrollViewTop() {
        if (mBaseRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mBaseRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the pending user-centre request so its callbacks do not reach a released
        // fragment, then unsubscribes from both buses.
        cancelController(mLastController);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    /**
     * Holds at most one header model and one other model. Each setup method either updates its
     * existing model in place and notifies it, or builds a new anonymous model and adds it. A
     * loading model and a load-more model are passed to the base adapter.
     */
    private class MeRecyclerAdapter extends YCEpoxyAdapter {
        private MeHeaderModel mHeaderModel;
        private MeOtherModel mOtherModel;

        public MeRecyclerAdapter() {
            super(new LoadingModel(), new LoadMoreModel());
        }

        /**
         * Forwards only when a header model has already been created, so calling it early is
         * harmless.
         */
        private void initTip() {
            if (mHeaderModel != null) {
                mHeaderModel.initTip();
            }
        }

        private void onClickGuideTipBgView() {
            // The overlay is hidden only when a header model exists; otherwise the click has no
            // effect.
            if (mHeaderModel != null) {
                mHeaderModel.onClickGuideTipBgView();
                mGuideTipBgView.setVisibility(View.GONE);
            }
        }

        private void setupHeaderModel(final UserCenterBean userCenterBean){
            // The in-place update needs both the base adapter to report a header and mHeaderModel
            // to be set. Otherwise a new header is built whose callbacks each launch one screen
            // and log a statistics event.
            if (hasHeaderModel() && mHeaderModel!=null){
                mHeaderModel.setmUserCenterBean(userCenterBean);
                notifyModel(mHeaderModel);
            }else{
                mHeaderModel = new MeHeaderModel(userCenterBean) {
                    @Override
                    public void onClickAccount() {
                        UserSpaceActivity.launch(getActivity(), getLoginAccount().getUid(), getLoginAccount().makeUserBean());
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(13002));
                    }

                    @Override
                    public void onClickDiamond() {
                        DiamondChargeActivity.launch(getActivity());
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34026017));
                    }

                    @Override
                    public void onClickGold() {
                        CoinTasksActivity.launch(getActivity());
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34026018));
                    }

                    @Override
                    public void onClickCoupon() {
                        PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallCouponWebUrl(), "");
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34026019));
                    }

                    @Override
                    public void onClickGift() {
                        MyGiftActivity.launch(getActivity());
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(3070001));
                    }

                    @Override
                    public void onClickSign() {
                        SignActivity.launch(getActivity());
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34028001));
                    }

                    @Override
                    public void onClickWalk() {
                        // Choice of walk screen: if a cached walk with pets is still valid for the
                        // last known location, the walking screen resumes; if the walk is only
                        // valid, the finish dialog opens; otherwise the cache is cleared and the
                        // nearby list opens. With no cached walk or no pets, the nearby list opens
                        // directly. The statistics event is logged in every case.
                        WalkBean walkPetCacheBean = WalkPetManager.getInstance().getWalkingCacheBean(getLoginAccount());
                        if (walkPetCacheBean != null && walkPetCacheBean.pets != null) {
                            if (WalkPetManager.getInstance().isValidWalking(walkPetCacheBean, ClientLocationStore.getInstance().getLastClientLatLng())) {
                                WalkingPetActivity.launch(getActivity(), walkPetCacheBean);
                            } else if (WalkPetManager.getInstance().isValidWalk(walkPetCacheBean)) {
                                showFinishLastWalkPetDialog(walkPetCacheBean);
                            }else{
                                WalkPetManager.getInstance().clearLastWalkPetBean(getLoginAccount());
                                WalkNearListActivity.launch(getActivity());
                            }
                        } else {
                            WalkNearListActivity.launch(getActivity());
                        }
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34025007));
                    }


                    @Override
                    public void onClickPet() {
                        Account account = getLoginAccount();
                        // A null or empty pet list sends the user to add a pet and logs nothing;
                        // otherwise the pet list opens and the event is logged.
                        if (account.getPets() == null || account.getPets().isEmpty()) {
                            AddPetActivity.launch(getActivity());
                        } else {
                            MyPetListActivity.launch(getActivity());
                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34014030));
                        }
                    }

                    @Override
                    public void onClickFriend() {
                        // Opens the user list for the logged-in uid, with list type 2.
                        UsersListActivity.launch(getActivity(), getLoginAccount().getUid(), 2);
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34015031));
                    }

                    @Override
                    public void onClickCommunity() {
                        MyCommunityActivity.launch(getActivity());
                        UmengStatistics.addStatisticEvent(37036004);
                    }

                    @Override
                    public void onClickMessage() {
                        MessageChatsActivity.launch(getActivity());
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34016021));
                    }

                    @Override
                    public void onClickFavorites() {
                        MyFavoritesActivity.launch(getActivity());
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34021032));
                    }

                    @Override
                    public void onClickMallMore() {
                        PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallCenterWebUrl(), PetStringUtil.getString(R.string.mall_centre));
                        ServicesStatistics.addStatisticEvent(14020);
                    }

                    @Override
                    public void onClickShoppingCart() {
                        PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallShopingCartWebUrl(), PetStringUtil.getString(R.string.pet_text_344));
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34027033));
                    }

                    @Override
                    public void onClickShopOrder() {
                        PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallOrderListWebUrl(), PetStringUtil.getString(R.string.me_mall_order_title));
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34027034));
                    }

                    @Override
                    public void onClickShopAfterSale() {
                        PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallCustomeServiceWebUrl(), PetStringUtil.getString(R.string.custome_service));
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34027035));
                    }
                    @Override
                    public void onClickDeliveryAddress() {
                        MyAddressListActivity.launch(getActivity());
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34027036));
                    }
                };
                addHeaderModel(mHeaderModel);
            }
        }

        private void setupOtherModel() {
            // Same pattern as setupHeaderModel, except the update path also pushes the latest
            // mTaskMangerCount into the model before notifying it.
            if (hasItemModel() && mOtherModel!=null){
                mOtherModel.setCount(mTaskMangerCount);
                notifyModel(mOtherModel);
            }else
            {
                mOtherModel = new MeOtherModel() {
                    @Override
                    public void onClickAccountDetail() {
                        CoinRecordsActivity.launch(getActivity());
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34019037));
                    }

                    @Override
                    public void onClickFeedbackLayout() {
                        // Feedback opens a message thread with the user bean built by
                        // UserBean.makeDraviDorHelper.
                        UserBean userBean = UserBean.makeDraviDorHelper();
                        UserMessageActivity.launch(getActivity(), userBean);
                    }

                    @Override
                    public void onClickThemeSkin() {
                        ThemeListActivity.launch(getActivity());
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34023039));
                    }

                    @Override
                    public void onClickTaskManager() {
                        TaskManagerActivity.launch(getActivity());
                        // The task screen always opens, but the statistics event is sent only when
                        // the bean carries a user whose professionalType is 1 or 2; that value is
                        // sent as the "type" attribute.
                        if (mUserCenterBean != null && mUserCenterBean.user != null) {
                            if (mUserCenterBean.user.professionalType == 1 || mUserCenterBean.user.professionalType == 2) {
                                UmengStatistics.addStatisticEvent(35033001, "type", mUserCenterBean.user.professionalType);
                            }
                        }
                    }


                    @Override
                    public void onClickSetting() {
                        SettingActivity.launch(getActivity());
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34024040));
                    }

                    @Override
                    public void onClickGame() {
                        GameActivity.launch(getActivity());
                    }

                    @Override
                    public boolean refreshLayout() {
                        // Returns true only for a professional user in the loaded bean, and false
                        // while the bean or its user is null.
                        return mUserCenterBean != null && mUserCenterBean.user != null && mUserCenterBean.user.isProfessional();
                    }
                };
                addItemModel(mOtherModel);
            }

        }
    }
}
