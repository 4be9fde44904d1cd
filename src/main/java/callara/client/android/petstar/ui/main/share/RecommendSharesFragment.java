/*
 * Shows a pull-to-refresh list of recommendation sections, with an ad banner and loading states in
 * a head row above them. Becoming visible creates the head item and adapter, then calls checkData;
 * onSafeCheckData decides whether to call loadData. loadData asks ShareController for the
 * recommendation list at the last known location. Cached and network results both pass through one
 * builder that turns the response into an ordered list of MomentsRecommend rows. RecommendAdapter
 * maps each row's tag to a layout type, and the item classes handle taps by logging statistics and
 * launching activities. A CheckDataEvent from the common event bus sets a flag that forces the
 * next check to reload.
 */
package callara.client.android.petstar.ui.main.share;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.RecommondStarUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetRecommendPetList;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.event.CheckDataEvent;
import callara.client.android.petstar.ui.gift.GiftRankActivity;
import callara.client.android.petstar.ui.main.ShowFragment;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.shares.BoysAndGirlsActivity;
import callara.client.android.petstar.ui.shares.FindFriendsActivity;
import callara.client.android.petstar.ui.shares.FriendsLikePetsActivity;
import callara.client.android.petstar.ui.shares.LatestShareActivity;
import callara.client.android.petstar.ui.shares.NearPetsActivity;
import callara.client.android.petstar.ui.shares.NewComerPetsActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.shares.ShareRankActivity;
import callara.client.android.petstar.ui.shares.StarAndPetsActivity;
import callara.client.android.petstar.ui.shares.adapteritem.RecommandBoysGirlsItem;
import callara.client.android.petstar.ui.shares.adapteritem.RecommandCharmItem;
import callara.client.android.petstar.ui.shares.adapteritem.RecommandCommonItem;
import callara.client.android.petstar.ui.shares.adapteritem.RecommandHotLikeItem;
import callara.client.android.petstar.ui.shares.adapteritem.RecommandStarPetItem;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * getTitle, required by ShowFragment.ITitleFragment, supplies the label the parent shows for this
 * page.
 */
public class RecommendSharesFragment extends PetstarFragment implements ShowFragment.ITitleFragment {
    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;
    private ShareListAdapterHeadItem mShareListAdapterHeadItem;
    private RecommendAdapter mRecommendAdapter;

    /**
     * Set in onStart and cleared only in onNext and onError, not in onComplete. onSafeCheckData
     * reads it so that a visible, empty list does not start a second load while one is running.
     */
    private boolean isRequestingData;
    /**
     * Set by onEventMainThread. It makes the next onSafeCheckData reload even when data is present
     * or a request is running, and that method clears it after each check.
     */
    private boolean isNeedForceRefreshData;

    /**
     * Keeps the only reference to the newest request, so loadData can cancel it before starting
     * another and onSafeRelease can cancel it on teardown.
     */
    private Controller mLastGetDataController;

