/*
 * Shows a feed of moments: a header built from ads and circle lists, followed by paged recommended
 * posts whose videos can play automatically as they scroll into view. A refresh always runs the
 * same chain: loadAdvertsData fetches ads, then on completion or error calls loadCircleData, which
 * builds the header and then asks mPostsPageDataLoader for the first page; the page results go to
 * the listener from getListener. The adapter is created when the page becomes visible, and it can
 * be dropped again while hidden in low-memory mode, so every async callback checks the activity,
 * loader and adapter before touching the list. Event-bus messages force a refresh, bump a circle's
 * post count after publishing, or remove a deleted post. Each request kind keeps its current
 * Controller in a field and cancels it before starting a new one.
 */
package callara.client.android.petstar.ui.main;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.MomentMineBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsPostDeleteEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.http.bean.GetMomentRecommondPostListBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.event.CheckDataEvent;
import callara.client.android.petstar.ui.main.share.autoplay.AutoPlayCalculator;
import callara.client.android.petstar.ui.main.share.autoplay.EpoxyAutoPlayCalculator;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.moments.MomentsListActivity;
import callara.client.android.petstar.ui.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.moments.adaptermodel.MomentAdModel;
import callara.client.android.petstar.ui.moments.adaptermodel.MomentHomepageHeadModel;
import callara.client.android.petstar.ui.moments.adaptermodel.MomentHotImagesPostModel;
import callara.client.android.petstar.ui.moments.adaptermodel.MomentHotVideoPostModel;
import callara.client.android.petstar.ui.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Page in the main screen that reports its tab title through ITitleFragment; it casts its host to
 * MainActivity in several places, so it must be hosted by that activity.
 */
public class MomentsFragment extends PetstarFragment implements ShowFragment.ITitleFragment {

    private FixedRecyclerView mRecyclerView;

    /**
     * Pages the recommended posts. It is built in initView, its network calls come from the two
     * overrides there, and every page result is routed to the listener from getListener.
     */
    private PageDataLoader<GetMomentRecommondPostListBean> mPostsPageDataLoader;
    /**
     * Current request for a post page. It is cancelled before each new page request and again on
     * release.
     */
    private Controller mGetPostsListController;
    /**
     * Current circle-list request of the refresh chain. It is replaced and cancelled like the
     * other controllers.
     */
    private Controller mGetCircleListController;
    /**
     * Current advert request, the first step of every refresh chain.
     */
    private Controller mGetAdsDataController;


    /**
     * Null until the page is first shown, and set back to null when hidden in low-memory mode.
     * Callbacks that find it null stop the chain at that step.
     */
    private MomentAdapter mMomentAdapter;
    /**
     * Ads from the latest ad response, kept until the circle list arrives to build the header. It
     * stays at its previous value, possibly null, if the ad request fails.
     */
    private List<AdBean> mAdBeans;

    /**
     * Decides which visible video post plays. It is fed by mOnScrollListener and by a delayed idle
     * call after each page load.
     */
    private EpoxyAutoPlayCalculator mAutoPlayCalculator;

    /**
     * Set by CheckDataEvent, even while hidden, and cleared by onSafeCheckData once the page is
     * visible. A pending request is therefore served on the next visible check.
     */
    private boolean isNeedForceRefreshData;


    public static MomentsFragment newInstance() {
        MomentsFragment fragment = new MomentsFragment();
        return fragment;
    }

