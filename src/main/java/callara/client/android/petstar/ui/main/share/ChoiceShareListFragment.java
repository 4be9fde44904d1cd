/*
 * Shows a pull-to-refresh, paged list of shares for the current tag, under a header that holds an
 * ad carousel and a horizontal tag strip. A PageDataLoader issues ShareController.getChoiceShares
 * requests. It sends each result to mGetChoiceSharesListener, which fills or extends
 * SharesListAdapter. The adapter builds a ShareListItem for each share row, and a "recommended
 * attention" row reuses the single ChoiceRecommendItem. Both row kinds read fragment state such as
 * mBindFull and mShowSpecialAttentionList. EventBus handlers, registered in onSafePostCreate and
 * unregistered in onSafeRelease, edit the adapter's ShareBean objects in place and then refresh
 * the matching visible rows.
 */
package callara.client.android.petstar.ui.main.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.itemdecoration.StickerItemDecoration;
import callara.client.android.itemdecoration.StickyRecyclerHeadersAdapter;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AttentionBean;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.InvalidateShareTileViewEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.SubscribeEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UnSubscribeEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.http.bean.ChoiceSharesBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.ShowStatisticEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.event.CheckDataEvent;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.main.ShowFragment;
import callara.client.android.petstar.ui.main.share.adapteritem.ChoiceRecommendItem;
import callara.client.android.petstar.ui.main.share.adapteritem.ShareItem;
import callara.client.android.petstar.ui.main.share.autoplay.AutoPlayCalculator;
import callara.client.android.petstar.ui.main.share.autoplay.ListItem;
import callara.client.android.petstar.ui.party.SharePartyDetailAcivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.publicview.HorizonTagView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as a titled page for ShowFragment through getTitle.
 */
public class ChoiceShareListFragment extends PetstarFragment implements ShowFragment.ITitleFragment {
    /**
     * Tag id sent with every choice-shares request. It starts at 1 and is replaced when a tag is
     * tapped in the header strip, followed by a first-page reload.
     */
    private int mTagType = 1;

    private SharesListAdapter mSharesListAdapter;
    private RecyclerView mShareListView;
    private PullToRefreshView mPullToRefreshView;

    /**
     * Most recent page request. Both loader callbacks cancel it before starting a new one, so at
     * most one page request is registered at a time.
     */
    private Controller mLastController;
    private ThirdSharePannel mThirdSharePannel;
    private ShareListAdapterHeadItem mShareListAdapterHeadItem;
    /**
     * Created on the first share tap and reused afterwards. mThirdSharePannel is rebuilt from it
     * on every share.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private PageDataLoader<ChoiceSharesBean> mChoiceSharesPageDataLoader;
    private ChoiceRecommendItem mChoiceRecommendItem;

    /**
     * Decides which visible video row plays. It is driven by the scroll listener and by
     * onComplete, and only when AutoPlayCalculator.canAutoPlay() is true.
     */
    private AutoPlayCalculator mAutoPlayCalculator;
    /**
     * True while the list is idle. ShareListItem.isLoadFull returns it, so rows bound during a
     * scroll or fling see false. Once the list settles, loadAllFullShareBean completes them.
     */
    private boolean mBindFull = true;
    /**
     * Set by CheckDataEvent and consumed once in onSafeCheckData, which clears it after use.
     */
    private boolean isNeedForceRefreshData = false;
    /**
     * True from a pull-to-refresh until the next-page request or onComplete. onNext uses it to
     * request the recommendation row only for refreshes the user started.
     */
    private boolean isRefreshData = false;
    /**
     * Set in the recommend request's onStart and cleared in its onNext or onError. It keeps a
     * second recommend request from starting while one is pending.
     */
    private boolean isRequestingRecommendData = false;

    /**
     * Takes no arguments. The tag type always starts at its field default of 1.
     */
    public static ChoiceShareListFragment newInstance(){
        ChoiceShareListFragment fragment = new ChoiceShareListFragment();
        return fragment;
    }


    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Registers the third-party share module with the base fragment before any view exists.
        registerModule(ThirdShareModule.class);
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root view's XML layout params are not applied from the
        // container.
        return inflater.inflate(R.layout.fragment_choice_share, null);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView(view);
        // Must come after initView because the head item needs mShareListView. The adapter below
        // returns this same instance from onCreateHeadItem.
        mShareListAdapterHeadItem = new ShareListAdapterHeadItem(getActivity(), mShareListView);
        // initView built the loader before the head item existed; hand it the head item now.
        mChoiceSharesPageDataLoader.setDepositLoadingViewHeadItem(mShareListAdapterHeadItem);
        // One instance serves every recommendation row. onCreateItem returns it for each
        // TYPE_RECOMMEND position.
        mChoiceRecommendItem = new ChoiceRecommendItem() {

            @Override
            public void onClickChange() {
                super.onClickChange();
                UmengStatistics.addStatisticEvent(35001008);
                // Taps are ignored while a recommend request is pending or a page is loading. The
                // spinner therefore starts only when a request is really sent.
                if (isRequestingRecommendData) {
                    return;
                }

                if (mChoiceSharesPageDataLoader == null || mChoiceSharesPageDataLoader.isLoadingData()) {
                    return;
                }
                startRotateView();
                // false makes onNext hand the result to this item's updateView instead of
                // inserting a new row into the list.
                getRecommendListRequest(false);
            }

            @Override
            public void onClickAttention(AttentionBean attentionBean) {
                super.onClickAttention(attentionBean);
                UmengStatistics.addStatisticEvent(35001007);
                // Opens the recommended user's space, passing the whole user bean along with the
                // uid.
                UserSpaceActivity.launch(ChoiceShareListFragment.this.getActivity(), attentionBean.user.uid,
                        attentionBean.user);
            }
        };