    public static RecommendSharesFragment newInstance() {
        return new RecommendSharesFragment();
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(LocationModule.class);
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moments_recommend, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * The adapter is created lazily the first time the page is shown. The head item is created
     * once per fragment and reused, so the ad banner survives when the adapter is rebuilt.
     */
    @Override
    protected void onSafeVisibilityChanged(boolean visible, boolean calledBySetUserVisibleHint) {
        super.onSafeVisibilityChanged(visible, calledBySetUserVisibleHint);
        if (visible) {
            if (mRecommendAdapter == null) {
                // The adapter can be null again after a low-memory release while the head item
                // still exists, so the head item is not recreated here.
                if (mShareListAdapterHeadItem == null) {
                    mShareListAdapterHeadItem = new ShareListAdapterHeadItem(getActivity(), mRecyclerView);
                }
                // Starts with null data, so the freshly created adapter reports empty and the
                // following check triggers a load.
                mRecommendAdapter = new RecommendAdapter(null);
                mRecyclerView.setAdapter(mRecommendAdapter);
            }
            // The adapter must exist before this call, because onSafeCheckData calls
            // mRecommendAdapter.isDataEmpty() without a null check whenever the fragment is
            // visible.
            checkData();
            startViewpagerScroll();
        } else {
            stopViewpagerScroll();
            // Only a hide reported through the user-visible hint, such as swiping to another page,
            // drops the adapter, and only in low-memory mode. The next show rebuilds it empty and
            // reloads.
            if (calledBySetUserVisibleHint) {
                if (ProxyApplication.isLowmemoryOperationMode()) {
                    releaseCommonAdapter(mRecommendAdapter);
                    mRecommendAdapter = null;
                    mRecyclerView.setAdapter(null);
                }
            }
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration happens here and unregistration in onSafeRelease, so the two calls must
        // stay paired across these lifecycle callbacks.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The condition groups as (visible AND empty AND not requesting) OR forced. With nine
        // sections shown and no event, nothing loads. After a CheckDataEvent the reload happens
        // even if the page is hidden or a request is pending.
        if (((isVisibleToUser() && mRecommendAdapter.isDataEmpty()) && !isRequestingData) || isNeedForceRefreshData) {
            loadData(true);
        }
        // Cleared unconditionally, so a single event causes at most one forced reload.
        isNeedForceRefreshData = false;
    }

    private void initView(View view) {
        mRecyclerView = (FixedRecyclerView) view.findViewById(R.id.recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Item animations are off, so the whole-list replacement in setData and the redraw in
        // onSkinChange swap rows without animating.
        mRecyclerView.setItemAnimator(null);

        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        // A pull gesture takes the same path as the first load, including the cache flag, and
        // cancels any request still pending.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancelling before unregistering ends both sources of callbacks that could touch this
        // fragment once it is released.
        cancelController(mLastGetDataController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The ad banner is released later than the request and the event subscription. It is
        // skipped if the page was never shown, because the head item is created only on first
        // visibility.
        if (mShareListAdapterHeadItem != null) {
            mShareListAdapterHeadItem.release();
        }
    }

    /**
     * The null check lets the parent call this before the view is created.
     */
    public void jumpToListHead() {
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    private void stopViewpagerScroll() {
        if (mShareListAdapterHeadItem != null) {
            mShareListAdapterHeadItem.stopScrollView();
        }
    }

    private void startViewpagerScroll() {
        if (mShareListAdapterHeadItem != null) {
            mShareListAdapterHeadItem.starScrollView();
        }
    }

    /**
     * Every caller in this file passes true. The Listener callbacks update the shared flags, the
     * head item states and the pull-to-refresh view, and each checks getActivity() first because a
     * response can arrive after the fragment has left its activity.
     */
    private void loadData(boolean needCache) {
        // With no known location, a newly constructed ClientLatLng is sent, and its default
        // coordinates decide where the request points.
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if (clientLatLng == null) {
            clientLatLng = new ClientLatLng();
        }
        // The cancel must come before the assignment below overwrites the field; otherwise the old
        // controller could no longer be cancelled, either here or in onSafeRelease.
        cancelController(mLastGetDataController);
        // coordinates are sent as integer microdegrees
        registController(mLastGetDataController = ShareController.getInstance().getRecommedPetList(getLoginAccount(), needCache, (long) (clientLatLng.longitude * 1e6), (long) (clientLatLng.latitude * 1e6), new Listener<GetRecommendPetList>() {
            @Override
            public void onStart(Controller controller) {
                // Marks a request as in flight before any result callback, so a check during the
                // load skips a duplicate request.
                isRequestingData = true;
            }

            @Override
            public void onCacheFail(Controller controller) {
                // The loading spinner appears only when nothing is shown yet. Existing rows stay
                // visible when the cache misses.
                if (getActivity() != null && mRecommendAdapter != null && mRecommendAdapter.isDataEmpty()) {
                    if (mShareListAdapterHeadItem != null) {
                        mShareListAdapterHeadItem.setLoading(true);
                    }
                }
            }

            @Override
            public void onCacheComplete(Controller controller, GetRecommendPetList result) {
                if (getActivity() == null) {
                    return;
                }
                setRecommendList(result);
            }

            @Override
            public void onNext(Controller controller, GetRecommendPetList result) {
                // Cleared before the activity check, so a response that arrives after the activity
                // is gone still allows future loads.
                isRequestingData = false;
                if (getActivity() == null || mPullToRefreshView == null) {
                    return;
                }
                // Ends the pull gesture only on success. onError ends it with setRefreshFail
                // instead.
                mPullToRefreshView.setRefreshComplete();
                setRecommendList(result);
            }

            // Rows are built in a fixed order: the find-friends row with no list, then star pets,
            // latest, boys and girls, charm ranks, hot likes, newcomers, friends' likes and nearby
            // pets. A null or empty list drops its row. For example, a result with only latest and
            // nearPets yields three rows: find-friends, latest and nearby. A null result leaves
            // the adapter untouched.
            private void setRecommendList(GetRecommendPetList result) {
                if (result != null && mRecommendAdapter != null) {
                    List<MomentsRecommend> momentsRecommends = new ArrayList<>();
                    MomentsRecommend tagBean = new MomentsRecommend();
                    // The find-friends row is added for every non-null result. It carries only a
                    // tag, and its tagName stays null.
                    tagBean.tag = MomentsRecommend.TYPE_ACTIVITY;
                    momentsRecommends.add(tagBean);
                    if (result.starPets != null && !result.starPets.isEmpty()) {
                        MomentsRecommend starRecommBean = new MomentsRecommend();
                        starRecommBean.starPets = result.starPets;
                        starRecommBean.tag = MomentsRecommend.TYPE_STAR_AND_PETS;
                        // The title comes from TAG_NAMES at index TYPE_STAR_AND_PETS (0). This
                        // lookup, and the same lookup in each block below, depends on TAG_NAMES
                        // being ordered by the TYPE constants.
                        starRecommBean.tagName = PetStringUtil.getString(MomentsRecommend.TAG_NAMES[MomentsRecommend.TYPE_STAR_AND_PETS]);
                        momentsRecommends.add(starRecommBean);
                    }

                    if (result.latest != null && !result.latest.isEmpty()) {
                        MomentsRecommend latestBean = new MomentsRecommend();
                        latestBean.shares = result.latest;
                        latestBean.tag = MomentsRecommend.TYPE_LATEST;
                        latestBean.tagName = PetStringUtil.getString(MomentsRecommend.TAG_NAMES[MomentsRecommend.TYPE_LATEST]);
                        momentsRecommends.add(latestBean);
                    }
                    if (result.boysAndGirls != null && !result.boysAndGirls.isEmpty()) {
                        MomentsRecommend boysAndGirlsBean = new MomentsRecommend();
                        // Boys and girls and charm ranks both fill userBeans, which their item
                        // classes read in onClickIcon.
                        boysAndGirlsBean.userBeans = result.boysAndGirls;
                        boysAndGirlsBean.tag = MomentsRecommend.TYPE_BOYS_GIRLS;
                        boysAndGirlsBean.tagName = PetStringUtil.getString(MomentsRecommend.TAG_NAMES[MomentsRecommend.TYPE_BOYS_GIRLS]);
                        momentsRecommends.add(boysAndGirlsBean);
                    }
                    if (result.charmRanks != null && !result.charmRanks.isEmpty()) {
                        MomentsRecommend charmBean = new MomentsRecommend();
                        charmBean.userBeans = result.charmRanks;
                        charmBean.tag = MomentsRecommend.TYPE_CHARM_LIST;
                        charmBean.tagName = PetStringUtil.getString(MomentsRecommend.TAG_NAMES[MomentsRecommend.TYPE_CHARM_LIST]);
                        momentsRecommends.add(charmBean);
                    }

                    if (result.hotLikes != null && !result.hotLikes.isEmpty()) {
                        MomentsRecommend recommBean = new MomentsRecommend();
                        // Hot likes, newcomers, friends' likes, nearby and latest all fill shares,
                        // the field their items use for ShareDetailActivity.
                        recommBean.shares = result.hotLikes;
                        recommBean.tag = MomentsRecommend.TYPE_HOT_LIKE_PETS;
                        recommBean.tagName = PetStringUtil.getString(MomentsRecommend.TAG_NAMES[MomentsRecommend.TYPE_HOT_LIKE_PETS]);
                        momentsRecommends.add(recommBean);
                    }

                    if (result.newPets != null && !result.newPets.isEmpty()) {
                        MomentsRecommend recommBean = new MomentsRecommend();
                        recommBean.shares = result.newPets;
                        recommBean.tag = MomentsRecommend.TYPE_NEW_COMER_PETS;
                        recommBean.tagName = PetStringUtil.getString(MomentsRecommend.TAG_NAMES[MomentsRecommend.TYPE_NEW_COMER_PETS]);
                        momentsRecommends.add(recommBean);
                    }
                    if (result.friendsLikes != null && !result.friendsLikes.isEmpty()) {
                        MomentsRecommend recommBean = new MomentsRecommend();
                        recommBean.shares = result.friendsLikes;
                        recommBean.tag = MomentsRecommend.TYPE_FRIENDS_LIKE_PETS;
                        recommBean.tagName = PetStringUtil.getString(MomentsRecommend.TAG_NAMES[MomentsRecommend.TYPE_FRIENDS_LIKE_PETS]);
                        momentsRecommends.add(recommBean);
                    }
                    if (result.nearPets != null && !result.nearPets.isEmpty()) {
                        MomentsRecommend recommBean = new MomentsRecommend();
                        recommBean.shares = result.nearPets;
                        recommBean.tag = MomentsRecommend.TYPE_NEAR_PETS;
                        recommBean.tagName = PetStringUtil.getString(MomentsRecommend.TAG_NAMES[MomentsRecommend.TYPE_NEAR_PETS]);
                        momentsRecommends.add(recommBean);
                    }
                    // Replaces the whole list, so the cached and network results never mix.
                    mRecommendAdapter.setData(momentsRecommends);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }

                if (mRecommendAdapter == null) {
                    return;
                }
                if (mShareListAdapterHeadItem == null) {
                    return;
                }

                if (mRecommendAdapter.isDataEmpty()) {
                    // An empty list replaces the spinner with the no-data message in the head row.
                    mShareListAdapterHeadItem.setNoDataView(PetStringUtil.getString(R.string.loading_no_data));
                } else {
                    mShareListAdapterHeadItem.setLoading(false);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Cleared first, as in onNext, so a failed request does not block the next check
                // from loading.
                isRequestingData = false;
                if (getActivity() == null) {
                    return;
                }

                if (mRecommendAdapter == null) {
                    return;
                }
                if (mShareListAdapterHeadItem == null) {
                    return;
                }
                if (mPullToRefreshView == null) {
                    return;
                }
                // Ends the pull gesture in its failed state before the failure is reported.
                mPullToRefreshView.setRefreshFail();
                // With nothing shown, the failure appears in the head item, whose retry runs
                // onClickLoadFailView. With content shown, the rows stay and the error appears
                // only as a toast.
                if (mRecommendAdapter.isDataEmpty()) {
                    mShareListAdapterHeadItem.setLoadedFailed(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        }));
    }

    @Override
    public String getTitle() {
        return PetStringUtil.getString(R.string.pet_text_834);
    }

    /**
     * Rebinding every row makes items such as the find-friends row read SkinManager colours and
     * drawables again in onUpdateViews.
     */
    public void onSkinChange() {
        if (mRecommendAdapter != null) {
            mRecommendAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckDataEvent event) {
        isNeedForceRefreshData = true;
        if (getActivity() != null && isVisibleToUser()) {
            checkData();
        }
    }

    /**
     * One section row. The tag says which list field holds data: starPets for star pets; userBeans
     * for boys and girls and for charm ranks; shares for latest, hot likes, newcomers, friends'
     * likes and nearby. The find-friends row holds none.
     */
    public static class MomentsRecommend implements Serializable {
        private static final long serialVersionUID = 3824789970332670688L;

        /**
         * The TYPE values are also indices into TAG_NAMES. They do not set the display order,
         * which comes from setRecommendList, and they differ from the adapter's layout types.
         */
        public static final int TYPE_STAR_AND_PETS = 0;
        public static final int TYPE_HOT_LIKE_PETS = 1;
        public static final int TYPE_NEW_COMER_PETS = 2;
        public static final int TYPE_FRIENDS_LIKE_PETS = 3;
        public static final int TYPE_NEAR_PETS = 4;
        public static final int TYPE_ACTIVITY = 5;
        public static final int TYPE_LATEST = 6;
        public static final int TYPE_BOYS_GIRLS = 7;
        public static final int TYPE_CHARM_LIST = 8;

        /**
         * Nine entries, one for each TYPE constant at the same index. A new type must be added at
         * the index equal to its value. Index TYPE_ACTIVITY (5) is not read here, because the
         * find-friends row gets no tagName.
         */
        public static final int[] TAG_NAMES = new int[]{R.string.star_hot_people, R.string.pet_text_2431, R.string.pet_text_2432,
                R.string.pet_text_2433, R.string.pet_text_2434, R.string.pet_text_2436, R.string.moments_post_list_category_new, R.string.pet_text_2435, R.string.pet_text_2053};

        public int tag;
        public String tagName;
        public List<RecommondStarUserBean> starPets;
        public List<ShareBean> shares;
        public List<UserBean> userBeans;
    }

    /**
     * The head row above the sections. It holds the ad banner and, through
     * WithLoadingViewHeadItem, the loading, no-data and failure views that the request callbacks
     * switch between.
     */
    private class ShareListAdapterHeadItem extends WithLoadingViewHeadItem {
        private AdsView adsView;

        public ShareListAdapterHeadItem(Activity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        public int getContentLayoutResId() {
            return R.layout.adview_item;
        }

        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            // adsView stays null until the views are bound, which is why starScrollView,
            // stopScrollView and release all check it.
            adsView = (AdsView) root.findViewById(R.id.ad_view);
        }

        @Override
        public void onSetViews() {
            super.onSetViews();
            // A tap logs two statistics events and then opens the ad by openType: 1 opens the
            // in-app web view with redirectUrl and content, 2 runs redirectUrl as a command
            // through DraviDorCommandHandlers, and 3 opens redirectUrl externally. Any other
            // openType only logs.
            adsView.loadData(7, true, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    // The banner can outlive the fragment's attachment, so a tap with no activity
                    // is ignored before logging or navigating.
                    if (RecommendSharesFragment.this.getActivity() == null) {
                        return;
                    }
                    Map<String, Object> params = new ArrayMap<>();
                    params.put("type", adBean.id);
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12017, params));

                    Map<String, Object> params1 = new ArrayMap<>();
                    params1.put("place", adBean.placeType);
                    params1.put("bannerId", adBean.id);
                    StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", params1));

                    if (adBean.openType == 1) {
                        PublicWebViewActivity.launch(RecommendSharesFragment.this.getActivity(), adBean.redirectUrl, adBean.content);
                    } else if (adBean.openType == 2) {
                        new DraviDorCommandHandlers(RecommendSharesFragment.this.getActivity()).executeCommand(adBean.redirectUrl);
                    } else if (adBean.openType == 3) {
                        PublicWebViewActivity.launchExternal(RecommendSharesFragment.this.getActivity(), adBean.redirectUrl);
                    }
                }
            });
        }

        @Override
        public void onClickLoadFailView() {
            // Retry takes the same path as pull-to-refresh, with the cache enabled.
            loadData(true);
        }

        @Override
        public int getLoadingViewHeight() {
            // The recycler's measured height in pixels is converted to dp. Before the list is
            // measured, getMeasuredHeight returns 0, so the value passed on is then 0.
            return ScreenUtils.px2dp(RecommendSharesFragment.this.getContext(), mRecyclerView.getMeasuredHeight());
        }

        /**
         * Called when the page becomes visible, so the banner pages only while it can be seen.
         */
        public void starScrollView() {
            if (adsView != null) {
                adsView.startViewpagerScroll();
            }
        }

        /**
         * Called when the page is hidden, to stop the banner's automatic paging.
         */
        public void stopScrollView() {
            if (adsView != null) {
                adsView.stopViewpagerScroll();
            }
        }

        public void release() {
            if (adsView != null) {
                adsView.release();
            }
        }
    }

    /**
     * Shows the head item followed by one row per MomentsRecommend. getItemType turns a row's tag
     * into one of six layout types, and onCreateItem builds the matching item with its tap
     * handling.
     */
    private class RecommendAdapter extends CommonRcvAdapter<MomentsRecommend> {
        /**
         * Layout numbers are separate from the TYPE values. For example, TYPE_LATEST (6) maps to
         * LAYOUT_TYPE_COMMON (2), and TYPE_ACTIVITY (5) maps to LAYOUT_TAG_FIND_FRIEND, which is
         * also 5 only by coincidence.
         */
        private static final int LAYOUT_TYPE_COMMON = 2;
        private static final int LAYOUT_TAG_FIND_FRIEND = 5;
        private static final int LAYOUT_HOT_LIKES = 1;
        private static final int LAYOUT_TYPE_STAR_PET = 0;
        private static final int LAYOUT_TAG_BOYS_GIRLS = 4;
        private static final int LAYOUT_TAG_CHARM_LIST = 6;

        protected RecommendAdapter(List<MomentsRecommend> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, MomentsRecommend momentsRecommend) {
            // Four tags share the common layout, and a tag that matches no case also falls back to
            // it.
            switch (momentsRecommend.tag) {
                case MomentsRecommend.TYPE_STAR_AND_PETS:
                    return LAYOUT_TYPE_STAR_PET;
                case MomentsRecommend.TYPE_HOT_LIKE_PETS:
                    return LAYOUT_HOT_LIKES;
                case MomentsRecommend.TYPE_NEW_COMER_PETS:
                case MomentsRecommend.TYPE_FRIENDS_LIKE_PETS:
                case MomentsRecommend.TYPE_NEAR_PETS:
                case MomentsRecommend.TYPE_LATEST:
                    return LAYOUT_TYPE_COMMON;
                case MomentsRecommend.TYPE_ACTIVITY:
                    return LAYOUT_TAG_FIND_FRIEND;
                case MomentsRecommend.TYPE_BOYS_GIRLS:
                    return LAYOUT_TAG_BOYS_GIRLS;
                case MomentsRecommend.TYPE_CHARM_LIST:
                    return LAYOUT_TAG_CHARM_LIST;
            }
            return LAYOUT_TYPE_COMMON;
        }

        @Override
        public boolean hasHeadView() {
            // The head row is shown for the adapter's whole life, and it carries the loading and
            // error states even when no section rows exist.
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // The head item is created before the adapter in onSafeVisibilityChanged and is not
            // cleared in this file, so this returns the live instance and not null.
            return mShareListAdapterHeadItem;
        }

        @Override
        public AdapterItem<MomentsRecommend> onCreateItem(int itemViewType) {
            // getItemType returns only the six layout constants handled here, so the null default
            // is reached only by a type from elsewhere.
            switch (itemViewType) {
                case LAYOUT_TAG_FIND_FRIEND: {
                    return new AdapterItem<MomentsRecommend>() {
                        private TextView tvFindFriend;

                        @Override
                        public int getLayoutResId() {
                            return R.layout.item_recommend_find_friend;
                        }

                        @Override
                        public void onBindViews(View root) {
                            super.onBindViews(root);
                            tvFindFriend = (TextView) root.findViewById(R.id.tv_find_friends);
                        }

                        @Override
                        public void onUpdateViews(MomentsRecommend model, int position) {
                            super.onUpdateViews(model, position);
                            // Skin values are read on every bind, which is what lets onSkinChange
                            // restyle this row. A missing search drawable leaves the row's
                            // existing compound drawable in place.
                            Drawable searchDrawable = SkinManager.getInstance().getDrawableByName("skin_ic_search");
                            tvFindFriend.setTextColor(SkinManager.getInstance().getColor("skin_recommend_find", R.color.skin_recommend_find));
                            if (searchDrawable != null) {
                                tvFindFriend.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, null, null);
                            }
                        }

                        @Override
                        public void onClickItem(MomentsRecommend model, int position) {
                            // The visitor check runs first, then the avatar check. If either
                            // intercepts, the tap neither navigates nor logs.
                            if (InterceptUtils.interceptVistor()) {
                                return;
                            } else if (InterceptUtils.interceptAvatar()) {
                                return;
                            }
                            FindFriendsActivity.launch(getActivity());
                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12005));
                        }

                        @Override
                        public void onLongClickItem(MomentsRecommend model, int position) {
                        }
                    };
                }
                case LAYOUT_TYPE_STAR_PET:
                    return new RecommandStarPetItem() {
                        @Override
                        public void onClickMore() {
                            StarAndPetsActivity.launch(getActivity());
                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12006));
                        }

                        @Override
                        public void onClickIcon(MomentsRecommend model, int position) {
                            // The position is an index into this row's starPets. The size check
                            // ignores taps past the end; for example, with 3 pets a tap at
                            // position 3 does nothing.
                            List<RecommondStarUserBean> starPets = model.starPets;
                            if (starPets != null && starPets.size() > position) {
                                UserBean userBean = starPets.get(position);
                                UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                                StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12011));
                            }
                        }
                    };
                case LAYOUT_HOT_LIKES:
                    return new RecommandHotLikeItem() {
                        @Override
                        public void onClickMore() {
                            ShareRankActivity.launch(getActivity());
                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12008));
                        }

                        @Override
                        public void onClickIcon(MomentsRecommend model, int position) {
                            List<ShareBean> shareBeanList = model.shares;
                            // Bounds-checked against shares in the same way as the star-pet row.
                            // The ShareDetailActivity call passes the same numeric argument as the
                            // common row.
                            if (shareBeanList != null && shareBeanList.size() > position) {
                                ShareBean shareBean = shareBeanList.get(position);
                                ShareDetailActivity.launch(getActivity(), shareBean.id, 536870912);
                                StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12013));
                            }
                        }
                    };
                case LAYOUT_TAG_BOYS_GIRLS:
                    return new RecommandBoysGirlsItem() {

                        @Override
                        public void onClickMore(MomentsRecommend momentsRecommend) {
                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(3011052));
                            BoysAndGirlsActivity.launch(getActivity());
                        }

                        @Override
                        public void onClickIcon(MomentsRecommend model, int position) {
                            List<UserBean> userBeanList = model.userBeans;
                            // Opens the tapped user's space without logging any statistics, as
                            // does the charm row below.
                            if (userBeanList != null && userBeanList.size() > position) {
                                UserBean userBean = userBeanList.get(position);
                                UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                            }
                        }
                    };
                case LAYOUT_TAG_CHARM_LIST:
                    return new RecommandCharmItem() {
                        @Override
                        public void onClickMore(MomentsRecommend momentsRecommend) {
                            // More on the charm row is blocked for visitors only; unlike
                            // find-friends, there is no avatar check.
                            if (InterceptUtils.interceptVistor()) {
                                return;
                            }
                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(32002001));
                            GiftRankActivity.launch(getActivity());

                        }

                        @Override
                        public void onClickIcon(MomentsRecommend model, int position) {
                            List<UserBean> userBeanList = model.userBeans;
                            if (userBeanList != null && userBeanList.size() > position) {
                                UserBean userBean = userBeanList.get(position);
                                UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                            }
                        }
                    };
                case LAYOUT_TYPE_COMMON: {
                    return new RecommandCommonItem() {
                        @Override
                        public void onClickMore(MomentsRecommend model) {
                            // Opens the full list that matches the row's tag and logs its event. A
                            // tag without a case here leaves the tap with no effect.
                            switch (model.tag) {
                                case MomentsRecommend.TYPE_NEW_COMER_PETS: {
                                    NewComerPetsActivity.launch(getActivity());
                                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12009));
                                }
                                break;
                                case MomentsRecommend.TYPE_FRIENDS_LIKE_PETS: {
                                    FriendsLikePetsActivity.launch(getActivity());
                                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12010));
                                }
                                break;
                                case MomentsRecommend.TYPE_HOT_LIKE_PETS: {
                                    ShareRankActivity.launch(getActivity());
                                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12008));
                                }
                                break;
                                case MomentsRecommend.TYPE_NEAR_PETS: {
                                    NearPetsActivity.launch(getActivity());
                                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12007));
                                }
                                break;
                                case MomentsRecommend.TYPE_LATEST: {
                                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(3011030));
                                    LatestShareActivity.launch(getActivity());
                                }
                                break;
                            }
                        }

                        @Override
                        public void onClickIcon(MomentsRecommend model, int position) {
                            List<ShareBean> shareBeanList = model.shares;
                            if (shareBeanList != null && shareBeanList.size() > position) {
                                ShareBean shareBean = shareBeanList.get(position);
                                ShareDetailActivity.launch(getActivity(), shareBean.id, 536870912);
                                // The event id depends on the row's tag. A tag with no case in
                                // getMomentRecommendListEvent, such as TYPE_LATEST, logs event 0.
                                StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(getMomentRecommendListEvent(model.tag)));
                            }
                        }
                    };
                }
                default:
                    return null;
            }
        }

        /**
         * Maps a tag to the event id for a tap on an item inside a section. For example,
         * TYPE_NEAR_PETS gives 12012, and unmatched tags keep the initial 0.
         */
        private int getMomentRecommendListEvent(int typeMoment) {
            int statisticsEvent = 0;
            switch (typeMoment) {
                case MomentsRecommend.TYPE_NEW_COMER_PETS:
                    statisticsEvent = 12014;
                    break;
                case MomentsRecommend.TYPE_FRIENDS_LIKE_PETS:
                    statisticsEvent = 12015;
                    break;
                case MomentsRecommend.TYPE_HOT_LIKE_PETS:
                    statisticsEvent = 12013;
                    break;
                case MomentsRecommend.TYPE_NEAR_PETS:
                    statisticsEvent = 12012;
                    break;
                case MomentsRecommend.TYPE_STAR_AND_PETS:
                    statisticsEvent = 12011;
                    break;
            }
            return statisticsEvent;
        }
    }

}