    /**
     * Turns on the skin module's view recording before inflation; onSafeViewCreated hands the
     * inflated tree to createSkinView and turns recording off. The two calls must bracket the
     * inflate.
     */
    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (((MainActivity) getActivity()).getSkinModule() != null) {
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = true;
        }
        View view = inflater.inflate(R.layout.fragment_moments, container, false);
        return view;
    }

    /**
     * After the base setup and skin registration, initView builds the list, loader and
     * pull-to-refresh. mRecyclerView and mPostsPageDataLoader are only usable after this runs.
     */
    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        if (((MainActivity) getActivity()).getSkinModule() != null) {
            ((MainActivity) getActivity()).getSkinModule().createSkinView(view);
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = false;
        }
        initView(view);
    }

    /**
     * When the page becomes visible, a missing adapter is created and attached and the loader is
     * reset, then checkData runs. When it is hidden through setUserVisibleHint in low-memory mode,
     * the adapter and its models are released. On the next show a new empty adapter is built, and
     * onSafeCheckData sees no models and reloads.
     */
    @Override
    protected void onSafeVisibilityChanged(boolean visible, boolean setUserVisibleHintHappened) {
        super.onSafeVisibilityChanged(visible, setUserVisibleHintHappened);
        if (visible) {
            if (mMomentAdapter == null) {
                mMomentAdapter = new MomentAdapter();
                mRecyclerView.setAdapter(mMomentAdapter);
                // A new adapter holds no pages, so the loader's paging state must start over to
                // match it.
                mPostsPageDataLoader.reset();
            }
            checkData();
        } else {
            if (setUserVisibleHintHappened && ProxyApplication.isLowmemoryOperationMode()) {
                mMomentAdapter = null;
                mRecyclerView.setAdapter(null);
            }
        }
    }

    /**
     * Registration is paired with the unregister in onSafeRelease.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Only acts while visible. A pending force flag always reloads; otherwise it reloads only when
     * the adapter exists, holds no models and no page load is running. For example, if the adapter
     * was just rebuilt after a low-memory release, it is empty and the chain restarts with cache
     * allowed. The flag is cleared in both branches.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (isVisibleToUser()) {
            if (isNeedForceRefreshData) {
                //主动刷新数据
                loadAdvertsData(true);
            } else {
                if (isVisibleToUser() && !mPostsPageDataLoader.isLoadingData()) {
                    //显示页面，数据清空，主动刷新。
                    if (mMomentAdapter != null && !mMomentAdapter.hasModels()) {
                        loadAdvertsData(true);
                    }
                }
            }
            isNeedForceRefreshData = false;
        }
    }

    /**
     * Cancels all three request kinds and leaves the event bus, so no further event handlers run
     * for this fragment.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mGetAdsDataController);
        cancelController(mGetCircleListController);
        cancelController(mGetPostsListController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    /**
     * Wires the list, the divider, the autoplay calculator, pull-to-refresh and the posts loader.
     * The loader is created last because it needs mRecyclerView and mOnScrollListener.
     */
    private void initView(View view) {
        mRecyclerView = (FixedRecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, header and page updates redraw rows in place without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), ContextCompat.getColor(BaseApplication.app, R.color.e7e7e7)) {
            // Suppresses the divider above position 0, the first row of the list; every other
            // position defers to the default rule.
            @Override
            public boolean isNeedDivider(int position) {
                if (position == 0) {
                    return false;
                }
                return super.isNeedDivider(position);
            }
        });

        mAutoPlayCalculator = new EpoxyAutoPlayCalculator(mRecyclerView);

        PullToRefreshView mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts the whole chain (ads, circles, first page) with cache
                // disabled.
                loadAdvertsData(false);
            }
        });

        // Smaller pages off Wi-Fi: 5 posts per request on Wi-Fi, 2 otherwise. The value is fixed
        // when the view is created and is not re-read if the network changes.
        int pageSize = NetworkUtils.isWifiConnected(getContext()) ? 5 : 2;
        // The loader receives mOnScrollListener, which is the only place the autoplay calculator
        // gets scroll events.
        mPostsPageDataLoader = new PageDataLoader<GetMomentRecommondPostListBean>(mRecyclerView, mOnScrollListener, true, 20, pageSize) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMomentRecommondPostListBean> listener, boolean needCache, long nextNo, int pageNo, int pageSize) {
                cancelController(mGetPostsListController);
                mGetPostsListController = MomentsController.getInstance().getMomentsRecommendPostsList(getLoginAccount(),
                        needCache, pageNo, pageSize, listener);
                registController(mGetPostsListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentRecommondPostListBean> listener, long nextNo, int pageNo, int pageSize) {
                cancelController(mGetPostsListController);
                mGetPostsListController = MomentsController.getInstance().getMomentsRecommendPostsList(getLoginAccount(),
                        false, pageNo, pageSize, listener);
                registController(mGetPostsListController);
            }
        };

        // The pull view is handed to the loader, and the delegate listener receives every page
        // result from both overrides above.
        mPostsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostsPageDataLoader.setDelegateLoadListener(getListener());
    }

    /**
     * First step of the refresh chain. Ad data only updates mAdBeans, and both completion and
     * error move on to loadCircleData with the same needCache, so a failed ad request still lets
     * the circles and posts load. Each callback returns early when the activity is gone or the
     * adapter or loader is missing, and the chain ends there.
     */
    private void loadAdvertsData(final boolean needCache) {
        cancelController(mGetAdsDataController);
        mGetAdsDataController = BusinessControllers.getInstance()
                .getAdverts(getLoginAccount(),
                        needCache, false, 12, new Listener<AdListBean>() {
                            @Override
                            public void onStart(Controller controller) {
                                super.onStart(controller);
                                if (getActivity() == null || mPostsPageDataLoader == null || mMomentAdapter == null) {
                                    return;
                                }
                                // Shows the loading state as soon as the ad request starts, before
                                // any header or posts exist.
                                mMomentAdapter.setupLoading();
                            }

                            @Override
                            public void onCacheComplete(Controller controller,
                                                        AdListBean bean) {
                                if (getActivity() == null || mPostsPageDataLoader == null || mMomentAdapter == null) {
                                    return;
                                }
                                // Cached ads are stored but not shown yet; the header is built
                                // only when circle data arrives.
                                mAdBeans = bean.ads;
                            }

                            @Override
                            public void onNext(Controller controller, AdListBean bean) {
                                if (getActivity() == null || mPostsPageDataLoader == null || mMomentAdapter == null) {
                                    return;
                                }
                                mAdBeans = bean.ads;

                            }

                            @Override
                            public void onComplete(Controller controller) {
                                if (getActivity() == null || mPostsPageDataLoader == null || mMomentAdapter == null) {
                                    return;
                                }
                                // Success continues the chain with the same cache choice.
                                loadCircleData(needCache);
                            }


                            @Override
                            public void onError(Controller controller,
                                                ClientException error) {
                                if (getActivity() == null || mPostsPageDataLoader == null || mMomentAdapter == null) {
                                    return;
                                }
                                // An ad failure is not reported; the chain simply continues.
                                loadCircleData(needCache);
                            }

                        });
        registController(mGetAdsDataController);
    }

    /**
     * Second step of the chain. Circle results build or refresh the header from mAdBeans plus the
     * circles, and completion or error starts the first posts page. A circle failure therefore
     * still loads posts, with no header change.
     */
    private void loadCircleData(final boolean needCache) {
        cancelController(mGetCircleListController);
        mGetCircleListController = MomentsController.getInstance()
                .getMomentsHomePageList(getLoginAccount(), needCache, new Listener<MomentsMainCirclesBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, MomentsMainCirclesBean result) {
                        if (getActivity() == null || mPostsPageDataLoader == null || mMomentAdapter == null) {
                            return;
                        }
                        mMomentAdapter.setupHeadModel(mAdBeans, result);
                        // Only the cached result re-shows the loading state, below the newly built
                        // header, while the network result is still pending.
                        mMomentAdapter.setupLoading();
                    }

                    @Override
                    public void onNext(Controller controller, MomentsMainCirclesBean result) {
                        if (getActivity() == null || mPostsPageDataLoader == null || mMomentAdapter == null) {
                            return;
                        }
                        mMomentAdapter.setupHeadModel(mAdBeans, result);
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        if (getActivity() == null || mPostsPageDataLoader == null || mMomentAdapter == null) {
                            return;
                        }
                        // Third step: the first page inherits needCache, so pull-to-refresh and
                        // failure retries bypass the cache all the way through.
                        mPostsPageDataLoader.loadFirstPageData(needCache);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        if (getActivity() == null || mPostsPageDataLoader == null || mMomentAdapter == null) {
                            return;
                        }
                        mPostsPageDataLoader.loadFirstPageData(needCache);
                    }
                });

        registController(mGetCircleListController);
    }


    /**
     * Turns page results into list models and footer states. Cached results only fill the list;
     * the network result also decides load-more, end or empty state, and may chain an extra page.
     * Completion schedules an autoplay check, and errors become either a full failure view or a
     * toast.
     */
    private Listener<GetMomentRecommondPostListBean> getListener() {
        return new Listener<GetMomentRecommondPostListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetMomentRecommondPostListBean result) {
                if (getActivity() == null || mPostsPageDataLoader == null || mMomentAdapter == null) {
                    return;
                }
                if (result == null || result.posts == null) {
                    return;
                }
                // While the loader reports a first-page load, old item models are cleared so the
                // page replaces them instead of appending.
                if (mPostsPageDataLoader.isLoadFirstData()) {
                    mMomentAdapter.clearAllItemModel();
                }
                mMomentAdapter.addPostModel(result.posts);
            }

            @Override
            public void onNext(Controller controller, GetMomentRecommondPostListBean result) {
                if (getActivity() == null || mPostsPageDataLoader == null || mMomentAdapter == null) {
                    return;
                }
                if (result == null) {
                    return;
                }
                if (result.posts != null) {
                    if (mPostsPageDataLoader.isLoadFirstData()) {
                        mMomentAdapter.clearAllItemModel();
                    }
                    mMomentAdapter.addPostModel(result.posts);
                }
                // Load-more stays on only while this page brought posts and the list holds fewer
                // post models than the server's count (the ads put in between are not counted).
                if (result.posts != null && !result.posts.isEmpty()
                        && mMomentAdapter.getItemModelsCount() - mMomentAdapter.getAdModelsCount() < result.count) {
                    // For example, with a server count of 30, 10 item models and 2 of them ads, 8
                    // < 30, so paging stays on and the has-more footer is shown.
                    mPostsPageDataLoader.setLoadMoreEnabled(true);
                    mMomentAdapter.setupLoadHasMore();

                    //如果加载的是第一页，而且第一页的内容低于一页的个数请求第二页作为第一页展示
                    if (mPostsPageDataLoader.isLoadFirstData()
                            && mMomentAdapter.getItemModelsCount() < mPostsPageDataLoader.getPageSize()) {
                        // For example, with a page size of 5, a first page yielding 3 item models
                        // makes 3 < 5, so the next page is fetched immediately to fill the screen.
                        mPostsPageDataLoader.loadNextPageData();
                    }
                } else {
                    // Reached when the page has no posts or the server count is met. An empty list
                    // shows the no-data state; otherwise the end footer is shown.
                    mPostsPageDataLoader.setLoadMoreEnabled(false);
                    if (!mMomentAdapter.hasItemModel()) {
                        mMomentAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                    } else {
                        mMomentAdapter.setupLoadEnd();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null || mPostsPageDataLoader == null || mMomentAdapter == null) {
                    return;
                }
                // The 300 ms delay lets the newly added rows go through layout before the
                // calculator measures their visibility and picks a video.
                if (AutoPlayCalculator.canAutoPlay()) {
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAutoPlayCalculator.idle();
                        }
                    }, 300);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null || mPostsPageDataLoader == null || mMomentAdapter == null) {
                    return;
                }
                // With nothing listed yet, the error replaces the list as a failure state using
                // the server detail, or two default strings when the detail is empty. With items
                // already shown, they are kept and only a toast appears.
                if (!mMomentAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(error.getDetail())) {
                        mMomentAdapter.setupLoadFailure(error.getDetail());
                    } else {
                        mMomentAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data), PetStringUtil.getString(R.string.pet_text_548));
                    }
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Title shown for this page by the host's tab strip.
     */
    @Override
    public String getTitle() {
        return PetStringUtil.getString(R.string.channel);
    }

    /**
     * The null check covers calls made before the view has been created.
     */
    public void jumpToListHead() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Stops every playing video in the list, and does nothing before initView has run.
     */
    public void stopPlayVideo() {
        if (mAutoPlayCalculator != null) {
            mAutoPlayCalculator.deactivateAll();
        }
    }

    /* ******************************************** 皮肤样式改变更新皮肤view布局 *****************************************************/
    public void onSkinChange() {
        // Rebinding the header after a skin change lets it restyle; nothing happens before the
        // header exists.
        if (mMomentAdapter != null && mMomentAdapter.hasHeaderModel()) {
            mMomentAdapter.notifyModel(mMomentAdapter.mHeadModel);
        }
    }

    /**
     * Epoxy adapter holding one optional header, the post and ad item models, and the loading and
     * load-more models given to its base class. Tapping the loading model's failure item restarts
     * the whole chain without cache.
     */
    private class MomentAdapter extends YCEpoxyAdapter {
        private MomentHomepageHeadModel mHeadModel;

        private MomentAdapter() {
            super(new LoadingModel() {
                @Override
                public void onClickLoadFailItem() {
                    loadAdvertsData(false);
                }
            }, new LoadMoreModel());
        }


        /**
         * Reuses the existing header by updating its data and notifying it. Otherwise it creates
         * the header with its click handlers, adds it, and then sets its data.
         */
        private void setupHeadModel(List<AdBean> adListBean, MomentsMainCirclesBean momentsMainCirclesBean) {
            if (hasHeaderModel() && mHeadModel != null) {
                mHeadModel.setup(adListBean, momentsMainCirclesBean);
                notifyModel(mHeadModel);
            } else {
                mHeadModel = new MomentHomepageHeadModel() {
                    @Override
                    public void onClickAdView(AdBean bean) {
                        // Visitors are stopped by interceptVistor. Other users send two statistics
                        // events and then open the banner: openType 1 in the in-app web view, 2
                        // through the command handler, 3 via launchExternal. Any other openType
                        // records statistics only.
                        if (bean != null) {
                            if (!InterceptUtils.interceptVistor()) {
                                Map<String, Object> para = new ArrayMap<>();
                                para.put("place", bean.placeType);
                                para.put("bannerId", bean.id);
                                StatisticsController.getInstance().onStatisticsEvent(
                                        YcStatistics.newCommonStatistics("banner_click", para));

                                Map<String, Object> umengPara = new ArrayMap<>();
                                umengPara.put("bannerId", String.valueOf(bean.id));
                                umengPara.put("openType", String.valueOf(bean.openType));
                                StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(
                                        34003002, umengPara));

                                if (1 == bean.openType) {
                                    PublicWebViewActivity.launch(getActivity(),
                                            bean.redirectUrl, bean.content);
                                } else if (2 == bean.openType) {
                                    DraviDorCommandHandlers handlers = new DraviDorCommandHandlers(getActivity());
                                    handlers.executeCommand(bean.redirectUrl);
                                } else if (3 == bean.openType) {
                                    PublicWebViewActivity.launchExternal(getActivity(), bean.redirectUrl);
                                }
                            }
                        }
                    }

                    @Override
                    public void onClcikItem(MomentMineBean bean, int position) {
                        if (bean != null && bean.circle != null) {
                            if (bean.circle.circleType == 1) {
                                MomentsDetailActivity.launch(getActivity(), bean.circle.id);
                            } else if (bean.circle.circleType == 2) {
                                AdoptPetActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(37003008);//收养PV
                            } else if (bean.circle.circleType == 3) {
                                MatePetActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(37003009);//配套PV
                            }
                        }
                    }

                    @Override
                    public void onClcikMore() {
                        MomentsListActivity.launch(getActivity());
                        UmengStatistics.addStatisticEvent(37003001);
                    }
                };
                addHeaderModel(mHeadModel);
                mHeadModel.setup(adListBean, momentsMainCirclesBean);
            }
        }

        /**
         * Builds one model per post and adds the whole batch in one addItemModels call. Video is
         * checked before image and then ad, so a post flagged as both video and image becomes a
         * video model. Null posts and posts matching no kind are skipped.
         */
        private void addPostModel(List<MomentPostBean> posts) {
            if (posts == null || posts.isEmpty()) {
                return;
            }
            List<EpoxyModel<?>> models = new ArrayList<>();
            for (int i = 0; i < posts.size(); i++) {
                MomentPostBean postsBean = posts.get(i);
                // index is the position within this batch only, so an ad that comes first in any
                // page gets no top margin.
                final int index = i;
                if (postsBean != null && postsBean.isVideo()) {
                    MomentHotVideoPostModel model = new MomentHotVideoPostModel(postsBean) {
                        private final Rect mCurrentViewRect = new Rect();
                        private final Rect mCurrentGlobalRect = new Rect();

                        @Override
                        public void onClickItem(MomentPostBean model) {
                            // Tapping a video that is playing only stops it; otherwise the tap
                            // opens the target by openType, or falls back to the post detail.
                            if (model.isVideo() && getHolder().momentPostView.isVideoPlaying()) {
                                getHolder().momentPostView.stopPlayVideo();
                            } else {
                                if (model.openType == 1) {
                                    PublicWebViewActivity.launch(getActivity(),
                                            model.redirectUrl, model.content);
                                } else if (model.openType == 2) {
                                    DraviDorCommandHandlers handlers = new DraviDorCommandHandlers(getActivity());
                                    handlers.executeCommand(model.redirectUrl);
                                } else if (model.openType == 3) {
                                    PublicWebViewActivity.launchExternal(getActivity(), model.redirectUrl);
                                } else {
                                    StatisticsController.getInstance().onStatisticsEvent(
                                            UmengStatistics.newCommonStatistics(3021022));
                                    if (model.circle != null) {
                                        MomentsPostDetailActivity.launch(getActivity(), model.id, true);
                                    } else {
                                        MomentsPostDetailActivity.launch(getActivity(), model.id, false);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onClickMoments(MomentPostBean model) {
                            StatisticsController.getInstance().onStatisticsEvent(
                                    UmengStatistics.newCommonStatistics(3021021));//圈子
                            if (model != null && model.circle != null) {
                                if (model.circle.circleType == 1) {
                                    MomentsDetailActivity.launch(getActivity(), model.circle, 0);
                                } else if (model.circle.circleType == 2) {
                                    AdoptPetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(37003008);//收养PV
                                } else if (model.circle.circleType == 3) {
                                    MatePetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(37003009);//配套PV
                                }
                            }
                        }

                        @Override
                        public void onClickUserInfo(MomentPostBean model) {
                            if (model != null && model.user != null) {
                                UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                            }
                        }

                        @Override
                        public void onClickTopicLink(TopicBean topicLinkBean) {
                            if (topicLinkBean != null) {
                                TopicDetailActivity.launch(getActivity(), topicLinkBean.id);
                            }
                        }

                        @Override
                        public void onClickDelete(MomentPostBean model) {
                            showDeletePostDialog(model);
                        }


                        @Override
                        public long getLoginAccountUid() {
                            return getLoginAccount().getUid();
                        }

                        // For example, with height 400: local top 100 gives 30000 / 400 = 75, and
                        // local bottom 100 gives 10000 / 400 = 25. A fully shown local rect scores
                        // 100 only when the global rect has top > 0 and bottom > height; otherwise
                        // it scores 0. The score is also 0 with no holder.
                        @Override
                        public int getVisibilityPercents() {
                            int percents = 0;
                            if (getHolder() == null) {
                                return percents;
                            }

                            getHolder().momentPostView.getLocalVisibleRect(mCurrentViewRect);
                            getHolder().momentPostView.getGlobalVisibleRect(mCurrentGlobalRect);

                            int height = getHolder().momentPostView.getHeight();

                            if (mCurrentViewRect.top == 0 && mCurrentViewRect.bottom == height) {
                                if (mCurrentGlobalRect.top > 0 && mCurrentGlobalRect.bottom > height) {
                                    percents = 100;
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
                            // The calculator treats a post as active exactly while its view
                            // reports a playing video.
                            return getHolder() != null && getHolder().momentPostView.isVideoPlaying();
                        }

                        @Override
                        public void setActive() {
                            // Starting is skipped when the video is already playing, so repeated
                            // activation does not restart playback.
                            if (!isActive() && getHolder() != null) {
                                getHolder().momentPostView.playVideo();
                            }
                        }

                        @Override
                        public void deactivate() {
                            // Stopping is skipped when nothing is playing.
                            if (isActive() && getHolder() != null) {
                                getHolder().momentPostView.stopPlayVideo();
                            }
                        }
                    };
                    models.add(model);
                } else if (postsBean != null && postsBean.isImage()) {
                    MomentHotImagesPostModel model = new MomentHotImagesPostModel(postsBean) {
                        @Override
                        public void onClickItem(MomentPostBean model) {
                            if (model.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(),
                                        model.redirectUrl, model.content);
                            } else if (model.openType == 2) {
                                DraviDorCommandHandlers handlers = new DraviDorCommandHandlers(getActivity());
                                handlers.executeCommand(model.redirectUrl);
                            } else if (model.openType == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), model.redirectUrl);
                            } else {
                                StatisticsController.getInstance().onStatisticsEvent(
                                        UmengStatistics.newCommonStatistics(3021022));
                                if (model.circle != null) {
                                    MomentsPostDetailActivity.launch(getActivity(), model.id, true);
                                } else {
                                    MomentsPostDetailActivity.launch(getActivity(), model.id, false);
                                }
                            }
                        }

                        @Override
                        public void onClickMoments(MomentPostBean model) {
                            StatisticsController.getInstance().onStatisticsEvent(
                                    UmengStatistics.newCommonStatistics(3021021));//圈子
                            if (model != null && model.circle != null) {
                                if (model.circle.circleType == 1) {
                                    MomentsDetailActivity.launch(getActivity(), model.circle, 0);
                                } else if (model.circle.circleType == 2) {
                                    AdoptPetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(37003008);//收养PV
                                } else if (model.circle.circleType == 3) {
                                    MatePetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(37003009);//配套PV
                                }
                            }
                        }

                        @Override
                        public void onClickTopicLink(TopicBean topicLinkBean) {
                            if (topicLinkBean != null) {
                                TopicDetailActivity.launch(getActivity(), topicLinkBean.id);
                            }
                        }

                        @Override
                        public void onClickUserInfo(MomentPostBean model) {
                            if (model != null && model.user != null) {
                                UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                            }
                        }

                        @Override
                        public void onClickImage(MomentPostBean model, String[] imageUrls, int index) {
                            if (imageUrls != null && imageUrls.length > 0) {
                                ShowImagesActivity.launchToPosition(getActivity(), imageUrls, index);
                            }
                        }

                        @Override
                        public void onClickDelete(MomentPostBean model) {
                            showDeletePostDialog(model);
                        }

                        @Override
                        public long getLoginAccountUid() {
                            return getLoginAccount().getUid();
                        }
                    };
                    models.add(model);
                } else if (postsBean != null && postsBean.isPostAds) {
                    // Ad posts in the feed open their target by openType like banners, but with an
                    // empty title for the web view; other openTypes do nothing.
                    MomentAdModel model = new MomentAdModel(postsBean) {
                        @Override
                        public void onClcikItem(int openType, String redirectUrl) {
                            if (openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), redirectUrl, "");
                            } else if (openType == 2) {
                                DraviDorCommandHandlers handlers = new DraviDorCommandHandlers(getActivity());
                                handlers.executeCommand(redirectUrl);
                            } else if (openType == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), redirectUrl);
                            }
                        }

                        @Override
                        public boolean isShowMargin() {
                            return index != 0;
                        }
                    };
                    models.add(model);
                }
            }
            addItemModels(models);
        }

        /**
         * Counts the ad models among the item models so the load-more check compares only posts
         * with the server's count.
         */
        private int getAdModelsCount() {
            int count = 0;
            for (EpoxyModel<?> model : getItemModels()) {
                if (model instanceof MomentAdModel) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Scans the item models for the first image or video post with this id and removes it. Ad
         * models are never matched. The break right after removal ends the loop so it does not go
         * on over the list it just changed.
         */
        private void removePost(long postId) {
            List<EpoxyModel<?>> posts = getItemModels();
            for (EpoxyModel<?> postModel : posts) {
                if (postModel != null) {
                    if (postModel instanceof MomentHotImagesPostModel) {
                        MomentPostBean model = ((MomentHotImagesPostModel) postModel).getPostBean();
                        if (model != null && model.id == postId) {
                            removeModel(postModel);
                            break;
                        }
                    } else if (postModel instanceof MomentHotVideoPostModel) {
                        MomentPostBean model = ((MomentHotVideoPostModel) postModel).getPostBean();
                        if (model != null && model.id == postId) {
                            removeModel(postModel);
                            break;

                        }
                    }
                }
            }
        }
    }


    /**
     * Gated on canAutoPlay, a settled list triggers the calculator's idle pass and every scroll
     * step triggers its scrolling pass.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (AutoPlayCalculator.canAutoPlay()) {
                    mAutoPlayCalculator.idle();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (AutoPlayCalculator.canAutoPlay()) {
                mAutoPlayCalculator.scrolling();
            }
        }
    };

    /**
     * Confirmation dialog for deleting a post. Confirming sends the delete request with no
     * listener and records statistic code 1; cancelling records code 2. The list itself changes
     * only when a MomentsPostDeleteEvent arrives.
     */
    private void showDeletePostDialog(final MomentPostBean model) {
        DraviDorDialogBuilder builder = new DraviDorDialogBuilder(getActivity());
        builder.content(PetStringUtil.getString(R.string.moment_delete_post_dialog_title))
                .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        if (model != null) {
                            registController(MomentsController.getInstance().deleteMomentsPost(getLoginAccount()
                                    , model.id, model.topics, null));
                            UmengStatistics.addStatisticEvent(37003005, model.id, 1);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        UmengStatistics.addStatisticEvent(37003005, model.id, 2);
                    }
                }).show();
    }


    /**
     * The flag is set before the activity check, so a hidden page still reloads on its next
     * visible check; a visible page checks at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckDataEvent event) {
        isNeedForceRefreshData = true;
        if (getActivity() == null) {
            return;
        }
        if (isVisibleToUser()) {
            checkData();
        }
    }

    /**
     * Finds the first of the user's circles whose id matches the published post's circle,
     * increments its post count and re-sets the header with the changed bean. Nothing happens
     * before the header exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentAdapter == null || mMomentAdapter.mHeadModel == null) {
            return;
        }
        MomentsMainCirclesBean mainCirclesBean = mMomentAdapter.mHeadModel.getCirclesBean();
        if (mainCirclesBean != null && mainCirclesBean.myCircles != null && !mainCirclesBean.myCircles.isEmpty()) {
            for (int i = 0; i < mainCirclesBean.myCircles.size(); i++) {
                MomentMineBean myBean = mainCirclesBean.myCircles.get(i);
                if (myBean.circle.id == event.momentsId) {
                    ++myBean.postCount;
                    mMomentAdapter.mHeadModel.setup(mainCirclesBean);
                    break;
                }
            }
        }
    }

    /**
     * Removes the deleted post from the list; this returns early while the adapter or header model
     * is missing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostDeleteEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mMomentAdapter == null || mMomentAdapter.mHeadModel == null) {
            return;
        }
        mMomentAdapter.removePost(event.momentsPostId);
    }
}
