/*
 * Shows one topic's detail screen: a header row built from the topic detail request, followed by a
 * paged list of that topic's image and video posts. When the adapter is empty, onSafeCheckData
 * calls loadTopicData(true). Its listener fills the header and only then starts the post page
 * loader, whose delegate listener appends posts and sets the load-more, end, empty or failure
 * state. Scroll callbacks slide the publish button and drive video autoplay. Event-bus handlers
 * patch member and post counts and add or remove post rows in place. Most paths read the shared
 * mTopicDetailBean, mLastController and mPostAdapter fields.
 */
package callara.client.android.petstar.ui.moments.topic;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsPostDeleteEvent;
import callara.client.android.library.events.MomentsTopicPublishCompleteEvent;
import callara.client.android.library.events.TopicLikeEvent;
import callara.client.android.library.events.TopicUnlikeEvent;
import callara.client.android.library.http.bean.GetTopicPostListBean;
import callara.client.android.library.statistics.UmengStatistics;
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
import callara.client.android.petstar.ui.moments.MomentSearchActivity;
import callara.client.android.petstar.ui.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.moments.adaptermodel.MomentDetailImagesPostModel;
import callara.client.android.petstar.ui.moments.adaptermodel.MomentDetailVideoPostModel;
import callara.client.android.petstar.ui.moments.adaptermodel.TopicDetailModel;
import callara.client.android.petstar.ui.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 话题详情
 * ClassName:TopicDetailActivity
 */
public class TopicDetailActivity extends PetstarActivity {

    /**
     * Read from the "topicId" extra. Any value of 0 or less finishes the activity at once. Its
     * string form is also the activity key that launch() uses to find duplicates.
     */
    private long mTopicId;
    /**
     * 标题栏
     */
    private TitleBar mTitleBar;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private PostAdapter mPostAdapter;
    /**
     * 帖子数据装载
     */
    private PageDataLoader<GetTopicPostListBean> mPostsPageDataLoader;
    /**
     * The one post-list request being tracked. Every new page load and every topic reload cancels
     * it first, so results from an older request cannot arrive in the middle of a newer one.
     */
    private Controller mLastController;
    /**
     * 视频播放计算器
     */
    private EpoxyAutoPlayCalculator mAutoPlayCalculator;

    /**
     * Stays null until the first cached or network topic result arrives. Publishing, sharing,
     * joining and all four event handlers do nothing while it is null. The topic error handler
     * uses it to choose between a full failure view and a toast.
     */
    private TopicDetailBean mTopicDetailBean;
    /**
     * 发贴
     */
    private LinearLayout mPublicLayout;

