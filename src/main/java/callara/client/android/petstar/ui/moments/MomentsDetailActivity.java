/*
 * Shows one moments circle as a scrolling list: a header with the circle's detail and pinned
 * posts, then pages of video and image posts filtered by a category picked from a title-bar
 * dropdown. On first load and on refresh, loading runs in two steps. loadMomentsData fetches the
 * circle detail, and its network result (or its error, once a detail exists) starts the page
 * loader's first post page, whose listener fills PostAdapter. The header and row models read
 * mMomentDetailBean, mTopPostList, isShowStickLayout and mCurrentType live through anonymous
 * overrides, so the event-bus handlers change these fields and then re-bind the header. Scrolling
 * shows a sticky join bar once the header's top layout has scrolled off, slides the publish button
 * away and drives video auto-play.
 */
package callara.client.android.petstar.ui.moments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MomentBean;
import callara.client.android.library.bean.MomentDetailBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostDeleteEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.main.share.autoplay.AutoPlayCalculator;
import callara.client.android.petstar.ui.main.share.autoplay.EpoxyAutoPlayCalculator;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.moments.adaptermodel.MomentDetailHeadModel;
import callara.client.android.petstar.ui.moments.adaptermodel.MomentDetailImagesPostModel;
import callara.client.android.petstar.ui.moments.adaptermodel.MomentDetailVideoPostModel;
import callara.client.android.petstar.ui.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.uilibrary.droppy.DroppyMenuItem;
import callara.client.android.uilibrary.droppy.DroppyMenuPopup;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 动态详情
 */
public class MomentsDetailActivity extends PetstarActivity {

    /**
     * Category codes passed as the category to getMomentsPostList and compared with the id the
     * dropdown reports for a tapped item, so they serve as request values and as menu ids.
     */
    public static final int TYPE_ALL = 0; //所有动态
    public static final int TYPE_ESSENCE = 1; //精华动态
    public static final int TYPE_NEW = 2; //最新动态

    private TitleBar mTitleBar;
    private ImageView mTitleRightImageView;

    private View mTopStickLayout;
    private FrescoImageView mTopStickIcon;
    private TextView mTopStickName;
    private CornersTextView mTopStickJoinBtn;

    private LinearLayout mPublicLayout;

    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;

    private PostAdapter mPostAdapter;

    /**
     * Circle id taken from the launch intent; a missing or non-positive id makes onSafeCreate
     * finish before any view is built.
     */
    private long mMomentsId;
    private int mCurrentType = TYPE_ALL;
    /**
     * Stays null until a detail result arrives, unless the launcher passed a MomentBean, in which
     * case it starts as a partial bean holding only circle and dayNewPostCount. Publishing,
     * sharing and joining all return early while it is null.
     */
    private MomentDetailBean mMomentDetailBean; //圈子详细信息
    /**
     * Holds the same list object as mMomentDetailBean.topPosts, so removing an entry here in the
     * delete handler also changes the bean the header was bound with.
     */
    private List<MomentPostBean> mTopPostList; //圈子置顶帖子列表
    private PageDataLoader<GetMomentsPostListBean> mPostsPageDataLoader;
    /**
     * The latest post-list request; it is cancelled before each new page request, before a detail
     * reload and at release, so a late page from an old category or refresh cannot land in the
     * list.
     */
    private Controller mLastController;
    /**
     * Built anew on each open so the highlighted item follows mCurrentType; kept between opens so
     * a second title tap and the back key can dismiss it.
     */
    private DroppyMenuPopup mDroppyMenuPopup;

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Drives video rows during scrolling; calls go through only when
     * AutoPlayCalculator.canAutoPlay() returns true.
     */
    private EpoxyAutoPlayCalculator mAutoPlayCalculator;
    /**
     * True when the user has not joined the circle. It gates the sticky bar in the scroll listener
     * and the header's join button through isShowJoinBtn, and is set from each detail result and
     * from the join and quit events.
     */
    private boolean isShowStickLayout;