        // Starts with no data. The share listener fills it through setData or addDatas.
        mSharesListAdapter = new SharesListAdapter(null);
        mShareListView.setAdapter(mSharesListAdapter);
        // The adapter serves as the StickyRecyclerHeadersAdapter. getStickerHeaderViewId gives the
        // same title view id for every position.
        StickerItemDecoration decoration = new StickerItemDecoration(mSharesListAdapter);
        mShareListView.addItemDecoration(decoration);
        mShareListView.addOnItemTouchListener(decoration);

    }
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease. Every @Subscribe handler below runs
        // on the main thread and reads mSharesListAdapter.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        // Becoming visible runs the data check and resumes the ad carousel. Becoming hidden pauses
        // the carousel and stops any playing video.
        if(isVisibleToUser){
            checkData();
            startViewpagerScroll();
        }else{
            stopViewpagerScroll();
            stopPlayVideo();
            // Only when hidden through setUserVisibleHint in low-memory mode is the list emptied.
            // On the next check, onSafeCheckData sees an empty adapter and reloads the first page.
            if (isHappenedInSetUserVisibleHintMethod) {
                if (ProxyApplication.isLowmemoryOperationMode()) {
                    // 非当前页面，内存回收
                    mSharesListAdapter.clearDatas();
                }
            }
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Does nothing while hidden. A forced refresh requested in the meantime stays pending
        // until the page is visible.
        if (isVisibleToUser()) {
            if (mShareListAdapterHeadItem != null) {
                mShareListAdapterHeadItem.checkData(isNeedForceRefreshData);
            }
            // Reloads with cache allowed when the list is empty and idle, or whenever a refresh
            // was forced. For example, a CheckDataEvent reloads even a full list.
            if ((mSharesListAdapter != null && mSharesListAdapter.isDataEmpty() && !mChoiceSharesPageDataLoader.isLoadingData()) || isNeedForceRefreshData) {
                loadFirstPageData(true);
            }

            // Cleared after use, so one CheckDataEvent causes at most one forced reload.
            isNeedForceRefreshData = false;
        }
    }

    /**
     * Jumps to the top first, so the refresh indicator is shown at the head of the list.
     */
    public void refreshData() {
        if (mShareListView != null) {
            mShareListView.scrollToPosition(0);
        }
        if (mPullToRefreshView != null) {
            mPullToRefreshView.setRefreshing();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Restores the idle default so rows bound after a later restart are loaded in full.
        mBindFull = true;
        if (mChoiceRecommendItem != null) {
            mChoiceRecommendItem.stopRotateView();
        }
        // Both the page request and the recommend request are cancelled. The recommend field is
        // declared further down.
        cancelController(mLastController);
        cancelController(mGetRecommendListController);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (mChoiceSharesPageDataLoader != null) {
            mChoiceSharesPageDataLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (mShareListAdapterHeadItem != null) {
            mShareListAdapterHeadItem.release();
        }
        releaseCommonAdapter(mSharesListAdapter);
    }

    /**
     * Builds the list, the pull-to-refresh view and the page loader. mShareListAdapterHeadItem is
     * still null here on first creation.
     */
    private void initView(View view) {
        mShareListView = (RecyclerView) view.findViewById(R.id.choice_shares_list_view);
        mShareListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mShareListView.addItemDecoration(new DividerDecoration(getActivity()));

        // Bound to the list so it can look up the visible rows when scrolling stops.
        mAutoPlayCalculator = new AutoPlayCalculator(mShareListView);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        // A pull forces the tag strip to reload and fetches the first page without cache, so the
        // server answer replaces what is shown.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isRefreshData = true;
                if (mShareListAdapterHeadItem != null) {
                    mShareListAdapterHeadItem.checkData(true);
                }
                loadFirstPageData(false);
            }
        });

        // The fragment's scroll listener is passed in. The last argument is 5 on Wi-Fi and 2
        // otherwise, chosen once when the view is created.
        mChoiceSharesPageDataLoader = new PageDataLoader<ChoiceSharesBean>(mShareListView, mOnScrollListener, false, 20, (NetworkUtils.isWifiConnected(getContext())) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<ChoiceSharesBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = ShareController.getInstance().getChoiceShares(getLoginAccount(), needCache, mTagType, pageNextNo, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<ChoiceSharesBean> listener, long pageNextNo, int pageNum, int pageSize) {
                isRefreshData = false;
                cancelController(mLastController);
                registController(mLastController = ShareController.getInstance().getChoiceShares(getLoginAccount(), false, mTagType, pageNextNo, pageSize, listener));
            }

        };
        mChoiceSharesPageDataLoader.setDepositLoadingViewHeadItem(mShareListAdapterHeadItem);
        // The loader also drives the pull-to-refresh indicator. All page results go to
        // mGetChoiceSharesListener through the delegate listener below.
        mChoiceSharesPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mChoiceSharesPageDataLoader.setDelegateLoadListener(mGetChoiceSharesListener);
    }

    /**
     * Handles the light/full bind switch, autoplay and the removal of the special-care prompt.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        // Net vertical scroll in pixels since the last reset.
        private int scrollDY = 0;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            // On idle, visible rows load their full bean and refresh likes, then autoplay picks a
            // row.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                mBindFull = true;
                mSharesListAdapter.loadAllFullShareBean();
                mSharesListAdapter.updateAllItemLikes();

                if (AutoPlayCalculator.canAutoPlay()) {
                    mAutoPlayCalculator.idle();
                }
            } else {
                // Any dragging or settling state makes newly bound rows use the lighter bind.
                mBindFull = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (AutoPlayCalculator.canAutoPlay()) {
                mAutoPlayCalculator.scrolling();
            }

            // Upward and downward movement cancel each other out, and only the magnitude is
            // compared. For example, downward moves of 12, 10 and 9 give -31 and cross the 30 px
            // limit. scrollDY is reset while no ids are pending and when the limit is crossed.
            scrollDY -= dy;
            if(mShowSpecialAttentionList.isEmpty()){
                scrollDY = 0;
                return;
            }

            // Once the net scroll passes 30 px, every share loses its special-care flag. The list
            // is then redrawn and the pending ids are dropped, so the prompt shows only until the
            // user scrolls away.
            if (Math.abs(scrollDY) > 30) {
                for (ShareBean sb : mSharesListAdapter.getData()) {
                    sb.isNeedShowSpecialCare = false;
                }
                mSharesListAdapter.notifyDataSetChanged();
                mShareListView.invalidate();
                scrollDY = 0;
                mShowSpecialAttentionList.clear();
            }
        }
    };

    /**
     * Receives cache and network results for every page. Each callback returns early once the
     * activity or the views are gone.
     */
    private Listener<ChoiceSharesBean> mGetChoiceSharesListener = new Listener<ChoiceSharesBean>() {
        @Override
        public void onCacheComplete(Controller controller, ChoiceSharesBean result) {
            // Cached results are applied only when non-empty.
            if (getActivity() == null || result == null) {
                return;
            }
            if (mShareListAdapterHeadItem == null || mSharesListAdapter == null || mShareListView == null) {
                return;
            }

            if (result == null || result.shares == null || result.shares.isEmpty()) {
                return;
            }
            mShareListAdapterHeadItem.setLoading(false);
            // A cached first page fills only an empty list, so it never overwrites rows already
            // shown. A cached later page is appended.
            if (mChoiceSharesPageDataLoader.isLoadFirstData()) {
                if (mSharesListAdapter.isDataEmpty()) {
                    mSharesListAdapter.setData(result.shares);
                    mShareListView.invalidate();
                }
            } else {
                mSharesListAdapter.addDatas(result.shares);
                mShareListView.invalidate();
            }
        }

        @Override
        public void onNext(Controller controller, ChoiceSharesBean result) {
            if (getActivity() == null || result == null) {
                return;
            }
            if (mShareListAdapterHeadItem == null || mSharesListAdapter == null || mShareListView == null) {
                return;
            }

            if (result.shares != null && !result.shares.isEmpty()) {
                mShareListAdapterHeadItem.setLoading(false);
                if (mChoiceSharesPageDataLoader.isLoadFirstData()) {
                    // Applies only to a pull-to-refresh that brings back the same top share. For
                    // example, if the top id stays 42, the list has not changed, so a
                    // recommendation row is requested and inserted at index 1.
                    if (!mSharesListAdapter.isDataEmpty() && result.shares.get(0).id == mSharesListAdapter.getData().get(0).id  && isRefreshData && !isRequestingRecommendData) {
                        getRecommendListRequest(true);
                    }
                    mSharesListAdapter.setData(result.shares);
                } else {
                    mSharesListAdapter.addDatas(result.shares);
                }

                mShareListView.invalidate();

            }

            // Load-more turns off when a page is empty or the list holds at least result.count
            // items. For example, with count 45, 40 loaded items keep it on and 45 turn it off.
            if (result.shares == null || result.shares.isEmpty() ||  mSharesListAdapter.getDataCount() >= result.count) {
                if (mChoiceSharesPageDataLoader.isLoadMoreEnabled()) {
                    mChoiceSharesPageDataLoader.setLoadMoreEnabled(false);
                    // The footer depends on isLoadMoreEnabled through hasFootView, so header and
                    // footer are refreshed only when that flag actually changes.
                    mSharesListAdapter.updateHeaderAndFooter();
                }
            } else {
                if (!mChoiceSharesPageDataLoader.isLoadMoreEnabled()) {
                    mChoiceSharesPageDataLoader.setLoadMoreEnabled(true);
                    mSharesListAdapter.updateHeaderAndFooter();
                }

                // A short first page is topped up at once. For example, with a page size of 20, a
                // first page of 12 and a larger count, the next page is loaded right away.
                if (mChoiceSharesPageDataLoader.isLoadFirstData() && mSharesListAdapter.getDataCount() < mChoiceSharesPageDataLoader.getPageSize()) {
                    mChoiceSharesPageDataLoader.loadNextPageData();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            if (getActivity() == null) {
                return;
            }
            if (mShareListAdapterHeadItem == null || mSharesListAdapter == null || mShareListView == null) {
                return;
            }
            isRefreshData = false;
            if (mSharesListAdapter.isDataEmpty()) {
                mShareListAdapterHeadItem.setNoDataView(PetStringUtil.getString(R.string.loading_no_data));
            }
            if (AutoPlayCalculator.canAutoPlay()) {
                // Autoplay evaluation is delayed by 300 ms so it runs after the new rows are laid
                // out.
                mShareListView.postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        mAutoPlayCalculator.idle();
                    }

                }, 300);
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if (getActivity() == null) {
                return;
            }
            if (mShareListAdapterHeadItem == null || mSharesListAdapter == null) {
                return;
            }
            if (mSharesListAdapter.isDataEmpty()) {
                if (mShareListAdapterHeadItem != null) {
                    mShareListAdapterHeadItem.setLoadedFailed(error.getDetail());
                }
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };


    /**
     * Pauses the header ad carousel. It is called when the page is hidden.
     */
    private void stopViewpagerScroll(){
        if (mShareListAdapterHeadItem != null) {
            mShareListAdapterHeadItem.stopScrollView();
        }
    }

    /**
     * Resumes the header ad carousel. It is called when the page becomes visible.
     */
    private void startViewpagerScroll(){
        if (mShareListAdapterHeadItem != null) {
            mShareListAdapterHeadItem.starScrollView();
        }
    }

    /**
     * Stops every autoplaying video row through the calculator. It is public so the host can stop
     * playback too.
     */
    public void stopPlayVideo() {
        if (mAutoPlayCalculator != null) {
            mAutoPlayCalculator.deactivateAll();
        }
    }

    /**
     * When the first visible position is past 3 the list jumps instantly, otherwise it scrolls
     * smoothly. For example, from position 10 it jumps and from position 2 it animates.
     */
    public void jumpToListHead() {
        if (mShareListView != null) {
            if (((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition() > 3) {
                mShareListView.scrollToPosition(0);
            } else {
                mShareListView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Does nothing before initView has created the loader.
     */
    private void loadFirstPageData(boolean isNeedCache) {
        if (mChoiceSharesPageDataLoader != null) {
            mChoiceSharesPageDataLoader.loadFirstPageData(isNeedCache);
        }
    }

    /**
     * Adapter header. It holds the loading, no-data and failure states, with the ad carousel and
     * tag strip as content.
     */
    private class ShareListAdapterHeadItem extends WithLoadingViewHeadItem {
        private AdsView mAdsView;
        private HorizonTagView mTagView;

        public ShareListAdapterHeadItem(Activity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        public int getContentLayoutResId() {
            return R.layout.adview_item_choice;
        }

        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            mAdsView = (AdsView) root.findViewById(R.id.ad_view);
            mTagView = (HorizonTagView) root.findViewById(R.id.horizontal_list);
        }

        @Override
        public void onSetViews() {
            super.onSetViews();
            mTagView.setOnClickTagListener(new HorizonTagView.OnClickTagListener() {
                @Override
                public void onUpdateDate() {

                }

                @Override
                public void onTouchView(boolean touch) {
                    // Pull-to-refresh is off while the tag strip is touched, so a drag on the
                    // strip is not taken as a pull.
                    mPullToRefreshView.setPullEnable(!touch);
                }

                @Override
                public void onClickItem(int position, TagBean tagBean) {
                    // Switching tags empties the list first, so the empty-list loading state shows
                    // until the new tag's first page arrives.
                    ShowStatisticEvent.sendStatisticEvent(3010003, "type", tagBean.tagId);
                    mSharesListAdapter.clearDatas();
                    mTagType = tagBean.tagId;
                    loadFirstPageData(true);
                }
            });
            // Logs two click statistics, then opens by openType: 1 in the in-app web view, 2
            // through the command handler, 3 externally. Any other value only logs the statistics.
            mAdsView.loadData(1, true, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    Map<String, Object> params = new ArrayMap<String, Object>();
                    params.put("type", adBean.id);
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12016, params));
                    Map<String, Object> params1 = new ArrayMap<String, Object>();
                    params1.put("place", adBean.placeType);
                    params1.put("bannerId", adBean.id);
                    StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", params1));
                    if (adBean.openType == 1) {
                        PublicWebViewActivity.launch(ChoiceShareListFragment.this.getActivity(), adBean.redirectUrl, adBean.content);
                    } else if (adBean.openType == 2) {
                        new DraviDorCommandHandlers(ChoiceShareListFragment.this.getActivity()).executeCommand(adBean.redirectUrl);
                    } else if (adBean.openType == 3) {
                        PublicWebViewActivity.launchExternal(ChoiceShareListFragment.this.getActivity(), adBean.redirectUrl);
                    }
                }
            });
            mTagView.loadTagData(true);
        }


        @Override
        public void onClickLoadFailView() {
            loadFirstPageData(true);
        }

        @Override
        public int getLoadingViewHeight() {
            return ScreenUtils.px2dp(ChoiceShareListFragment.this.getContext(), mShareListView.getMeasuredHeight());
        }

        /**
         * Null until onBindViews has run, so calls before binding do nothing.
         */
        public void starScrollView() {
            if (mAdsView != null) {
                mAdsView.startViewpagerScroll();
            }
        }

        public void stopScrollView() {
            if (mAdsView != null) {
                mAdsView.stopViewpagerScroll();
            }
        }

        public void release() {
            if (mAdsView != null) {
                mAdsView.release();
            }
            if (mTagView != null) {
                mTagView.release();
            }
        }

        /**
         * force is passed on to the tag strip. Pull-to-refresh and CheckDataEvent pass true.
         */
        public void checkData(boolean force){
            if(mTagView != null){
                mTagView.onCheckData(force);
            }
        }

        /**
         * Called on a skin change so the tag strip redraws.
         */
        public void notifyTagDataChangeInvalidate(){
            if(mTagView != null){
                mTagView.resetView();
            }
        }

    }


    /**
     * First-time explanation dialog. Confirming sends the special-attention request and the other
     * button only closes the dialog.
     */
    private void showSpecialAttentionDialog(final UserBean userBean) {
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1223), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                specialAttentionRequest(userBean);
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                getDialogModule().dismissDialog();
            }
        });
    }

    /**
     * Only failures get a response here, as a toast. This listener makes no changes to the list on
     * success.
     */
    private void specialAttentionRequest(final UserBean userBean) {
        registController(UserController.getInstance().specialAdd(getLoginAccount(), userBean, new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }


    /**
     * A share row that the autoplay calculator can also measure and start or stop. Row actions
     * open pages, send like and follow requests, or open the share panel.
     */
    private class ShareListItem extends ShareItem implements ListItem {
        /**
         * Reused on each visibility check to avoid allocating rectangles.
         */
        private final Rect mCurrentViewRect = new Rect();
        private final Rect mCurrentGlobalRect = new Rect();
        @Override
        public int getVisibilityPercents() {
            int percents = 0;
            content.getLocalVisibleRect(mCurrentViewRect);
            content.getGlobalVisibleRect(mCurrentGlobalRect);
            int height = content.getHeight();
            if (mCurrentViewRect.top == 0 && mCurrentViewRect.bottom == height) {
                if (mCurrentGlobalRect.top > 0 && mCurrentGlobalRect.bottom > height) {
                    percents = 100;
                } else {
                    percents = 0;
                }
            } else if (mCurrentViewRect.top > 0) {
                percents = Math.max(1, (height - mCurrentViewRect.top) * 100) / height;
            } else if (mCurrentViewRect.bottom < height) {
                percents = Math.max(1, mCurrentViewRect.bottom * 100) / height;
            }

            return percents;
        }

        @Override
        public boolean isActive() {
            return content.isVideoPlaying();
        }

        @Override
        public void setActive() {
            // Calling setActive on a row that is already playing does nothing.
            if (!isActive()) {
                content.playVideo();
            }
        }

        @Override
        public void deactivate() {
            if (isActive()) {
                content.stopPlayVideo();
            }
        }

        @Override
        public void onUpdateViews(ShareBean model, int position) {
            super.onUpdateViews(model, position);
            content.stopPlayVideo();
        }

        @Override
        public boolean isLoadFull() {
            return mBindFull;
        }

        @Override
        public boolean isShowTime() {
            return false;
        }

        @Override
        public void onClickContent(ShareBean model) {
            if (model != null && !StringUtils.isEmptyOrBlank(model.redirectUrl)) {
                if (model.openType == 2) {
                    new DraviDorCommandHandlers(getActivity()).executeCommand(model.redirectUrl);
                    return;
                }
                if (model.openType == 1) {
                    PublicWebViewActivity.launch(getActivity(), model.redirectUrl, "");
                    return;
                }
                if (model.openType == 3) {
                    Uri uri = UriUtils.parseUri(model.redirectUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (IntentUtils.isIntentAvailable(ChoiceShareListFragment.this.getContext(), intent)) {
                        ChoiceShareListFragment.this.startActivity(intent);
                        return;
                    }
                }
            }

            // 无可用跳转时进入分享详情
            ShareDetailActivity.launch(getActivity(), model.id, model);
            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12020));
        }

        @Override
        public void onClickLike(ShareBean model) {
            registController(ShareController.getInstance().likeShare(getLoginAccount(), model, null));
        }

        @Override
        public void onClickUnLike(ShareBean model) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            registController(ShareController.getInstance().unlikeShare(getLoginAccount(), model, null));
        }

        @Override
        public void onShowShareView(ShareBean model) {
            share(model);
        }

        @Override
        public void onClickParty(ShareBean model, PartyBean party) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (!(getActivity() instanceof SharePartyDetailAcivity) || ((SharePartyDetailAcivity)getActivity()).getPartyId() != model.activity.id) {
                SharePartyDetailAcivity.launch(getActivity(), model.activity.id, model.activity);
            }
        }

        @Override
        public void onClickComment(ShareBean model) {
            if(InterceptUtils.interceptAvatar()){
                return;
            }
            ShareDetailActivity.launchToComment(getActivity(), model.id, model, true);
            ShowStatisticEvent.sendStatisticEvent(12094, "type", 4);
        }

        @Override
        public void onClickMoreComment(ShareBean model) {
            ShareDetailActivity.launch(getActivity(), model.id, model);
        }

        @Override
        public void onClickItem(ShareBean model, int position) {
            if (model.isVideo() && content.isVideoPlaying()) {
                content.stopPlayVideo();
            } else {
                ShareDetailActivity.launch(getActivity(), model.id, model);
                StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12020));
            }
        }

        @Override
        public void onClickShareTitle(View v) {
            // Opens the author's space.
            if (model != null) {
                UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
            }
        }

        @Override
        public void onClickPet(View v) {
            // Opens the pet's space for this share's pet and author.
            if (model != null) {
                PetSpaceActivity.launch(getActivity(), model.pet.id, model.user.uid, model.user);
            }
        }

        @Override
        public void onClickSpecialAttention(View v) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if (MainUtils.getInstance().isFirstSpecialAttention(ChoiceShareListFragment.this.getContext())) {
                showSpecialAttentionDialog(model.user);
                MainUtils.getInstance().saveSpecialAttentionStatus(ChoiceShareListFragment.this.getContext());
            } else {
                specialAttentionRequest(model.user);
            }
        }

        @Override
        public void onClickAttention(View v) {
            if(InterceptUtils.interceptVistor()){
                return;
            }
            if (model.isSpecialAttention() || model.isAttention()) {
                registController(UserController.getInstance().delFriend(getLoginAccount(), model.user, new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(ChoiceShareListFragment.this.getContext(), error.getDetail());
                    }
                }));
            } else if (!model.isSpecialAttention() && !model.isAttention()) {
                if (InterceptUtils.interceptAvatar()){
                    return;
                }
                mShowSpecialAttentionList.add(model.id);
                registController(UserController.getInstance().addFriend(getLoginAccount(), model.user, model.pet, new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(ChoiceShareListFragment.this.getContext(), error.getDetail());
                    }
                }));
            }
        }

        @Override
        public Activity getActivity() {
            return ChoiceShareListFragment.this.getActivity();
        }
    }

    /**
     * When the uid matches, the new note and nickname are copied into the bean and adapter row i
     * is refreshed. Row i is the share index, even when the match is a review author.
     */
    private void checkUserNote(int i, UserBean user, UserNoteEvent event) {
        if (user.uid == event.user.uid) {
            user.note = event.user.note;
            user.nickName = event.user.nickName;
            mSharesListAdapter.updateItem(i);
            mShareListView.invalidate();
        }
    }

    /**
     * Rows are shares or recommendation rows, decided per bean. The adapter also gives the
     * sticky-header view id.
     */
    private class SharesListAdapter extends CommonRcvAdapter<ShareBean> implements StickyRecyclerHeadersAdapter {
        private static final int TYPE_SHARE = 1;
        private static final int TYPE_RECOMMEND = 2;
        protected SharesListAdapter(List<ShareBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, ShareBean shareBean) {
            return shareBean.mRecommendAttentionBean != null ? TYPE_RECOMMEND : TYPE_SHARE;
        }

        /**
         * Child index i plus the first visible position gives the adapter position. isDataPosition
         * leaves out the header and footer, and each visible share row then loads its full bean.
         */
        private void loadAllFullShareBean() {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                    if (holder == null || !(holder instanceof RcvAdapterItem)) {
                        continue;
                    }
                    if (((RcvAdapterItem)holder).getItem() instanceof ShareItem) {
                        ((ShareListItem)((RcvAdapterItem)holder).getItem()).loadFullShareBean();
                    }
                }
            }
        }

        /**
         * Same walk as above, refreshing like data on every visible share row.
         */
        private void updateAllItemLikes() {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                    if (holder == null || !(holder instanceof RcvAdapterItem)) {
                        continue;
                    }
                    if (((RcvAdapterItem)holder).getItem() instanceof ShareItem) {
                        ((ShareListItem)((RcvAdapterItem)holder).getItem()).updateLikeData();
                    }
                }
            }

        }

        /**
         * Refreshes likes only on the visible row whose bean id matches sb. Rows outside the
         * screen pick the change up when they are next bound.
         */
        private void updateItemLikes(ShareBean sb) {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    ShareBean shareBean = getItem(position);
                    if (shareBean == null || sb.id != shareBean.id) {
                        continue;
                    }
                    RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                    if (holder == null || !(holder instanceof RcvAdapterItem)) {
                        continue;
                    }
                    if (((RcvAdapterItem)holder).getItem() instanceof ShareItem) {
                        ((ShareItem)((RcvAdapterItem)holder).getItem()).updateLikeData();
                    }
                }
            }
        }

        /**
         * Same matching by id, refreshing the review block after a review is added or removed.
         */
        private void updateItemReviews(ShareBean sb) {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    ShareBean shareBean = getItem(position);
                    if (shareBean == null || sb.id != shareBean.id) {
                        continue;
                    }
                    RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                    if (holder == null || !(holder instanceof RcvAdapterItem)) {
                        continue;
                    }
                    if (((RcvAdapterItem)holder).getItem() instanceof ShareItem) {
                        ((ShareItem)((RcvAdapterItem)holder).getItem()).updateReviewData();
                    }
                }
            }
        }

        /**
         * Refreshes follow state on matching visible rows, using the logged-in uid to compare.
         */
        private void updateItemHeaderAttentionStatus(ShareBean sb) {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    ShareBean shareBean = getItem(position);
                    if (shareBean == null || sb.id != shareBean.id) {
                        continue;
                    }
                    RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                    if (holder == null || !(holder instanceof RcvAdapterItem)) {
                        continue;
                    }
                    if (((RcvAdapterItem)holder).getItem() instanceof ShareItem) {
                        ((ShareItem)((RcvAdapterItem)holder).getItem()).refreshShareAttentionData(sb, getLoginAccount().getUid());
                    }
                }
            }
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the header created in onSafeViewCreated and does not build a new one.
            return mShareListAdapterHeadItem;
        }

        @Override
        public boolean hasFootView() {
            return mChoiceSharesPageDataLoader != null && mChoiceSharesPageDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0 && mChoiceSharesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(ChoiceShareListFragment.this.getActivity(), mShareListView);
        }

        @Override
        public AdapterItem<ShareBean> onCreateItem(int itemViewType) {
            if (itemViewType == TYPE_SHARE) {
                return new ShareListItem();
            } else if (itemViewType == TYPE_RECOMMEND) {
                return mChoiceRecommendItem;
            }
            return null;
        }

        @Override
        public int getStickerHeaderViewId(int position) {
            return R.id.title_layout;
        }
    }

    /**
     * Fills per-platform share parameters from one share and shows the panel.
     */
    private void share(final ShareBean shareBean) {
        String imageUrl = shareBean.getImageUrl();
        String title;
        // The title template depends on whether the share is a video or a photo, with the author's
        // nickname filled in.
        if (shareBean.isVideo()) {
            title = String.format(PetStringUtil.getString(R.string.third_share_share_user_video), shareBean.user.nickName);
        } else {
            title = String.format(PetStringUtil.getString(R.string.third_share_share_user_photo), shareBean.user.nickName);
        }

        String content;
        // Content is built from the party title and the text. For example, title "Run" with text
        // "Hi" gives "#Run#Hi" and no text gives "#Run#". Without a party, the text is used, else
        // the default slogan string.
        if (shareBean.activity != null && !TextUtils.isEmpty(shareBean.activity.title)) {
            if (!TextUtils.isEmpty(shareBean.content)) {
                content = "#" +shareBean.activity.title + "#" + shareBean.content;
            } else {
                content = "#" + shareBean.activity.title + "#";
            }
        } else if (!TextUtils.isEmpty(shareBean.content)) {
            content = shareBean.content;
        } else {
            content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        }

        String wbContent;
        // The Weibo and Facebook text falls back to a photo or video line when the content is
        // empty or is the slogan.
        if (TextUtils.isEmpty(content) || content.equals(PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community))) {
            if (shareBean.isImage()) {
                wbContent = PetStringUtil.getString(R.string.third_share_share_photo);
            } else {
                wbContent = PetStringUtil.getString(R.string.third_share_share_video);
            }
        } else {
            wbContent = content;
        }


        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }

        // Each platform gets its own share URL from the share id, the author uid and a source
        // constant.
        mThirdShareBuilder.setDravidorParams(title, content, imageUrl,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_INSIDE), PetLinkConfig.getShareInfoLink(shareBean.id));
        mThirdShareBuilder.setWeiboParams(wbContent,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, imageUrl,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT),4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),4);
        mThirdShareBuilder.setFacebookParams(wbContent,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);

        // The panel is rebuilt on every share, and onBackKeyDown checks this latest panel.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Returns true only when it closed an open share view, so the host knows the back press was
     * handled.
     */
    public boolean onBackKeyDown() {
        if (mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null
                && mThirdSharePannel.getActionShareView().isShowing()) {
            mThirdSharePannel.getActionShareView().dismiss();
            return true;

        } else {
            return false;
        }
    }


    @Override
    public String getTitle() {
        return PetStringUtil.getString(R.string.pet_text_533);
    }

    /**
     * Redraws the tag strip and header, then rebinds all rows with the new skin.
     */
    public void onSkinChange() {
        LogUtils.e("choiceShareListFragment : onSkinChange");
        if (mShareListAdapterHeadItem != null) {
            mShareListAdapterHeadItem.notifyTagDataChangeInvalidate();
            mShareListAdapterHeadItem.onUpdateViews();
        }
        if (mSharesListAdapter != null) {
            mSharesListAdapter.notifyDataSetChanged();
            mShareListView.invalidate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckDataEvent event) {
        if (getActivity() == null) {
            return;
        }
        isNeedForceRefreshData = true;
        checkData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SubscribeEvent event) {
        // 活动收藏
        if (getActivity() == null) {
            return;
        }

        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.activity != null && sb.activity.id == event.partyBean.id) {
                sb.activity.isSubscribe = 1;
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnSubscribeEvent event) {
        // 活动取消收藏
        if (getActivity() == null) {
            return;
        }

        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.activity != null && sb.activity.id == event.partyBean.id) {
                sb.activity.isSubscribe = 0;
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        if (getActivity() == null) {
            return;
        }

        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.id == event.share.id) {
                sb.reviewNum += 1;
                if (sb.reviews == null) {
                    sb.reviews = new LinkedList<>();
                }
                sb.reviews.add(0, event.review);
                mSharesListAdapter.updateItemReviews(sb);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InvalidateShareTileViewEvent event) {
        if (getActivity() == null || mShareListView == null) {
            return;
        }
        mShareListView.invalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event) {
        if (getActivity() == null || mSharesListAdapter == null) {
            return;
        }

        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.id == event.share.id) {
                sb.reviewNum = Math.max(0, sb.reviewNum - 1);
                if (sb.reviews != null && event.review != null) {
                    for (int i = 0; i < sb.reviews.size(); i++) {
                        if (sb.reviews.get(i).id == event.review.id) {
                            sb.reviews.remove(i);
                            break;
                        }
                    }
                }
                mSharesListAdapter.updateItemReviews(sb);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent event) {
        // 分享点赞
        if (getActivity() == null || mSharesListAdapter == null) {
            return;
        }
        Account account = getLoginAccount();
        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.id == event.share.id) {
                sb.isLike = 1;
                sb.likeNum += 1;
                if (sb.likes == null) {
                    sb.likes = new LinkedList<>();
                }
                boolean isLike = false;
                for (UserBean userBean : sb.likes) {
                    if (userBean.uid == getLoginAccount().getUid()) {
                        isLike = true;
                        break;
                    }
                }
                if (!isLike) {
                    sb.likes.addFirst(account.makeUserBean());
                    mSharesListAdapter.updateItemLikes(sb);
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareUnLikeEvent event) {
        // 分享取消点赞
        if (getActivity() == null || mSharesListAdapter == null) {
            return;
        }
        Account account = getLoginAccount();
        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.id == event.share.id) {
                sb.isLike = 0;
                sb.likeNum = Math.max(0, sb.likeNum - 1);
                if (sb.likes != null) {
                    Iterator<UserBean> iterator = sb.likes.iterator();
                    while(iterator.hasNext()) {
                        UserBean like = iterator.next();
                        if (like.uid == account.getUid()) {
                            iterator.remove();
                        }
                    }
                }
                mSharesListAdapter.updateItemLikes(sb);
                break;
            }
        }
    }

    /** 列表需要展示特别关心*/
    private final List<Long> mShowSpecialAttentionList = new ArrayList<>();
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // 关注事件
        if (getActivity() == null || mShareListView == null || mSharesListAdapter == null) {
            return;
        }
        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.user.uid == event.user.uid) {
                sb.setAttention(true);
                if(mShowSpecialAttentionList.contains(sb.id)){
                    sb.isNeedShowSpecialCare = true;
                }
                mSharesListAdapter.updateItemHeaderAttentionStatus(sb);
                mShareListView.invalidate();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        // 取消关注事件
        if (getActivity() == null || mShareListView == null || mSharesListAdapter == null) {
            return;
        }
        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.user.uid == event.user.uid) {
                sb.setAttention(false);
                sb.isNeedShowSpecialCare = false;
                mSharesListAdapter.updateItemHeaderAttentionStatus(sb);
                mShareListView.invalidate();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        // 特别关注事件
        if (getActivity() == null || mShareListView == null || mSharesListAdapter == null) {
            return;
        }
        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.user.uid == event.user.uid) {
                sb.setSpecialAttention(true);
                sb.isNeedShowSpecialCare = false;
                mSharesListAdapter.updateItemHeaderAttentionStatus(sb);
                mShareListView.invalidate();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        // 取消特别关注事件
        if (getActivity() == null || mShareListView == null || mSharesListAdapter == null) {
            return;
        }
        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.user.uid == event.user.uid) {
                sb.setSpecialAttention(false);
                mSharesListAdapter.updateItemHeaderAttentionStatus(sb);
                mShareListView.invalidate();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        // 修改备注
        if (getActivity() == null || mShareListView == null || mSharesListAdapter == null) {
            return;
        }
        for (int i = 0; i < mSharesListAdapter.getDataCount(); i++) {
            ShareBean shareBean = mSharesListAdapter.getData().get(i);
            checkUserNote(i, shareBean.user, event);
            if (shareBean.reviews != null && shareBean.reviews.size() > 0) {
                for (ShareReviewBean reviewBean : shareBean.reviews) {
                    checkUserNote(i, reviewBean.user, event);
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDeleteEvent event) {
        if (getActivity() == null || mShareListView == null || mSharesListAdapter == null) {
            return;
        }
        for (int i = 0; i < mSharesListAdapter.getDataCount(); i++) {
            ShareBean shareBean = mSharesListAdapter.getData().get(i);
            if(shareBean.id == event.share.id){
                mSharesListAdapter.removeData(i);
                mShareListView.invalidate();
                break;
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharePublishEvent event) {
        // 通知已经发表成功
        if (getActivity() == null) {
            return;
        }
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.publish_success));
    }


    // 推荐关注
    private Controller mGetRecommendListController;
    /**
     * Visitors never get recommendations. Without a known location, lat and lng are sent as 0.
     */
    private void getRecommendListRequest(final boolean isAutoRefresh) {
        if (getLoginAccount().isVistor()) {
            return;
        }
        long lat = 0;
        long lng = 0;
        ClientLocation lastClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (lastClientLocation != null) {
            lat = lastClientLocation.getLongLat();
            lng = lastClientLocation.getLongLng();
        }

        cancelController(mGetRecommendListController);
        registController(mGetRecommendListController = ShareController.getInstance().getRecommendAttentions(getLoginAccount(), true, lat, lng, new Listener<AttentionsBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                isRequestingRecommendData = true;
            }

            @Override
            public void onNext(Controller controller, AttentionsBean result) {
                if (mChoiceRecommendItem != null) {
                    mChoiceRecommendItem.stopRotateView();
                }
                if (result != null && result.attentions != null && !result.attentions.isEmpty() && !mSharesListAdapter.isDataEmpty()) {
                    List<ShareBean> mShareBeans = mSharesListAdapter.getData();
                    ShareBean shareBean = new ShareBean();
                    shareBean.user = mShareBeans.get(0).user;
                    shareBean.address = mShareBeans.get(0).address;
                    // The synthetic bean copies the first share's user, address and pet. The
                    // attention and note handlers read sb.user.uid on every bean.
                    shareBean.pet = mShareBeans.get(0).pet;
                    shareBean.mRecommendAttentionBean = result;
                    // For example, [A, R, B] becomes [A, B] after the old row R is removed, then
                    // [A, R', B]. So there is at most one recommendation row, always at index 1.
                    if (isAutoRefresh) {
                        if (mShareBeans.size() > 1 && mShareBeans.get(1).mRecommendAttentionBean != null) {
                            mShareBeans.remove(1);
                        }

                        mShareBeans.add(1, shareBean);
                        mSharesListAdapter.setData(mShareBeans);
                        mShareListView.invalidate();
                    } else {
                        // A manual "change" tap only updates the existing recommendation row.
                        if (mChoiceRecommendItem != null) {
                            mChoiceRecommendItem.updateView(shareBean);
                        }
                    }
                }

                isRequestingRecommendData = false;
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                isRequestingRecommendData = false;
                if (mChoiceRecommendItem != null) {
                    mChoiceRecommendItem.stopRotateView();
                }
            }
        }));
    }



}