    /**
     * The builder is created once and reused on later share taps. The panel is rebuilt on every
     * share, and only the last panel built is released in onSafeRelease.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Before starting a new screen, searches the open TopicDetailActivity instances for one whose
     * key equals this topic id. If one is found, it closes back to that instance and returns
     * instead of stacking a copy. For example, if topic 42 is already open beneath another screen,
     * launching 42 again returns to it. A null activity does nothing.
     */
    public static void launch(Activity activity, long topicId) {
        if (activity != null) {
            List<Activity> targetActivitys = ActivitiesHelper.getInstance().getTargetActivity(TopicDetailActivity.class);
            if (targetActivitys != null) {
                for (Activity targetActivity : targetActivitys) {
                    TopicDetailActivity topicDetailActivity = (TopicDetailActivity) targetActivity;
                    if (String.valueOf(topicId).equals(topicDetailActivity.getActivityKey())) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, TopicDetailActivity.class).putExtra("topicId", topicId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra defaults to 0, which fails the check below, so no layout is ever set for
        // a bad id.
        mTopicId = getIntent().getLongExtra("topicId", 0);
        if (mTopicId <= 0) {
            finish();
            return;
        }
        // The order matters: initView creates mRecyclerView and mPullToRefreshView, and
        // initPageLoader passes both of them into the loader.
        setContentView(R.layout.activity_topic_detail);
        initTitleBar();
        initView();
        initPageLoader();
    }

    private void initView() {
        mPublicLayout = (LinearLayout) findViewById(R.id.publish_layout);
        mPublicLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The visitor and avatar intercepts run first. After that, publishing opens only
                // when the topic is loaded and its isOver flag is not 1.
                if (InterceptUtils.interceptVistor()
                        || InterceptUtils.interceptAvatar()) {
                    return;
                }
                if (mTopicDetailBean != null && mTopicDetailBean.topic != null
                        && mTopicDetailBean.topic.isOver != 1) { // 不是结束才能发话题
                    MomentPostPublishActivity.launchFromTopic(getActivity(),
                            String.valueOf(mTopicId), mTopicDetailBean.topic.title);
                }
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.post_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The colored divider is drawn between rows but skipped above adapter position 0.
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(),
                ContextCompat.getColor(BaseApplication.app, R.color.e7e7e7)) {
            @Override
            public boolean isNeedDivider(int position) {
                if (position == 0) { // 去除第一个的分割线
                    return false;
                }
                return super.isNeedDivider(position);
            }
        });
        // With no item animator, header re-notifies and post inserts or removals redraw at once,
        // without change animations.
        mRecyclerView.setItemAnimator(null);
        // The calculator works on this RecyclerView. It is told when scrolling starts and stops,
        // and again after each post load completes.
        mAutoPlayCalculator = new EpoxyAutoPlayCalculator(mRecyclerView);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh reloads the topic without cache. On success, that reload in turn reloads
        // the first page of posts.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTopicData(false);
            }
        });
    }

    private void initPageLoader() {
        // The scroll listener is handed to the loader together with a page size of 20. The last
        // argument is 5 on Wi-Fi and 2 otherwise.
        mPostsPageDataLoader = new PageDataLoader<GetTopicPostListBean>(mRecyclerView,
                ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
                    @Override
                    public void onScrolling() {
                        // While scrolling, the publish bar slides 300 px down and autoplay is told
                        // the list is moving. At scroll end both are reversed. The autoplay calls
                        // happen only when canAutoPlay() allows them.
                        ObjectAnimator.ofFloat(mPublicLayout, "translationY", 0, 300).start();
                        if (AutoPlayCalculator.canAutoPlay()) {
                            mAutoPlayCalculator.scrolling();
                        }
                    }

                    @Override
                    public void onScrollEnd() {
                        ObjectAnimator.ofFloat(mPublicLayout, "translationY", 300, 0).start();
                        if (AutoPlayCalculator.canAutoPlay()) {
                            mAutoPlayCalculator.idle();
                        }
                    }
                }, null),
                false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetTopicPostListBean> outerListener, boolean isCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = MomentsController.getInstance().getTopicPostList(getLoginAccount(),
                        isCache, mTopicId, pageNextNo, pageSize, outerListener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetTopicPostListBean> outerListener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = MomentsController.getInstance().getTopicPostList(getLoginAccount(),
                        false, mTopicId, pageNextNo, pageSize, outerListener);
                registController(mLastController);
            }
        };
        // The loader ends the refresh state of this pull-to-refresh view itself. Page results are
        // forwarded to the delegate listener, which fills the adapter.
        mPostsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostsPageDataLoader.setDelegateLoadListener(getTopicPostListListener());

        // The adapter starts with only its loading and load-more models. Rows appear once the
        // topic request reaches addTopicDetailModel.
        mPostAdapter = new PostAdapter();
        mRecyclerView.setAdapter(mPostAdapter);
    }

    @Override
    public String getActivityKey() {
        // Matched by launch() to reuse an existing screen for the same topic id.
        return String.valueOf(mTopicId);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration happens after creation and is undone in onSafeRelease. Subscribers are
        // marked to run on the main thread, so they may touch views directly.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        // Records a statistic event keyed by the topic id.
        UmengStatistics.addStatisticEvent(37003007, mTopicId);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when the adapter holds no models and no page load is running, so returning to
        // this screen keeps content already shown. This first load prefers cache.
        if (!mPostAdapter.hasModels()) {
            if (!mPostsPageDataLoader.isLoadingData()) {
                loadTopicData(true);
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the pending post request, stops event delivery, and releases the loader and any
        // share panel, so no callback lands after release.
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
        if (mRecyclerView != null) {
            // Detaches the adapter so the RecyclerView lets go of its models and views.
            mRecyclerView.setAdapter(null);
        }
    }

    private void loadTopicData(boolean isCache) {
        // Cancels any post request before asking for the topic. The topic request itself is
        // registered but never stored in mLastController, so later
        // cancelController(mLastController) calls do not stop it.
        cancelController(mLastController);
        registController(MomentsController.getInstance().getTopicDetail(getLoginAccount(), isCache,
                mTopicId, new Listener<TopicDetailBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                            return;
                        }
                        // The loading placeholder is shown only for the cache-first load. A
                        // pull-to-refresh reload leaves the current rows on screen.
                        if (isCache) {
                            mPostAdapter.setupLoading();
                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, TopicDetailBean result) {
                        // On the cache path, the publish bar shows only for a non-null result
                        // whose topic exists and is not over. A null result or missing topic hides
                        // it.
                        if (result != null && result.topic != null && result.topic.isOver != 1) {
                            mPublicLayout.setVisibility(View.VISIBLE);
                        } else {
                            mPublicLayout.setVisibility(View.GONE);
                        }

                        // The cached result, even a null one, replaces the stored bean and
                        // refreshes the header. Posts are not loaded here; only the network
                        // callback starts them.
                        mTopicDetailBean = result;
                        mPostAdapter.addTopicDetailModel(result);
                    }

                    @Override
                    public void onNext(Controller controller, TopicDetailBean result) {
                        // On the network path the test is inverted: the bar hides only when the
                        // topic is present and isOver is 1. A null result or missing topic leaves
                        // it visible.
                        if (result != null && result.topic != null && result.topic.isOver == 1) {
                            mPublicLayout.setVisibility(View.GONE);
                        } else {
                            mPublicLayout.setVisibility(View.VISIBLE);
                        }

                        // The stored bean and header are updated first. The post list is then
                        // requested with the same cache flag, so post loading always follows a
                        // successful topic response.
                        mTopicDetailBean = result;
                        mPostAdapter.addTopicDetailModel(result);

                        /** 获取贴列表 */
                        mPostsPageDataLoader.loadFirstPageData(isCache);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // If no topic was ever loaded, a full failure row is shown with the server
                        // detail, or with the no-data text when the detail is empty. If a topic is
                        // already shown, the error is only toasted and the first page is still
                        // loaded, this time from cache.
                        mPullToRefreshView.setRefreshFail();
                        if (mTopicDetailBean == null) {
                            if (!StringUtils.isEmpty(error.getDetail())) {
                                mPostAdapter.setupLoadFailure(error.getDetail(), PetStringUtil
                                        .getString(R.string.pet_text_548));
                            } else {
                                mPostAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data),
                                        PetStringUtil.getString(R.string.pet_text_548));
                            }
                        } else {
                            ToastUtils.show(getContext(), error.getDetail());
                            /** 继续加载数据 */
                            mPostsPageDataLoader.loadFirstPageData(true);
                        }
                    }
                }));
    }

    /**
     * One listener serves both first and next page loads. isLoadFirstData() tells them apart: a
     * first page replaces existing post rows, while a next page appends to them.
     */
    private Listener<GetTopicPostListBean> getTopicPostListListener() {
        return new Listener<GetTopicPostListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetTopicPostListBean result) {
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }

                // A cached page replaces rows only when it holds posts. An empty or null cache
                // leaves whatever is already listed.
                if (result != null && result.posts != null && !result.posts.isEmpty()) {
                    if (mPostsPageDataLoader.isLoadFirstData()) {
                        mPostAdapter.clearAllItemModel();
                    }
                    mPostAdapter.addPostsModel(result);
                }
            }

            @Override
            public void onNext(Controller controller, GetTopicPostListBean result) {
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                if (result != null) {
                    if (result.posts != null && !result.posts.isEmpty()) {
                        if (mPostsPageDataLoader.isLoadFirstData()) {
                            mPostAdapter.clearAllItemModel();
                        }
                        mPostAdapter.addPostsModel(result);
                    }
                    // More pages are enabled while the last page returned posts and the row count
                    // is below the server total. For example, with count 45 and 40 rows, load-more
                    // stays on. A later page with no posts turns it off.
                    if (result.posts != null && !result.posts.isEmpty()
                            && mPostAdapter.getItemModelsCount() < result.count) {
                        mPostsPageDataLoader.setLoadMoreEnabled(true);
                        mPostAdapter.setupLoadHasMore();
                        // A first page can yield fewer rows than the page size, because posts that
                        // are neither video nor image are dropped. In that case the next page is
                        // fetched at once. For example, 20 posts that give 18 rows, with count 50,
                        // trigger a second request immediately.
                        if (mPostsPageDataLoader.isLoadFirstData()
                                && mPostAdapter.getItemModelsCount()< mPostsPageDataLoader.getPageSize()) {
                            mPostsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        mPostsPageDataLoader.setLoadMoreEnabled(false);
                        // With load-more off, an empty list shows the no-data state, and a
                        // non-empty list shows the end-of-list footer.
                        if (!mPostAdapter.hasItemModel()) {
                            mPostAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                        } else {
                            mPostAdapter.setupLoadEnd();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null || mPostsPageDataLoader == null || mPostAdapter == null) {
                    return;
                }
                /** 播放器调度一下，在一开始的时候，判断视频是否需要播放 */
                if (AutoPlayCalculator.canAutoPlay()) {
                    // Once a page finishes, idle() runs 300 ms later, so the calculator measures
                    // rows after the list has had time to lay them out and can start a visible
                    // video without any scroll.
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

                // A failure row replaces the list only when no post rows exist. Otherwise existing
                // rows stay and the error detail is toasted.
                if (!mPostAdapter.hasItemModel()) {
                    mPostAdapter.setupLoadFailure(error.getDetail(), PetStringUtil.getString(R.string.pet_text_548));
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // Back finishes the screen. The first right icon opens sharing. The second right icon
        // opens moment search and records a statistic event with the topic id.
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.topic_detail));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightView(R.drawable.moment_share_icon);
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                share();
            }
        });

        mTitleBar.setRightView2(R.drawable.moment_search_icon);
        mTitleBar.setRightView2OnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MomentSearchActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(37003010, mTopicId);
            }
        });
    }

    /**
     * Holds one header model for the topic and item models for posts, plus the loading and
     * load-more models passed to the base adapter. Tapping the failed-load row reloads the topic
     * without cache.
     */
    private class PostAdapter extends YCEpoxyAdapter {
        public PostAdapter() {
            super(new LoadingModel() {
                @Override
                public void onClickLoadFailItem() {
                    loadTopicData(false);
                }
            },
            new LoadMoreModel());
        }

        /**
         * Created on first use and then kept. Later topic updates call setup() on the same
         * instance, so the header is never duplicated.
         */
        private TopicDetailModel mHeadModel;

        private void addTopicDetailModel(TopicDetailBean topicDetailBean) {
            // If the header is already in the adapter, it is re-set up and re-notified. Otherwise
            // the model is created if needed, added as the header, and then set up with the bean.
            if (hasHeaderModel() && mHeadModel != null) {
                mHeadModel.setup(topicDetailBean);
                notifyModel(mHeadModel);
            } else {
                if (mHeadModel == null) {
                    mHeadModel = new TopicDetailModel(topicDetailBean) {
                        @Override
                        public void onClickTopicLink(TopicDetailBean topicDetailBean) {
                            if (topicDetailBean != null && topicDetailBean.topic != null) {
                                // openType 1 opens the in-app web view with the url and content. 2
                                // runs the url as an in-app command. 3 opens an external browser.
                                // Any other value does nothing in the header.
                                if (topicDetailBean.topic.openType == 1) { // 内嵌浏览器
                                    PublicWebViewActivity.launch(TopicDetailActivity.this.getActivity(),
                                            topicDetailBean.topic.redirectUrl,
                                            topicDetailBean.topic.content);
                                } else if (topicDetailBean.topic.openType == 2) { // app内部页面
                                    new DraviDorCommandHandlers(TopicDetailActivity.this.getActivity()).executeCommand(topicDetailBean.topic.redirectUrl);
                                } else if (topicDetailBean.topic.openType == 3) { // 外部浏览器
                                    PublicWebViewActivity.launchExternal(TopicDetailActivity.this.getActivity(), topicDetailBean.topic.redirectUrl);
                                }
                            }
                        }

                        @Override
                        public void onClickJoinButton() {
                            // The join button toggles between join and leave, based on the topic's
                            // current join flag.
                            likeTopic();
                        }

                        @Override
                        public void onClickAdView(AdBean adBean) {
                            if (adBean != null) {
                                if (adBean.openType == 1) { // 内嵌浏览器
                                    PublicWebViewActivity.launch(TopicDetailActivity.this.getActivity(),
                                            adBean.redirectUrl,
                                            adBean.content);
                                } else if (adBean.openType == 2) { // app内部页面
                                    new DraviDorCommandHandlers(TopicDetailActivity.this.getActivity()).executeCommand(adBean.redirectUrl);
                                } else if (adBean.openType == 3) { // 外部浏览器
                                    PublicWebViewActivity.launchExternal(TopicDetailActivity.this.getActivity(), adBean.redirectUrl);
                                }
                            }
                        }
                    };
                }
                addHeaderModel(mHeadModel);
                mHeadModel.setup(topicDetailBean);
            }
        }

        private void addPostsModel(GetTopicPostListBean getTopicPostListBean) {
            // Each post becomes a video or image model, in server order. Posts of any other kind
            // are skipped, and all models are appended in one batch.
            if (getTopicPostListBean != null && getTopicPostListBean.posts != null && !getTopicPostListBean.posts.isEmpty()) {
                List<EpoxyModel<?>> models = new ArrayList<>();
                for (MomentPostBean momentPostBean : getTopicPostListBean.posts) {
                    if (momentPostBean.isVideo()) {
                        MomentDetailVideoPostModel momentDetailVideoPostModel = addPostVideoModel(momentPostBean);
                        models.add(momentDetailVideoPostModel);
                    } else if (momentPostBean.isImage()) {
                        MomentDetailImagesPostModel momentDetailImagesPostModel = addPostImageModel(momentPostBean);
                        models.add(momentDetailImagesPostModel);
                    }
                }

                addItemModels(models);
            }
        }

        /**
         * Puts a newly published post above all existing post rows. A null post, or one that is
         * neither video nor image, is ignored.
         */
        private void addPostToFirst(MomentPostBean momentPostBean) {
            if (momentPostBean != null) {
                if (momentPostBean.isVideo()) {
                    MomentDetailVideoPostModel momentDetailVideoPostModel = addPostVideoModel(momentPostBean);
                    addItemModelToFirst(momentDetailVideoPostModel);
                } else if (momentPostBean.isImage()) {
                    MomentDetailImagesPostModel momentDetailImagesPostModel = addPostImageModel(momentPostBean);
                    addItemModelToFirst(momentDetailImagesPostModel);
                }
            }
        }

        private void removePost(long deletePostId) {
            // Scans the post rows linearly and removes the first one whose post id matches. The
            // break right after removeModel stops the loop at once, and an id with no match
            // changes nothing.
            List<EpoxyModel<?>> posts = getItemModels();
            for (EpoxyModel<?> model : posts) {
                if (model == null) {
                    continue;
                }
                if (model instanceof MomentDetailImagesPostModel) {
                    MomentPostBean momentPostBean = ((MomentDetailImagesPostModel) model).getPostBean();
                    if (momentPostBean == null || momentPostBean.id != deletePostId) {
                        continue;
                    }
                    removeModel(model);
                    break;
                }
                if (model instanceof MomentDetailVideoPostModel) {
                    MomentPostBean momentPostBean = ((MomentDetailVideoPostModel) model).getPostBean();
                    if (momentPostBean == null || momentPostBean.id != deletePostId) {
                        continue;
                    }
                    removeModel(model);
                    break;
                }
            }
        }

        private MomentDetailVideoPostModel addPostVideoModel(MomentPostBean momentPostBean) {
            return new MomentDetailVideoPostModel(momentPostBean) {

                // These rects are allocated once per model and refilled on every visibility check.
                private final Rect mCurrentViewRect = new Rect();
                private final Rect mCurrentGlobalRect = new Rect();

                @Override
                public int getCategoryType() {
                    // Both post model kinds report category type 0.
                    return 0;
                }

                @Override
                public void onClickTopicLink(TopicBean topicLinkBean) {
                    TopicDetailActivity.launch(TopicDetailActivity.this.getActivity(), topicLinkBean.id);
                }

                @Override
                public void onClickUserInfo(MomentPostBean model) {
                    UserSpaceActivity.launch(TopicDetailActivity.this.getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickItem(MomentPostBean model) {
                    // The same openType routing as the header. Any other value opens the post
                    // detail screen for a result, and that result reaches onSafeActivityResult,
                    // which only calls super.
                    if (model.openType == 1) { // 内嵌浏览器
                        PublicWebViewActivity.launch(TopicDetailActivity.this.getActivity(),
                                model.redirectUrl,
                                model.content);
                    } else if (model.openType == 2) { // app内部页面
                        new DraviDorCommandHandlers(TopicDetailActivity.this.getActivity()).executeCommand(model.redirectUrl);
                    } else if (model.openType == 3) { // 外部浏览器
                        PublicWebViewActivity.launchExternal(TopicDetailActivity.this.getActivity(), model.redirectUrl);
                    } else {
                        MomentsPostDetailActivity.launchForResult(TopicDetailActivity.this.getActivity(), model, false,
                                384);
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

                @Override
                public int getVisibilityPercents() {
                    // Measures how much of the post view is on screen, from 0 to 100, with integer
                    // division. If the top is clipped, for example height 400 with visible top
                    // 100, the result is (400-100)*100/400 = 75. If the bottom is clipped at 100,
                    // the result is 25. A fully shown local rect gives 100 only when the global
                    // rect's top is above 0 and its bottom exceeds the height; otherwise it gives
                    // 0. A missing view gives 0.
                    if (getHolder().momentPostView == null) {
                        return 0;
                    }
                    getHolder().momentPostView.getLocalVisibleRect(mCurrentViewRect);
                    getHolder().momentPostView.getGlobalVisibleRect(mCurrentGlobalRect);
                    int height = getHolder().momentPostView.getHeight();
                    if (mCurrentViewRect.top == 0 && mCurrentViewRect.bottom == height) {
                        if (mCurrentGlobalRect.top > 0 && mCurrentGlobalRect.bottom > height) {
                            return 100;
                        }
                    } else if (mCurrentViewRect.top > 0) {
                        return (height - mCurrentViewRect.top) * 100 / height;
                    } else if (mCurrentViewRect.bottom < height) {
                        return mCurrentViewRect.bottom * 100 / height;
                    }
                    return 0;
                }

                @Override
                public boolean isActive() {
                    // A row counts as active only while its video is actually playing.
                    return getHolder().momentPostView != null
                            && getHolder().momentPostView.isVideoPlaying();
                }

                @Override
                public void setActive() {
                    // Playing and stopping are guarded by isActive(), so repeated setActive or
                    // deactivate calls from the calculator do not restart or re-stop a video.
                    if (!isActive() && getHolder().momentPostView != null) {
                        getHolder().momentPostView.playVideo();
                    }
                }

                @Override
                public void deactivate() {
                    if (isActive() && getHolder().momentPostView != null) {
                        getHolder().momentPostView.stopPlayVideo();
                    }
                }
            };
        }

        private MomentDetailImagesPostModel addPostImageModel(MomentPostBean momentPostBean) {
            return new MomentDetailImagesPostModel(momentPostBean) {
                @Override
                public int getCategoryType() {
                    return 0;
                }

                @Override
                public void onClickTopicLink(TopicBean topicLinkBean) {
                    TopicDetailActivity.launch(TopicDetailActivity.this.getActivity(), topicLinkBean.id);
                }

                // Image posts use the same openType routing as video posts.
                @Override
                public void onClickItem(MomentPostBean model) {
                    if (model.openType == 1) { // 内嵌浏览器
                        PublicWebViewActivity.launch(TopicDetailActivity.this.getActivity(),
                                model.redirectUrl,
                                model.content);
                    } else if (model.openType == 2) { // app内部页面
                        new DraviDorCommandHandlers(TopicDetailActivity.this.getActivity()).executeCommand(model.redirectUrl);
                    } else if (model.openType == 3) { // 外部浏览器
                        PublicWebViewActivity.launchExternal(TopicDetailActivity.this.getActivity(), model.redirectUrl);
                    } else {
                        MomentsPostDetailActivity.launchForResult(TopicDetailActivity.this.getActivity(), model, false,
                                384);
                    }
                }

                @Override
                public void onClickUserInfo(MomentPostBean model) {
                    UserSpaceActivity.launch(TopicDetailActivity.this.getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickImage(MomentPostBean model, String[] imageUrls, int position) {
                    // Opens the image viewer at the tapped image's index.
                    ShowImagesActivity.launchToPosition(TopicDetailActivity.this.getActivity(), imageUrls, position);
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
        }
    }

    private void likeTopic() {
        // Chooses to join or leave from isJoin(). Only errors are handled here, with a toast. The
        // header's count and join state change only in the TopicLikeEvent and TopicUnlikeEvent
        // handlers below. Nothing happens before the topic has loaded.
        if (mTopicDetailBean != null) {
            if (!mTopicDetailBean.isJoin()) {
                registController(MomentsController.getInstance().likeTopic(getLoginAccount(), mTopicDetailBean.topic, new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(TopicDetailActivity.this.getContext(), error.getDetail());
                    }
                }));
            } else {
                registController(MomentsController.getInstance().unlikeTopic(getLoginAccount(), mTopicDetailBean.topic, new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(TopicDetailActivity.this.getContext(), error.getDetail());
                    }
                }));
            }
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
    }

    private void share() {
        // Sharing needs a loaded topic. Each share target is given the topic's title, content and
        // icon, plus a share web URL built from the topic id and that target's own source
        // constant. Two targets receive the title and content joined into one text.
        if (mTopicDetailBean != null && mTopicDetailBean.topic != null) {
            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }
            String title = mTopicDetailBean.topic.title;
            String contentStr = mTopicDetailBean.topic.content;
            String imageUrl = mTopicDetailBean.topic.icon;
            mThirdShareBuilder.setDravidorParams(title, contentStr, imageUrl,
                    WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id, WebUrlConfig.SHARE_FROM_INSIDE),
                    PetLinkConfig.getTopicInfoLink(mTopicDetailBean.topic.id));
            mThirdShareBuilder.setWeiboParams(title + contentStr,
                    WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id, WebUrlConfig.SHARE_FROM_WEIBO),
                    imageUrl);
            mThirdShareBuilder.setQQParams(title, contentStr, imageUrl,
                    WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id, WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(title, contentStr, imageUrl,
                    WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title, contentStr, imageUrl,
                    WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(title, contentStr, imageUrl,
                    WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
            mThirdShareBuilder.setFacebookParams(title + contentStr,
                    WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id, WebUrlConfig.SHARE_FROM_FACEBOOK),
                    imageUrl);
            // A new panel is built on every share and replaces the previous reference.
            mThirdSharePannel = mThirdShareBuilder.build();
            mThirdSharePannel.show();
        }
    }

    private void showDeletePostDialog(final MomentPostBean model) {
        // Asks for confirmation before deleting. The positive button sends the delete with the
        // post id and its topics, and no listener; the row is removed only when a
        // MomentsPostDeleteEvent arrives. The statistic call records 1 on confirm and 2 on cancel.
        new DraviDorDialogBuilder(getActivity())
                .content(PetStringUtil.getString(R.string.moment_delete_post_dialog_title))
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

    /**
     * 加入话题帖子
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TopicLikeEvent event) {
        // Ignored after destroy or before the topic loads. A matching topic gains one member, is
        // marked joined, and the header is refreshed.
        if (isDestroyedActivity() || mPostAdapter == null || mTopicDetailBean == null
                || mTopicDetailBean.topic == null) {
            return;
        }
        if (mTopicDetailBean.topic.id == event.topic.id) {
            mTopicDetailBean.memberCount += 1;
            mTopicDetailBean.setJoin(true);
            mPostAdapter.addTopicDetailModel(mTopicDetailBean);
        }
    }

    /**
     * 取消加入话题帖子
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TopicUnlikeEvent event) {
        if (isDestroyedActivity() || mPostAdapter == null || mTopicDetailBean == null
                || mTopicDetailBean.topic == null) {
            return;
        }
        if (mTopicDetailBean.topic.id == event.topicId) {
            // Leaving takes one from the member count, with a floor of 0, so a stale count cannot
            // go negative.
            mTopicDetailBean.memberCount -= 1;
            if (mTopicDetailBean.memberCount < 0) {
                mTopicDetailBean.memberCount = 0;
            }
            mTopicDetailBean.setJoin(false);
            mPostAdapter.addTopicDetailModel(mTopicDetailBean);
        }
    }

    /**
     * 发贴完成事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsTopicPublishCompleteEvent event) {
        if (isDestroyedActivity() || mPostAdapter == null || mTopicDetailBean == null
                || mTopicDetailBean.topic == null) {
            return;
        }

        // Events without a topic id string or without a post are ignored.
        if (event == null) {
            return;
        }

        if (StringUtils.isEmpty(event.topicId)
                || event.momentPostBean == null) {
            return;
        }

        // topicId is a comma-separated id list, and each part is parsed as a long. For example,
        // "12,34" on topic 34 matches on the second part. On the first match the post count rises
        // by one, the header refreshes, and the post goes to the top. Returning at once stops a
        // repeated id from counting twice.
        String[] topicIds = event.topicId.split(",");
        for (String id : topicIds) {
            if (Long.parseLong(id) == mTopicDetailBean.topic.id) {
                mTopicDetailBean.postCount += 1;
                mPostAdapter.addTopicDetailModel(mTopicDetailBean);
                mPostAdapter.addPostToFirst(event.momentPostBean);
                return;
            }
        }
    }

    /**
     * 删除帖子的时候，话题详情页刷新启用
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostDeleteEvent event) {
        // A delete event is acted on only when it names at least one topic and this screen's topic
        // has loaded.
        if (isDestroyedActivity() || mPostAdapter == null || mTopicDetailBean == null
                || event.topicIds == null || event.topicIds.isEmpty()) {
            return;
        }

        for (TopicBean bean : event.topicIds) {
            // The match is checked against mTopicId from the intent. The post count drops by one
            // with a floor of 0, the header refreshes, and the deleted post's row is removed.
            if (bean.id == mTopicId) {
                mTopicDetailBean.postCount = Math.max(0, mTopicDetailBean.postCount - 1);
                mPostAdapter.addTopicDetailModel(mTopicDetailBean);
                mPostAdapter.removePost(event.momentsPostId);
                return;
            }
        }
    }
}