    /**
     * With only an id, no detail exists until the first cache or network result, so the header,
     * publish and share stay inactive until then.
     */
    public static void launch(Activity activity, long momentsId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentsDetailActivity.class).putExtra("momentsId", momentsId));
        }
    }

    /**
     * Reads momentBean.id for the id extra, so the bean must be non-null. The bean and the count
     * let onSafeCreate build a partial detail right away, and the count is later copied into every
     * detail result.
     */
    public static void launch(Activity activity, MomentBean momentBean, int todayNewPostCount) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentsDetailActivity.class)
                    .putExtra("momentsBean", momentBean)
                    .putExtra("momentsId", momentBean.id)
                    .putExtra("todayNewPostCount", todayNewPostCount));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent, which the check below treats as invalid.
        mMomentsId = getIntent().getLongExtra("momentsId", 0);
        if (mMomentsId <= 0) {
            finish();
        } else {
            // The detail results later replace this bean but copy its dayNewPostCount forward, so
            // the count from the launcher survives and is sent with join and quit requests.
            MomentBean momentBean = (MomentBean) getIntent().getSerializableExtra("momentsBean");
            if (momentBean != null) {
                mMomentDetailBean = new MomentDetailBean();
                mMomentDetailBean.circle = momentBean;
                mMomentDetailBean.dayNewPostCount = getIntent().getIntExtra("todayNewPostCount",0);
            }

            // Views must exist before initPageLoader, because the loader is built around
            // mRecyclerView and mPullToRefreshView and also sets the adapter.
            setContentView(R.layout.activity_moments_detail);
            initTitleBar();
            initView();
            initPageLoader();
            // Reports a statistics event whose "type" parameter carries the circle id.
            Map<String, Object> statisticsParamsMap = new ArrayMap<>();
            statisticsParamsMap.put("type", mMomentsId);
            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(
                    32003003, statisticsParamsMap));
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The title names the current category; it starts as the "all" text to match mCurrentType
        // = TYPE_ALL.
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
        mTitleBar.setTitleRightImageView(R.drawable.arrow_down_icon);
        mTitleRightImageView = mTitleBar.getTitleRightImageView();
        // Tapping the title opens the category dropdown, or closes it if it is already showing.
        mTitleBar.setTitleViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showPopWindow();
            }
        });

        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightView(R.drawable.moment_share_icon);
        // Share does nothing until a detail with a circle has loaded.
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                share();
            }
        });

        mTitleBar.setRightView2(R.drawable.moment_search_icon);
        // Opens search and reports a statistics event with the circle id.
        mTitleBar.setRightView2OnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MomentSearchActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(37003003, mMomentsId);
            }
        });
    }

    private void initView() {
        mTopStickLayout = findViewById(R.id.top_stick_layout);
        mTopStickIcon = (FrescoImageView) findViewById(R.id.top_stick_icon);
        mTopStickName = (TextView) findViewById(R.id.top_stick_name);
        mTopStickJoinBtn = (CornersTextView) findViewById(R.id.top_stick_join_btn);
        // Button on the sticky bar. Visitors are stopped by interceptVistor; otherwise joinMoments
        // sends join or quit depending on the current join state.
        mTopStickJoinBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!InterceptUtils.interceptVistor()) {
                    joinMoments();
                }
            }
        });

        mPublicLayout = (LinearLayout) findViewById(R.id.publish_layout);
        // Publishing needs a loaded detail, a non-visitor account and a passing avatar check,
        // tested in that order; the first failure ends the click with no statistics event sent.
        mPublicLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mMomentDetailBean == null) {
                    return;
                }
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(
                        3021005));
                MomentPostPublishActivity.launchFromMoment(getActivity(), mMomentsId);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.post_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Position 0 is the header model, so no divider is drawn above the first row; all other
        // positions follow the base decoration.
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), ContextCompat.getColor(BaseApplication.app, R.color.e7e7e7)) {
            @Override
            public boolean isNeedDivider(int position) {
                if (position == 0) {//去掉第一行的分割线
                    return false;
                }
                return super.isNeedDivider(position);
            }
        });
        //去掉item的动态效果
        mRecyclerView.setItemAnimator(null);
        // The sticky bar appears only when a detail is loaded, the user has not joined, and the
        // scroll offset is past the header's top layout height. With a 400 px top layout, an
        // offset of 400 hides it and 401 shows it. While the header holder is unbound, visibility
        // is left as it was.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mPostAdapter != null && mPostAdapter.mHeadModel != null
                        && mPostAdapter.mHeadModel.getHolder() != null) {
                    int topLayoutHeight = mPostAdapter.mHeadModel.getHolder().topLayout.getHeight();
                    if (mMomentDetailBean == null || !isShowStickLayout || mRecyclerView.computeVerticalScrollOffset() <= topLayoutHeight) {
                        mTopStickLayout.setVisibility(View.GONE);
                    } else {
                        mTopStickLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Built on the same RecyclerView; the page loader's scroll callbacks and the post-list
        // onComplete call it.
        mAutoPlayCalculator = new EpoxyAutoPlayCalculator(mRecyclerView);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh reloads the detail without cache; that detail's network result then
        // reloads the first post page.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMomentsData(false);
            }
        });
    }

    private void initPageLoader() {
        // The scroll listener from ScrollerUtils slides the publish bar 300 px down when scrolling
        // starts and back when it ends. The last constructor argument is 5 on Wi-Fi and 2
        // otherwise, read once when the loader is built.
        mPostsPageDataLoader = new PageDataLoader<GetMomentsPostListBean>(mRecyclerView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                ObjectAnimator.ofFloat(mPublicLayout, "translationY", 0.0F, 300.0F).start();
                // Auto-play is told about scrolling only when playback is allowed; otherwise
                // videos are left alone.
                if (AutoPlayCalculator.canAutoPlay()) {
                    mAutoPlayCalculator.scrolling();
                }
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mPublicLayout, "translationY", 300.0F, 0.0F).start();
                if (AutoPlayCalculator.canAutoPlay()) {
                    mAutoPlayCalculator.idle();
                }
            }
        }, null), false, 20, NetworkUtils.isWifiConnected(getContext()) ?5: 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsPostListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = MomentsController.getInstance().getMomentsPostList(getLoginAccount(), needCache, mMomentsId, mCurrentType, pageNextNo, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsPostListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = MomentsController.getInstance().getMomentsPostList(getLoginAccount(), false, mMomentsId, mCurrentType, pageNextNo, pageSize, listener));
            }
        };
        // The loader drives the pull-to-refresh view's state while its requests run.
        mPostsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        // All page results are forwarded to this listener, which turns them into rows and sets the
        // load-more state.
        mPostsPageDataLoader.setDelegateLoadListener(getMomentsPostListListener());

        // The adapter is created after the loader, and onSafeCheckData relies on both existing.
        mPostAdapter = new PostAdapter();
        mRecyclerView.setAdapter(mPostAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration here is paired with unregister in onSafeRelease; the @Subscribe handlers
        // below run on the main thread.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (!mPostAdapter.hasModels() && !mPostsPageDataLoader.isLoadingData()) {
            loadMomentsData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        // Cancels the pending post request and unregisters from the event bus before releasing the
        // loader and share panel, so no result or event reaches a released screen.
        super.onSafeRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mPostsPageDataLoader != null) {
            mPostsPageDataLoader.release();
        }
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Detaching the adapter stops the RecyclerView from holding on to the models and their
        // holders after destroy.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
    }

    /**
     * Fetches the circle detail. isNeedCache is true only for the first load from onSafeCheckData.
     * Pull-to-refresh and the failure row's retry pass false. The same flag is then passed on to
     * the first post page.
     */
    private void loadMomentsData(final boolean isNeedCache) {
        // Drops any pending post page before the detail reload; the detail request itself is only
        // registered, not stored in mLastController.
        cancelController(mLastController);
        registController(MomentsController.getInstance().getMomentsDetail(getLoginAccount(), isNeedCache, mMomentsId, new Listener<MomentDetailBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                // Every callback here first checks that the activity and the loader and adapter
                // still exist, and ignores results that arrive after teardown.
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                // Only the first load shows the loading placeholder; a refresh keeps the existing
                // rows on screen while it runs.
                if (isNeedCache) {
                    mPostAdapter.setupLoading();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, MomentDetailBean result) {
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                // The incoming result replaces the bean but keeps the old dayNewPostCount. If the
                // launcher passed 7, both the cache and network results end up with 7. When
                // launched by id only, the count becomes 0.
                int dayNewPostCount = 0;
                if (mMomentDetailBean != null) {
                    dayNewPostCount = mMomentDetailBean.dayNewPostCount;
                }
                mMomentDetailBean = result;
                // Not joined means the sticky bar and header join button may show.
                isShowStickLayout = !result.isJoin();
                mMomentDetailBean.dayNewPostCount = dayNewPostCount;
                mTopPostList = mMomentDetailBean.topPosts;
                // The first call adds the header model; later calls re-bind the same header with
                // the new bean.
                mPostAdapter.addMomentDetailModel(result);

                refreshTopStickView();
            }

            @Override
            public void onNext(Controller controller, MomentDetailBean result) {
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                int dayNewPostCount = 0;
                if (mMomentDetailBean != null) {
                    dayNewPostCount = mMomentDetailBean.dayNewPostCount;
                }
                mMomentDetailBean = result;
                isShowStickLayout = !result.isJoin();
                mMomentDetailBean.dayNewPostCount = dayNewPostCount;
                mTopPostList = mMomentDetailBean.topPosts;
                mPostAdapter.addMomentDetailModel(result);

                refreshTopStickView();

                // Post paging starts only after the network detail, using the same cache flag as
                // the detail request.
                mPostsPageDataLoader.loadFirstPageData(isNeedCache);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                // With no detail at all, the list shows a failure row with the error text, or a
                // no-data text when the detail is empty. Tapping it calls loadMomentsData(false).
                // If a detail already exists, the error is only toasted and posts are still loaded
                // without cache.
                if (mMomentDetailBean == null) {
                    if (!StringUtils.isEmpty(error.getDetail())) {
                        mPostAdapter.setupLoadFailure(error.getDetail(), PetStringUtil.getString(R.string.pet_text_548));
                    } else {
                        mPostAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data), PetStringUtil.getString(R.string.pet_text_548));
                    }
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                    mPostsPageDataLoader.loadFirstPageData(false);
                }
            }
        }));
    }

    /**
     * Shared delegate for first and later post pages; isLoadFirstData tells the two apart when
     * deciding whether to clear rows first.
     */
    private Listener<GetMomentsPostListBean> getMomentsPostListListener() {
        return new Listener<GetMomentsPostListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetMomentsPostListBean result) {
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                // A cached page without posts is ignored, leaving the current rows and load-more
                // state untouched.
                if (result == null || result.posts == null) {
                    return;
                }
                // A first page replaces all existing post rows; later pages append.
                if (mPostsPageDataLoader.isLoadFirstData()) {
                    mPostAdapter.clearAllItemModel();
                }
                mPostAdapter.addPostsModel(result);
            }

            @Override
            public void onNext(Controller controller, GetMomentsPostListBean result) {
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                // A null network result changes nothing, not even the load-more state.
                if (result == null) {
                    return;
                }

                if (result.posts != null) {
                    if (mPostsPageDataLoader.isLoadFirstData()) { //第一次应该先清空，再添加数据
                        mPostAdapter.clearAllItemModel();
                    }
                    mPostAdapter.addPostsModel(result);
                }

                // Paging ends when the page is missing or empty, or when the row count reaches the
                // server's total. With count 45, pages of 20, 20 and 5 give 45 rows, so 45 >= 45
                // turns load-more off.
                if (result.posts == null || result.posts.isEmpty() || mPostAdapter.getItemModelsCount() >= result.count) {
                    mPostsPageDataLoader.setLoadMoreEnabled(false);
                    // No rows at all shows the empty placeholder; otherwise an end-of-list footer.
                    if (!mPostAdapter.hasItemModel()) {
                        mPostAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                    } else {
                        mPostAdapter.setupLoadEnd();
                    }
                } else {
                    mPostsPageDataLoader.setLoadMoreEnabled(true);
                    mPostAdapter.setupLoadHasMore();
                    // When the first page produced fewer rows than the page size but more exist,
                    // the next page is requested at once. For example, page size 20, three posts
                    // neither video nor image, and count 100 give 17 rows, so the next page loads.
                    if (mPostsPageDataLoader.isLoadFirstData() && mPostAdapter.getItemModelsCount() < mPostsPageDataLoader.getPageSize()) {
                        mPostsPageDataLoader.loadNextPageData();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                if (AutoPlayCalculator.canAutoPlay()) {
                    // After each completed page load, the auto-play calculator gets an idle call
                    // 300 ms later, so it can check the rows now on screen.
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
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                // With no rows, the error becomes a failure placeholder with a retry text; with
                // rows already shown, it is only toasted.
                if (!mPostAdapter.hasItemModel()) {
                    mPostAdapter.setupLoadFailure(error.getDetail(), PetStringUtil.getString(R.string.pet_text_548));
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Toggles membership: not joined sends join, joined sends quit, both with the circle and the
     * carried dayNewPostCount. This listener only reports errors; the screen's join state changes
     * in the MomentsJoinEvent and MomentsQuitEvent handlers.
     */
    private void joinMoments() {
        if (mMomentDetailBean != null) {
            if (!mMomentDetailBean.isJoin()) {
                registController(MomentsController.getInstance()
                        .joinMoments(getLoginAccount(), mMomentDetailBean.circle, mMomentDetailBean.dayNewPostCount, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));
            } else {
                registController(MomentsController.getInstance()
                        .quitMoments(getLoginAccount(), mMomentDetailBean.circle, mMomentDetailBean.dayNewPostCount, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));
            }
        }
    }

    /**
     * Fills the sticky bar from the current detail: a 160 px WebP icon URL and the circle name
     * when a circle is present, and a grey button style when joined or an icon-and-colour style
     * when not. It does nothing while the detail is null.
     */
    private void refreshTopStickView() {
        if (mMomentDetailBean != null) {
            if (mMomentDetailBean.circle != null) {
                mTopStickIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mMomentDetailBean.circle.icon)));
                mTopStickName.setText(mMomentDetailBean.circle.circleName);
            }
            if (mMomentDetailBean.isJoin()) {
                mTopStickJoinBtn.setTextGrey(PetStringUtil.getString(R.string.pet_text_346),
                        R.drawable.corners_stroke_gray_transparent_bg_small_1);
            } else {
                mTopStickJoinBtn.setText(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300),
                        R.color.vi, R.drawable.corners_stroke_gray_transparent_bg_small_1);
            }
        }
    }


    /**
     * Opens the dropdown when none is showing, otherwise closes it. Each open rebuilds the menu so
     * the current category's item uses the highlight colour and the others use grey.
     */
    private void showPopWindow() {
        if (mDroppyMenuPopup == null || !mDroppyMenuPopup.isShowing()) {
            final String popTextColorChose = "#6da1d7";
            final String popTextColor = "#666666";

            // The arrow turns 180 degrees on open; the dismiss listener turns it back, so it
            // points down again however the popup closes.
            ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 0F, 180.0F).setDuration(150).start();

            DroppyMenuPopup.Builder dropyBuilder = new DroppyMenuPopup.Builder(getActivity(), mTitleRightImageView);

            // Turns off opening from the anchor's own click; opening goes only through the title
            // bar's click listener.
            dropyBuilder.triggerOnAnchorClick(false);

            dropyBuilder.addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.all),
                    mCurrentType == TYPE_ALL ? popTextColorChose : popTextColor, 16))
                    .addSeparator(ScreenUtils.dp2px(getContext(), 10),0, ScreenUtils.dp2px(getContext(), 10),0)
                    .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.moments_post_list_category_recommend),
                            mCurrentType == TYPE_ESSENCE ? popTextColorChose : popTextColor, 16))
                    .addSeparator(ScreenUtils.dp2px(getContext(), 10),0, ScreenUtils.dp2px(getContext(), 10),0)
                    .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.moments_post_list_category_new),
                            mCurrentType == TYPE_NEW ? popTextColorChose : popTextColor, 16));

            dropyBuilder.setOnClick(new DroppyClickCallbackInterface() {
                @Override
                public void call(View v, int id) {
                    // Each branch acts only when the category actually changes. It sets the title,
                    // clears rows, loads the first page with cache, scrolls to top, and reports
                    // statistics with "1", "2" or "3". Tapping the current category does nothing.
                    if (id == TYPE_ALL) {
                        if (mCurrentType != TYPE_ALL) {
                            mCurrentType = TYPE_ALL;
                            mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
                            mPostAdapter.clearAllItemModel();
                            mPostsPageDataLoader.loadFirstPageData(true);
                            mRecyclerView.scrollToPosition(0);

                            Map<String, Object> params = new ArrayMap<String, Object>();
                            params.put("type", "1");
                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(
                                    3021003, params));
                        }
                    } else if (id == TYPE_ESSENCE) {
                        if (mCurrentType != TYPE_ESSENCE) {
                            mCurrentType = TYPE_ESSENCE;
                            mTitleBar.setTitleView(PetStringUtil.getString(R.string.moments_post_list_category_recommend));
                            mPostAdapter.clearAllItemModel();
                            mPostsPageDataLoader.loadFirstPageData(true);
                            mRecyclerView.scrollToPosition(0);

                            Map<String, Object> params = new ArrayMap<String, Object>();
                            params.put("type", "2");
                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(
                                    3021003, params));
                        }
                    } else if (id == TYPE_NEW) {
                        if (mCurrentType != TYPE_NEW) {
                            mCurrentType = TYPE_NEW;
                            mTitleBar.setTitleView(PetStringUtil.getString(R.string.moments_post_list_category_new));
                            mPostAdapter.clearAllItemModel();
                            mPostsPageDataLoader.loadFirstPageData(true);
                            mRecyclerView.scrollToPosition(0);

                            Map<String, Object> params = new ArrayMap<String, Object>();
                            params.put("type", "3");
                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(
                                    3021003, params));
                        }
                    }
                }
            });

            mDroppyMenuPopup = dropyBuilder.build();
            mDroppyMenuPopup.setDismissListener(new DroppyMenuPopup.DismissListener() {
                @Override
                public void onDismiss() {
                    ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 180.0F, 0F).setDuration(150).start();
                }
            });

            // The menu is fixed at 123 dp wide, and this width also feeds the horizontal offset
            // passed to show.
            int mPopupWidth = ScreenUtils.dp2px(getContext(), 123);

            ViewGroup popupView = (ViewGroup) mDroppyMenuPopup.getMenuView();
            popupView.setLayoutParams(new ViewGroup.LayoutParams(
                    mPopupWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            popupView.setBackgroundResource(R.drawable.middle_popup_bg);

            // The offset uses the arrow's measured width, so it is only meaningful after layout.
            // With a 24 px arrow and a 369 px popup, it is -(24 + 369) / 2 = -196 with integer
            // division.
            mDroppyMenuPopup.show(0, ScreenUtils.dp2px(getContext(), 15), 0, 0, -(mTitleRightImageView.getMeasuredWidth() + mPopupWidth) / 2, 0);
        } else {
            mDroppyMenuPopup.dismiss();
        }

    }

    /**
     * Builds share content from the loaded circle. The builder is kept and reused, while a new
     * panel is built and shown on each call. Each channel gets a share URL tagged with its own
     * source constant, and most titles are wrapped in 【】.
     */
    private void share() {
        if (mMomentDetailBean == null || mMomentDetailBean.circle == null) {
            return;
        }

        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }

        String title = mMomentDetailBean.circle.circleName;
        String contentStr = mMomentDetailBean.circle.content;
        String imageUrl = mMomentDetailBean.circle.icon;

        // This in-app channel also gets the app's own moment-info link, besides the web URL.
        mThirdShareBuilder.setDravidorParams("【" + title + "】", contentStr, imageUrl,
                WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_INSIDE),
                PetLinkConfig.getMomentInfoLink(mMomentDetailBean.circle.id));
        mThirdShareBuilder.setWeiboParams("【" + title + "】" + contentStr, WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams("【" + title + "】", contentStr, imageUrl, WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(title, contentStr, imageUrl, WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams("【" + title + "】", contentStr, imageUrl, WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams("【" + title + "】", contentStr, imageUrl, WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams("【" + title + "】" + contentStr, WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);

        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();

        // Completion and error report the same statistics event with the circle id and the channel
        // position.
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int position) {
                UmengStatistics.addStatisticEvent(37003002, mMomentsId, position);
            }

            @Override
            public void onShareError(int position) {
                UmengStatistics.addStatisticEvent(37003002, mMomentsId, position);
            }
        });
    }


    /**
     * Asks for confirmation before deleting. The request has no listener, so the row is removed
     * only when a MomentsPostDeleteEvent reaches the handler below. Statistics record 1 for
     * confirm and 2 for cancel.
     */
    private void showDeletePostDialog(final MomentPostBean model) {
        new DraviDorDialogBuilder(getActivity()).content(PetStringUtil.getString(R.string.moment_delete_post_dialog_title))
                .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (model != null) {
                            registController(MomentsController.getInstance().deleteMomentsPost(getLoginAccount(), model.id, model.topics, null));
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

    @Override
    public void onBackPressed() {
        // Back closes an open dropdown first and leaves the activity only on a second press.
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            mDroppyMenuPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // The request code the post rows' onClickItem passes to launchForResult.
        if (requestCode == MomentsPostDetailActivity.REQUEST_CODE_FROM_POST_LIST) {
            // On RESULT_OK the detail screen returns the post under "momentsPostBean", and only
            // its review count is copied onto the matching row; data is read without a null check.
            if (resultCode == Activity.RESULT_OK) {
                MomentPostBean momentPostBean = (MomentPostBean) data.getSerializableExtra("momentsPostBean");
                if (momentPostBean != null &&  mPostAdapter != null) {
                    mPostAdapter.updateReviewCount(momentPostBean.id, momentPostBean.reviewCount);
                }
            }
        }
    }

    /**
     * Applies only to the circle shown here. It hides the sticky bar, marks the detail as joined
     * and adds one member. It then re-binds the header, whose isShowJoinBtn now returns false, and
     * greys the sticky button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsJoinEvent event) {
        if (isDestroyedActivity() || mPostAdapter == null) {
            return;
        }

        if (mMomentDetailBean != null && mMomentDetailBean.circle != null && mMomentDetailBean.circle.id == event.moments.id) {
            isShowStickLayout = false;
            mMomentDetailBean.setJoin(true);
            mTopStickLayout.setVisibility(View.GONE);
            mMomentDetailBean.memberCount++;
            mPostAdapter.addMomentDetailModel(mMomentDetailBean);
            mTopStickJoinBtn.setTextGrey(PetStringUtil.getString(R.string.pet_text_346),
                    R.drawable.corners_stroke_gray_transparent_bg_small_1);
        }
    }

    /**
     * Mirrors the join handler, with the member count floored at 0, so 0 members minus one stays
     * 0. The sticky bar is not shown here; the scroll listener shows it on the next scroll past
     * the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsQuitEvent event) {
        if (isDestroyedActivity() || mPostAdapter == null) {
            return;
        }

        if (mMomentDetailBean != null && mMomentDetailBean.circle != null && mMomentDetailBean.circle.id == event.momentsId) {
            isShowStickLayout = true;
            mMomentDetailBean.setJoin(false);
            mMomentDetailBean.memberCount--;
            if (mMomentDetailBean.memberCount < 0) {
                mMomentDetailBean.memberCount = 0;
            }
            mPostAdapter.addMomentDetailModel(mMomentDetailBean);
            mTopStickJoinBtn.setText(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300),
                    R.color.vi, R.drawable.corners_stroke_gray_transparent_bg_small_1);
        }
    }

    /**
     * Adds one to the post count and re-binds the header for this circle. The new post is put at
     * the top of the list only in the "all" and "new" categories, and the essence list is left as
     * is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (isDestroyedActivity() || mPostAdapter == null) {
            return;
        }

        if (mMomentDetailBean != null && mMomentDetailBean.circle != null && mMomentDetailBean.circle.id == event.momentsId) {
            mMomentDetailBean.postCount++;
            mPostAdapter.addMomentDetailModel(mMomentDetailBean);
            if (mCurrentType == TYPE_ALL || mCurrentType == TYPE_NEW) {
                mPostAdapter.addPostToFirst(event.momentPostBean);
            }
        }
    }

    /**
     * No circle-id check is made: any delete event lowers postCount, floored at 0. If the post is
     * pinned, it leaves mTopPostList and the header is re-bound; its row, if listed, is then
     * removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostDeleteEvent event) {
        if (isDestroyedActivity() || mPostAdapter == null) {
            return;
        }

        if (mMomentDetailBean != null && mMomentDetailBean.circle != null) {
            mMomentDetailBean.postCount = Math.max(0, mMomentDetailBean.postCount - 1);
            if (mTopPostList != null) {
                Iterator<MomentPostBean> topPostIterator = mTopPostList.iterator();

                while (topPostIterator.hasNext()) {
                    MomentPostBean bean = topPostIterator.next();
                    if (bean != null && bean.id == event.momentsPostId) {
                        topPostIterator.remove();
                        mPostAdapter.addMomentDetailModel(mMomentDetailBean);
                        break;
                    }
                }
            }
            mPostAdapter.removePost(event.momentsPostId);
        }
    }

    /**
     * Epoxy adapter with one header model and post item models; the LoadingModel's failure tap
     * reloads the detail without cache, and a LoadMoreModel is the paging footer.
     */
    private class PostAdapter extends YCEpoxyAdapter {
        /**
         * Created by the first addMomentDetailModel call and reused afterwards; the scroll
         * listener reads its holder's top layout height.
         */
        private MomentDetailHeadModel mHeadModel;

        public PostAdapter() {
            super(new LoadingModel() {
                @Override
                public void onClickLoadFailItem() {
                    loadMomentsData(false);
                }
            }, new LoadMoreModel());
        }

        /**
         * Re-binds the existing header when one is attached; otherwise it creates the header, adds
         * it, then sets it up. The header's overrides read the activity's fields at call time, not
         * copies made here.
         */
        private void addMomentDetailModel(MomentDetailBean bean) {
            if (hasHeaderModel() && mHeadModel != null) {
                mHeadModel.setup(bean);
                notifyModel(mHeadModel);
            } else {
                mHeadModel = new MomentDetailHeadModel(bean) {

                    @Override
                    public void onClickTopLayout() {
                        if (mMomentDetailBean != null) {
                            MomentsInfoActivity.launch(getActivity(), mMomentDetailBean);
                        }
                    }

                    @Override
                    public void onClickTopPost(MomentPostBean model) {
                        if (model != null) {
                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(
                                    3021006));
                            // openType 1 opens an in-app web page, 2 runs redirectUrl as an app
                            // command, 3 opens it externally, and any other value opens the post
                            // detail without asking for a result.
                            if (model.openType == 1) { //站内
                                PublicWebViewActivity.launch(getActivity(), model.redirectUrl, model.content);
                            } else if(model.openType == 2) {
                                new DraviDorCommandHandlers(getActivity()).executeCommand(model.redirectUrl);
                            } else if(model.openType == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), model.redirectUrl);
                            } else {
                                MomentsPostDetailActivity.launch(getActivity(), model);
                            }
                        }
                    }

                    @Override
                    public void onClickJoinButton() {
                        joinMoments();
                    }

                    @Override
                    public void onClickAdView(AdBean adBean) {
                        // Reports a banner_click statistic with the ad's place and id, then routes
                        // by openType like posts; unknown types only record the click.
                        if (adBean != null) {
                            Map<String, Object> params = new ArrayMap<>();
                            params.put("place", adBean.placeType);
                            params.put("bannerId", adBean.id);
                            StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", params));
                            if (adBean.openType == 1) { //站内
                                PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                            } else if(adBean.openType == 2) {
                                new DraviDorCommandHandlers(getActivity())
                                        .executeCommand(adBean.redirectUrl);
                            } else if(adBean.openType == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), adBean.redirectUrl);
                            }
                        }
                    }

                    @Override
                    public List<MomentPostBean> getTopMomentsPost() {
                        // Returns the live list, so removals by the delete handler show at the
                        // next bind.
                        return mTopPostList;
                    }

                    @Override
                    public boolean isShowJoinBtn() {
                        return isShowStickLayout;
                    }
                };
                addHeaderModel(mHeadModel);
                mHeadModel.setup(bean);
            }
        }

        /**
         * Turns a page into rows: video posts become video models and image posts image models,
         * while any other kind is skipped. All rows are added in one batch.
         */
        private void addPostsModel(GetMomentsPostListBean bean) {
            if (bean == null || bean.posts == null || bean.posts.isEmpty()) {
                return;
            }
            MomentDetailVideoPostModel momentDetailVideoPostModel;
            MomentDetailImagesPostModel momentDetailImagesPostModel;
            List<EpoxyModel<?>> models = new ArrayList<>();
            for (MomentPostBean momentPostBean : bean.posts) {
                if (momentPostBean.isVideo()) {
                    momentDetailVideoPostModel = addPostVideoModel(momentPostBean);
                    models.add(momentDetailVideoPostModel);
                } else if (momentPostBean.isImage()) {
                    momentDetailImagesPostModel = addPostImageModel(momentPostBean);
                    models.add(momentDetailImagesPostModel);
                }
            }
            addItemModels(models);
        }

        /**
         * Inserts a newly published post as the first item row, using the same video or image
         * split; other kinds are dropped.
         */
        private void addPostToFirst(MomentPostBean bean) {
            if (bean == null) {
                return;
            }
            MomentDetailVideoPostModel momentDetailVideoPostModel;
            MomentDetailImagesPostModel momentDetailImagesPostModel;
            if (bean.isVideo()) {
                momentDetailVideoPostModel = addPostVideoModel(bean);
                addItemModelToFirst(momentDetailVideoPostModel);
            } else if (bean.isImage()) {
                momentDetailImagesPostModel = addPostImageModel(bean);
                addItemModelToFirst(momentDetailImagesPostModel);
            }
        }

        /**
         * Removes the first image or video row whose bean id matches and stops there; if no row
         * matches, the list is left unchanged.
         */
        private void removePost(long deletePostId) {
            List<EpoxyModel<?>> posts = getItemModels();
            for (EpoxyModel<?> model : posts) {
                if (model == null) {
                    continue;
                }
                if (model instanceof MomentDetailImagesPostModel) {
                    MomentPostBean momentPostBean = ((MomentDetailImagesPostModel)model).getPostBean();
                    if (momentPostBean != null && momentPostBean.id == deletePostId) {
                        removeModel(model);
                        break;
                    }
                } else if (model instanceof MomentDetailVideoPostModel) {
                    MomentPostBean momentPostBean = ((MomentDetailVideoPostModel)model).getPostBean();
                    if (momentPostBean != null && momentPostBean.id == deletePostId) {
                        removeModel(model);
                        break;
                    }
                }
            }

        }

        /**
         * Despite the parameter name, this updates the row for the given post id. It writes the
         * count into the row's own bean and notifies that model so its view re-binds.
         */
        public void updateReviewCount(long deletePostId, int reviewCount) {
            List<EpoxyModel<?>> posts = getItemModels();
            for (EpoxyModel<?> model : posts) {
                if (model == null) {
                    continue;
                }
                if (model instanceof MomentDetailImagesPostModel) {
                    MomentPostBean momentPostBean = ((MomentDetailImagesPostModel)model).getPostBean();
                    if (momentPostBean != null && momentPostBean.id == deletePostId) {
                        momentPostBean.reviewCount = reviewCount;
                        notifyModel(model);
                        break;
                    }
                } else if (model instanceof MomentDetailVideoPostModel) {
                    MomentPostBean momentPostBean = ((MomentDetailVideoPostModel)model).getPostBean();
                    if (momentPostBean != null && momentPostBean.id == deletePostId) {
                        momentPostBean.reviewCount = reviewCount;
                        notifyModel(model);
                        break;
                    }
                }
            }

        }

        /**
         * Video row whose callbacks route clicks like image rows and also report how much of its
         * view is visible and control playback.
         */
        private MomentDetailVideoPostModel addPostVideoModel(final MomentPostBean momentPostBean) {
            MomentDetailVideoPostModel momentDetailVideoPostModel = new MomentDetailVideoPostModel(momentPostBean) {

                // Rects are kept per model and reused on each visibility check instead of being
                // allocated each time.
                private final Rect mCurrentViewRect = new Rect();
                private final Rect mCurrentGlobalRect = new Rect();

                @Override
                public int getCategoryType() {
                    // Read at call time, so the row always sees the category currently selected.
                    return mCurrentType;
                }

                @Override
                public void onClickTopicLink(TopicBean topicLinkBean) {
                    if (topicLinkBean != null) {
                        TopicDetailActivity.launch(getActivity(), topicLinkBean.id);
                    }
                }

                @Override
                public void onClickUserInfo(MomentPostBean model) {
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickItem(MomentPostBean model) {
                    if (model.openType == 1) { //站内
                        PublicWebViewActivity.launch(getActivity(), model.redirectUrl, model.content);
                    } else if(model.openType == 2) {
                        new DraviDorCommandHandlers(getActivity()).executeCommand(model.redirectUrl);
                    } else if(model.openType == 3) {
                        PublicWebViewActivity.launchExternal(getActivity(), model.redirectUrl);
                    } else {
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(
                                3021007));
                        // Opened for result so onSafeActivityResult can copy back the review
                        // count.
                        MomentsPostDetailActivity.launchForResult(getActivity(), model, false, MomentsPostDetailActivity.REQUEST_CODE_FROM_POST_LIST);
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

                // Returns 0 to 100 from the clipped view bounds. For a view 600 px high with local
                // top 150: max(1, 450 * 100) / 600 = 75. With local bottom 200: max(1, 20000) /
                // 600 = 33. An unclipped local rect gives 100 only when the global top is above 0
                // and the global bottom exceeds the height.
                @Override
                public int getVisibilityPercents() {
                    int percents;
                    if (getHolder() == null) {
                        percents = 0;
                    } else {
                        getHolder().momentPostView.getLocalVisibleRect(mCurrentViewRect);

                        getHolder().momentPostView.getGlobalVisibleRect(mCurrentGlobalRect);

                        int height = getHolder().momentPostView.getHeight();

                        if (mCurrentViewRect.top == 0 && mCurrentViewRect.bottom == height) {
                            if (mCurrentGlobalRect.top > 0 && mCurrentGlobalRect.bottom > height) {
                                percents = 100;
                            } else {
                                percents = 0;
                            }
                        } else {
                            if (mCurrentViewRect.top > 0) {
                                percents = Math.max(1, (height - mCurrentViewRect.top) * 100) / height;
                            } else if (mCurrentViewRect.bottom < height) {
                                percents = Math.max(1, mCurrentViewRect.bottom * 100) / height;
                            } else {
                                percents = 0;
                            }
                        }

                    }
                    return percents;

                }

                @Override
                public boolean isActive() {
                    // Active means the holder is bound and its video is playing, so an unbound row
                    // always counts as inactive.
                    return getHolder() != null && getHolder().momentPostView.isVideoPlaying();
                }

                @Override
                public void setActive() {
                    // Playing starts only when not already playing and the holder is bound, so
                    // repeated calls do nothing.
                    if (!isActive()) {
                        if (getHolder() != null) {
                            getHolder().momentPostView.playVideo();
                        }
                    }
                }

                @Override
                public void deactivate() {
                    // Stops only a playing video, so calling it on an idle or unbound row does
                    // nothing.
                    if (isActive()) {
                        if (getHolder() != null) {
                            getHolder().momentPostView.stopPlayVideo();
                        }
                    }
                }
            };
            return momentDetailVideoPostModel;
        }

        /**
         * Image row: clicks route like video rows by openType, and tapping an image opens the
         * full-screen viewer at that image's position.
         */
        private MomentDetailImagesPostModel addPostImageModel(MomentPostBean momentPostBean) {
            MomentDetailImagesPostModel momentDetailImagesPostModel = new MomentDetailImagesPostModel(momentPostBean) {
                @Override
                public int getCategoryType() {
                    return mCurrentType;
                }

                @Override
                public void onClickTopicLink(TopicBean topicLinkBean) {
                    if (topicLinkBean != null) {
                        TopicDetailActivity.launch(getActivity(), topicLinkBean.id);
                    }
                }

                @Override
                public void onClickItem(MomentPostBean model) {
                    if (model.openType == 1) { //站内
                        PublicWebViewActivity.launch(getActivity(), model.redirectUrl, model.content);
                    } else if(model.openType == 2) {
                        new DraviDorCommandHandlers(getActivity()).executeCommand(model.redirectUrl);
                    } else if(model.openType == 3) {
                        PublicWebViewActivity.launchExternal(getActivity(), model.redirectUrl);
                    } else {
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(
                                3021007));
                        MomentsPostDetailActivity.launchForResult(getActivity(), model, false, MomentsPostDetailActivity.REQUEST_CODE_FROM_POST_LIST);
                    }
                }

                @Override
                public void onClickUserInfo(MomentPostBean model) {
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickImage(MomentPostBean model, String[] imageUrls, int position) {
                    ShowImagesActivity.launchToPosition(getActivity(), imageUrls, position);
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
            return momentDetailImagesPostModel;
        }

    }
}
