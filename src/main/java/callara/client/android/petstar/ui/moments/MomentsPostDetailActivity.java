/*
 * Shows one moments post above its paged review list, and lets the user comment, reply, delete,
 * collect, share or report while keeping the post's counts and attention flags current. Opening
 * the screen first requests the post detail with cache allowed. The first page of reviews is
 * requested only when that detail call delivers a network result, or when it fails while a post is
 * already in hand, and the review listener then decides whether further pages may load. The post
 * bean in mMomentPostBean is shared state: the header item, review rows, menus, share panel and
 * event handlers all read or change it, and finish() returns it to the caller. The comment input
 * bar targets a new review, a reply to a review or a reply to a reply by swapping its change
 * listener, and falls back to the new-review listener after each send or when it hides.
 */
package callara.client.android.petstar.ui.moments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.MomentPostReviewBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.PictureCommentInputBar;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.moments.adapteritem.MomentPostDetailItem;
import callara.client.android.petstar.ui.moments.adapteritem.MomentPostReviewItem;
import callara.client.android.petstar.ui.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screen is keyed by the post ID through getActivityKey. Its event bus handlers are registered
 * in onSafePostCreate and unregistered in onSafeRelease, so edits made on other screens reach this
 * page while it exists.
 */
public class MomentsPostDetailActivity extends PetstarActivity {
    /**
     * Result extra key that finish() fills with the current post bean, so a caller that used
     * launchForResult can read back changed counts or flags.
     */
    public static final String MOMENTS_POST_BEAN = "momentsPostBean";
    /**
     * Extra holding the post ID. A missing extra reads as 0, and onSafeCreate then finishes the
     * screen at once.
     */
    private static final String MOMENTS_POST_ID = "momentsPostId";
    /**
     * Extra telling the header item whether to show the post's circle information.
     */
    private static final String MOMENTS_POST_SHOW_CIRCLE_INFO = "showCircleInfo";
    /**
     * Optional serialized post bean. When present, the header can draw it before any request
     * returns, and load-failure handling treats the post as already known.
     */
    private static final String MOMENTS_POST_BEAN_DATA = "post";
    public static final int REQUEST_CODE_FROM_POST_LIST = 384;
    // 动态ID
    private long mMomentsPostId;
    // 动态bean
    private MomentPostBean mMomentPostBean;

    /**
     * Created on the first share and reused afterwards; each share call overwrites all of its
     * platform parameters.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Rebuilt from the builder on every share, so only the most recent panel is kept and released
     * in onSafeRelease.
     */
    private ThirdSharePannel mThirdSharePannel;
    /**
     * Single input bar used for both new reviews and replies; its mode is set by whichever
     * CustomPictureCommentInputBarChangeListener is installed on it.
     */
    private PictureCommentInputBar mCommentInputBar;
    /**
     * Opens the screen with only an ID, so the header stays empty until the detail request
     * answers. A null activity makes the call do nothing.
     */
    public static void launch(Activity activity, long momentsPostId, boolean showCircleInfo) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentsPostDetailActivity.class).putExtra(MOMENTS_POST_ID,
                    momentsPostId).putExtra(MOMENTS_POST_SHOW_CIRCLE_INFO, showCircleInfo));
        }
    }

    /**
     * Passes both the bean and its ID, so post must not be null because post.id is read here.
     * Circle information is always hidden on this path.
     */
    public static void launch(Activity activity, MomentPostBean post) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentsPostDetailActivity.class).putExtra(
                    MOMENTS_POST_BEAN_DATA, post).putExtra(MOMENTS_POST_ID, post.id).putExtra(
                    MOMENTS_POST_SHOW_CIRCLE_INFO, false));
        }
    }

    /**
     * Same extras as launch(Activity, MomentPostBean) plus a caller-chosen circle flag; the caller
     * receives MOMENTS_POST_BEAN in the result whenever a post bean exists at finish time.
     */
    public static void launchForResult(Activity activity, MomentPostBean post, boolean showCircleInfo, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, MomentsPostDetailActivity.class).putExtra(
                    MOMENTS_POST_BEAN_DATA, post).putExtra(MOMENTS_POST_ID, post.id).putExtra(
                            MOMENTS_POST_SHOW_CIRCLE_INFO, showCircleInfo), requestCode);
        }
    }

    /**
     * One header instance serves three roles: the adapter's head item, the page loader's
     * loading-view holder and the view that renders mMomentPostBean on onUpdateViews.
     */
    private MomentPostDetailItem mAdapterHeadItem;

    /**
     * Overlay shown behind the open input bar; touching it closes the bar, and its alpha is
     * animated by the change listener.
     */
    private View mInputMaskView;
    private PullToRefreshView mPullToRefreshView;
    private PostReviewAdapter mPostReviewAdapter;
    private RecyclerView mPostReviewListView;
    /**
     * Kept so that each new detail request can pass the previous one to cancelController before it
     * is replaced.
     */
    private Controller mGetDetailController;
    /**
     * Kept so that first-page and next-page review requests can pass the previous request to
     * cancelController before it is replaced.
     */
    private Controller mGetReviewController;
    private PageDataLoader<GetMomentsPostReviewListBean> mPostReviewsPageDataLoader;
    /**
     * When true, review requests send 1 instead of 0 as the owner filter argument, and an empty
     * result shows no empty-list tip.
     */
    private boolean isOnlyShowOnwer;
    /**
     * Read by the header item through isShowCircleInfo().
     */
    private boolean isShowCircleInfo;
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        this.mMomentsPostId = getIntent().getLongExtra(MOMENTS_POST_ID, 0);
        this.mMomentPostBean = (MomentPostBean) getIntent().getSerializableExtra(MOMENTS_POST_BEAN_DATA);
        this.isShowCircleInfo = getIntent().getBooleanExtra(MOMENTS_POST_SHOW_CIRCLE_INFO, false);
        // An ID of 0 or below, which includes a missing extra, gives nothing to load, so the
        // screen closes without building any views.
        if (this.mMomentsPostId <= 0) {
            this.finish();
        } else {
            // The share module is registered before the layout is set and before any share panel
            // can be built.
            registerModule(ThirdShareModule.class);
            setContentView(R.layout.activity_moments_post_detail);

            initTitleBar();

            // Must come before initPageLoader, which reads mPostReviewListView, mAdapterHeadItem
            // and mPullToRefreshView.
            initView();
            // Creates mPostReviewAdapter, which the list decoration from initView reads when it
            // decides on dividers.
            initPageLoader();
            // Called last; it leaves the input bar hidden until a post has loaded.
            initInputViews();
        }
    }

    @Override
    public String getActivityKey() {
        // For example, post 1024 gives the key "1024".
        return String.valueOf(this.mMomentsPostId);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so every @Subscribe handler below
        // runs on the main thread only between those two points.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (this.mPostReviewAdapter.isDataEmpty() && !this.mPostReviewsPageDataLoader.isLoadingData()) {
            this.initMomentsPostBean(true);
        }
    }

    /**
     * Loads the post detail, redraws the header from the result and then starts the first review
     * page. isNeedCache is forwarded to both the detail request and the first review page.
     */
    private void initMomentsPostBean(boolean isNeedCache) {
        // Any earlier detail request is handed to cancelController first, so a pull-to-refresh
        // during startup is not followed by two competing results.
        cancelController(mGetDetailController);
        registController(mGetDetailController = MomentsController.getInstance().getMomentsPostDetail(getLoginAccount(),
                isNeedCache, this.mMomentsPostId, new Listener<MomentPostBean>() {

                    @Override
                    public void onCacheFail(Controller controller) {
                        // A cache miss shows the loader's loading state only when no bean came
                        // from the intent; otherwise the header already shows that bean.
                        if (mMomentPostBean == null) {
                            mPostReviewsPageDataLoader.setUILoading();
                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, MomentPostBean result) {
                        // A cached post only redraws the header and shows the input bar; reviews
                        // are not requested until the network result arrives in onNext.
                        mMomentPostBean = result;
                        mAdapterHeadItem.onUpdateViews();
                        showCommentInputBar();
                    }

                    @Override
                    public void onNext(Controller controller, MomentPostBean result) {
                        // The network result replaces the bean, so any locally changed counts or
                        // flags are overwritten by server values.
                        mMomentPostBean = result;
                        mAdapterHeadItem.onUpdateViews();
                        showCommentInputBar();
                        // Reviews are fetched only after the post detail has arrived, which keeps
                        // the header ready before the list fills.
                        mPostReviewsPageDataLoader.loadFirstPageData(isNeedCache);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // The pull-to-refresh indicator is stopped whichever branch follows.
                        mPullToRefreshView.setRefreshFail();
                        if (mMomentPostBean == null) {
                            // With no post at all, the error text replaces the page; a retry comes
                            // from the header's onClickLoadFailView.
                            mPostReviewsPageDataLoader.setUILoadFail(error.getDetail());
                        } else {
                            // With a post already shown, the error appears only as a toast and the
                            // reviews are still loaded, with cache allowed.
                            ToastUtils.show(getContext(), error.getDetail());
                            mPostReviewsPageDataLoader.loadFirstPageData(true);
                        }
                    }
                }));
    }

    /**
     * Builds the listener that the page loader calls for every review page. It decides whether the
     * list is replaced or extended and whether more pages may load.
     */
    private Listener<GetMomentsPostReviewListBean> getMomentsPostReviewListListener() {
        return new Listener<GetMomentsPostReviewListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetMomentsPostReviewListBean result) {
                // An empty or missing cached list leaves the current rows untouched, so a cache
                // miss does not wipe reviews that are already shown.
                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                        mPostReviewAdapter.setData(result.reviewList);
                    } else {
                        mPostReviewAdapter.addDatas(result.reviewList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentsPostReviewListBean result) {
                // A first-page result replaces the rows and a later page appends to them; setData
                // may receive a null list here.
                if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                    mPostReviewAdapter.setData(result.reviewList);
                } else {
                    mPostReviewAdapter.addDatas(result.reviewList);
                }

                // Paging stops when a page is empty or the rows held reach the server's total. For
                // example, with a count of 45, pages of 20, 20 and 5 give 45 rows and load-more
                // turns off after the third page.
                if (result.reviewList == null || result.reviewList.isEmpty() || mPostReviewAdapter.getDataCount() >= result.count) {
                    // The header and footer are refreshed only when the flag actually changes,
                    // which avoids redundant redraws on every page.
                    if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                        mPostReviewAdapter.updateHeaderAndFooter();
                    }
                } else {
                    if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                        mPostReviewAdapter.updateHeaderAndFooter();
                    }
                    // A short first page triggers the next page at once. For example, with a page
                    // size of 20 and a count of 45, a first page of 8 rows loads page two without
                    // waiting for a scroll.
                    if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                        if(mPostReviewAdapter.getDataCount() < mPostReviewsPageDataLoader.getPageSize()){
                            mPostReviewsPageDataLoader.loadNextPageData();
                        }
                    }
                }

            }

            @Override
            public void onComplete(Controller controller) {
                // The empty-list tip appears only when the owner filter is off; with the filter
                // on, an empty list just drops the loading state.
                if (mPostReviewAdapter.isDataEmpty() && !isOnlyShowOnwer) {
                    mPostReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.moments_review_no_data_tip));
                } else {
                    mPostReviewsPageDataLoader.setUILoading(false);
                }
                // Review loading has finished, so the header is allowed to start its video.
                setActive();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The error replaces the list only when no rows exist; otherwise the rows stay and
                // the error is shown as a toast.
                if (mPostReviewAdapter.isDataEmpty()) {
                    mPostReviewsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        super.onPickerImage(photoUri);
        if (mCommentInputBar != null) {
            mCommentInputBar.setChoicePicture(photoUri);
        }
    }

    @Override
    public void onBackPressed() {
        // The input bar gets the first chance to handle back, for example to close itself, and the
        // screen closes only when it reports that it did not handle the key.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * Creates the review page loader and the adapter. The loader turns first-page and next-page
     * calls into review list requests that all feed the listener from
     * getMomentsPostReviewListListener.
     */
    private void initPageLoader() {
        // The final constructor argument depends on the network: 5 when Wi-Fi is connected, 2
        // otherwise.
        mPostReviewsPageDataLoader = new PageDataLoader<GetMomentsPostReviewListBean>(this.mPostReviewListView, null,
                false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsPostReviewListBean> listener, boolean needCache,
                    long pageNextNo, int pageNum, int pageSize) {
                // The owner filter is read at request time, so toggling it and then calling
                // loadFirstPageData sends the new value.
                cancelController(mGetReviewController);
                registController(mGetReviewController = MomentsController.getInstance().getMomentsPostReviewList(
                        getLoginAccount(), needCache, mMomentsPostId, isOnlyShowOnwer ? 1 : 0, pageNextNo, pageSize,
                        listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsPostReviewListBean> listener, long pageNextNo,
                    int pageNum, int pageSize) {
                cancelController(mGetReviewController);
                // Next pages never use cache; only first pages may.
                registController(mGetReviewController = MomentsController.getInstance().getMomentsPostReviewList(
                        getLoginAccount(), false, mMomentsPostId, isOnlyShowOnwer ? 1 : 0, pageNextNo, pageSize,
                        listener));
            }
        };
        // The header item hosts the loader's loading, failure and empty-list states, and the
        // pull-to-refresh view is driven by the loader as well.
        mPostReviewsPageDataLoader.setDepositLoadingViewHeadItem(mAdapterHeadItem);
        mPostReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);

        // All paging results arrive through this delegate, which also updates rows and the
        // load-more flag.
        mPostReviewsPageDataLoader.setDelegateLoadListener(getMomentsPostReviewListListener());

        // Starts with no data; the header row is always present because hasHeadView returns true.
        mPostReviewAdapter = new PostReviewAdapter(null);
        mPostReviewListView.setAdapter(mPostReviewAdapter);
    }

    private void initInputViews() {
        // Touches on the mask close the input bar and are consumed by returning true, so they do
        // not reach the list underneath.
        mInputMaskView = findViewById(R.id.input_mask);
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        // The bar watches the keyboard and reports show and hide changes to the installed
        // listener's onInputShowStatusChange.
        mCommentInputBar = (PictureCommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // Matches the 500-character check in onInputMessage, which rejects longer text with a
        // toast.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The no-argument listener means the bar starts in new-review mode.
        mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener());
        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));

        // The bar stays hidden until showCommentInputBar runs from the detail listener, so no
        // comment can be typed before the post is known.
        hideCommentInputBar();
    }


    /**
     * Null-guarded because the detail listener may call this before initInputViews has assigned
     * the bar.
     */
    private void showCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.setVisibility(View.VISIBLE);
            mCommentInputBar.requestInputFocus();
        }
    }

    /**
     * hideAll runs before GONE so that any open keyboard or panel closes with the bar.
     */
    private void hideCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        // Final so the owner-filter click handler can restyle the second right view.
        final TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.moments_post_detail_title));
        titleBar.setLeftViewIsBack();
        // Back goes through finish(), which puts the current post into the result.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        // A double tap on the title scrolls mPostReviewListView back to its head.
        titleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mPostReviewListView;
            }
        });

        titleBar.setRightView(R.drawable.selector_ic_more);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Visitors are stopped by InterceptUtils before the menu opens.
                if (!InterceptUtils.interceptVistor()) {
                    showActionMenu();
                }
            }
        });
        titleBar.setRightView2(PetStringUtil.getString(R.string.moment_post_owner));
        titleBar.setRightView2TextSize(11);
        titleBar.setRightView2TextColor(ContextCompat.getColor(BaseApplication.app,R.color.white));
        titleBar.setRightView2Background(R.drawable.corners_stroke_white_transparent_small);
        // Toggles the owner filter. Both branches restyle the button, jump to the top and reload
        // page one without cache, so a stale cached page from the other filter mode is not shown.
        titleBar.setRightView2OnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (isOnlyShowOnwer) {
                    isOnlyShowOnwer = false;
                    titleBar.setRightView2TextColor(ContextCompat.getColor(BaseApplication.app,R.color.white));
                    titleBar.setRightView2Background(R.drawable.corners_stroke_white_transparent_small);
                    // Scrolling happens before the reload so the header is in view when the new
                    // rows arrive.
                    mPostReviewListView.scrollToPosition(0);
                    mPostReviewsPageDataLoader.loadFirstPageData(false);
                } else {
                    isOnlyShowOnwer = true;
                    titleBar.setRightView2TextColor(ContextCompat.getColor(BaseApplication.app,R.color.vi));
                    titleBar.setRightView2Background(R.drawable.corners_stroke_white_background_small);
                    mPostReviewListView.scrollToPosition(0);
                    mPostReviewsPageDataLoader.loadFirstPageData(false);
                }
            }
        });
    }

    /**
     * Sets up the review list, pull-to-refresh and the header item that renders the post and
     * routes its clicks.
     */
    private void initView() {

        mPostReviewListView = (RecyclerView) findViewById(R.id.reviews_list_view);
        mPostReviewListView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // No divider is drawn at position 0 while there are no reviews, so an empty list shows no
        // line under the header.
        mPostReviewListView.addItemDecoration(new DividerDecoration(this.getContext(), ContextCompat.getColor(BaseApplication.app, R.color.e7e7e7)) {

            @Override
            public boolean isNeedDivider(int position) {
                return (position == 0 && mPostReviewAdapter.isDataEmpty()) ? false : super.isNeedDivider(position);
            }
        });
        // With no item animator, updateItem and removeData change rows without animation.
        mPostReviewListView.setItemAnimator(null);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh skips the cache for both the post and, through onNext, the first
                // review page.
                initMomentsPostBean(false);
            }
        });

        // The header reads mMomentPostBean on demand through getMomentPostBean, so every
        // onUpdateViews redraws from the current bean.
        mAdapterHeadItem = new MomentPostDetailItem(this.getActivity(), mPostReviewListView) {

            @Override
            public MomentPostBean getMomentPostBean() {
                // Returns the live field, which may be null before the first load.
                return mMomentPostBean;
            }

            @Override
            public void onClickTopicLink(TopicBean topicLinkBean) {
                if (topicLinkBean != null) {
                    TopicDetailActivity.launch(getActivity(), topicLinkBean.id);
                }
            }

            // Video posts do not open the image viewer; image posts open it at the tapped index.
            @Override
            public void onClickImage(int position) {
                if (mMomentPostBean != null) {
                    if (!mMomentPostBean.isVideo()) {
                        ShowImagesActivity.launchToPosition(getActivity(), getPostImages(), position);
                    }
                }
            }

            // Builds the viewer's URL array with one slot per image so tap positions stay aligned.
            // For example, images a, null and c give WebP URLs for a and c with "" between them; a
            // null list gives an empty array.
            private String[] getPostImages() {
                String[] images = null;
                if (mMomentPostBean == null || mMomentPostBean.imageUrls == null) {
                    images = new String[0];
                } else {
                    images = new String[mMomentPostBean.imageUrls.size()];
                    for (int i = 0; i < images.length; i++) {
                        if (mMomentPostBean.imageUrls.get(i) == null) {
                            images[i] = "";
                        } else {
                            images[i] = ImageDisplayer.getWebPPicUrl(mMomentPostBean.imageUrls.get(i).image);
                        }
                    }
                }
                return images;
            }

            @Override
            public void onClickCircle() {
                // Records a statistics event and then opens a screen by circle type: 1 opens the
                // circle detail, 2 opens adopting and 3 opens mating, each with its own event. Any
                // other type only records the first event.
                if (mMomentPostBean != null) {
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(3021014));

                    if (mMomentPostBean != null && mMomentPostBean.circle != null) {
                        if (mMomentPostBean.circle.circleType == 1) {
                            MomentsDetailActivity.launch(getActivity(), mMomentPostBean.circle, 0);

                        } else if (mMomentPostBean.circle.circleType == 2) {
                            AdoptPetActivity.launch(getActivity());
                            UmengStatistics.addStatisticEvent(37003008);
                        }else if (mMomentPostBean.circle.circleType == 3) {
                            MatePetActivity.launch(getActivity());
                            UmengStatistics.addStatisticEvent(37003009);
                        }
                    }
                }
            }

            @Override
            public void onClickUser() {
                if (mMomentPostBean != null) {
                    UserSpaceActivity.launch(getActivity(), mMomentPostBean.user.uid, mMomentPostBean.user);
                }
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying after a failure allows the cache again.
                initMomentsPostBean(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }

            @Override
            public void onLongClickContent() {
                // The long-press menu has a single entry, so any selection copies the post text to
                // the clipboard.
                if (mMomentPostBean != null) {
                    new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475)).itemsCallback(new MaterialDialog.ListCallback() {

                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            Helper.setPrimaryClip(getContext(), mMomentPostBean.content);
                        }
                    }).show();
                }
            }

            @Override
            public boolean isShowCircleInfo() {

                return isShowCircleInfo;
            }

            @Override
            public void onClickMomentPostTitleBar(MomentPostBean momentPostBean) {
                if (momentPostBean != null && momentPostBean.user != null) {
                    UserSpaceActivity.launch(getActivity(), momentPostBean.user.uid, momentPostBean.user);
                }

            }

            @Override
            public void onClickMomentPostTitleBarPet(MomentPostBean momentPostBean) {
                // Opening the pet space needs the post's user and pet, since both IDs are passed
                // on.
                if (getActivity() != null && momentPostBean != null && momentPostBean.user != null && momentPostBean.pet != null) {
                    PetSpaceActivity.launch(getActivity(), momentPostBean.pet.id, momentPostBean.user.uid, momentPostBean.user);
                }
            }

            @Override
            public void onClickMomentPostTitleBarAttention(MomentPostBean momentPostBean) {
                if (getActivity() != null && momentPostBean != null && momentPostBean.user != null) {
                    if (momentPostBean.isSpecialAttention() || momentPostBean.isAttention()) {
                        MainUtils.getInstance().cancelFriendRelationRequest(MomentsPostDetailActivity.this, getLoginAccount(), momentPostBean.user, getActivity().getApplicationContext());
                    } else {
                        // When this interception triggers, the method returns before the follow
                        // request and before the statistics event.
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }

                        MainUtils.getInstance().addAttentionRequest(MomentsPostDetailActivity.this, getLoginAccount(), momentPostBean.user, getActivity().getApplicationContext());

                    }
                    UmengStatistics.addStatisticEvent(36003009);
                }
            }

            @Override
            public void onClickMomentPostTitleBarSpecialAttention(MomentPostBean momentPostBean) {
                if (getActivity() != null && momentPostBean != null) {
                    if (MainUtils.getInstance().isFirstSpecialAttention(getContext())) {
                        MainUtils.getInstance().showSpecialAttentionDialog(MomentsPostDetailActivity.this, momentPostBean.user, getLoginAccount(), getContext());
                        MainUtils.getInstance().saveSpecialAttentionStatus(getContext());
                    } else {
                        MainUtils.getInstance().specialAttentionRequest(MomentsPostDetailActivity.this, getLoginAccount(), momentPostBean.user, getContext());
                    }
                }
            }
        };
    }

    /**
     * Starts the header's video; it is called after each review load completes.
     */
    public void setActive() {
        if (mAdapterHeadItem != null) {
            mAdapterHeadItem.playVideo();
        }
    }

    /**
     * Called from onSafeStop so the header video stops when the screen is no longer visible.
     */
    public void stopPlayVideo() {
        if (mAdapterHeadItem != null) {
            mAdapterHeadItem.stopPlayVideo();
        }
    }

    /**
     * Builds one of two action sheets, depending on whether the logged-in UID equals the post
     * author's UID. Nothing happens before the post has loaded.
     */
    private void showActionMenu() {
        if (mMomentPostBean != null) {
            if (getLoginAccount().getUid() == mMomentPostBean.user.uid) {
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48), PetStringUtil.getString(R.string.pet_text_981))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // The delete request is registered with no listener and the screen closes
                        // at once, without waiting for the server.
                        if (index == 0) {
                            registController(MomentsController.getInstance().deleteMomentsPost(getLoginAccount(),
                                    mMomentsPostId, mMomentPostBean.topics, null));
                            // Records the delete event with the post ID and 1 as extra values.
                            UmengStatistics.addStatisticEvent(37003005, mMomentsPostId, 1);
                            MomentsPostDetailActivity.this.finish();
                        } else if (index == 1) {
                            if(mMomentPostBean != null){
                                share(mMomentPostBean);
                            }
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
            } else {
                // The first menu label reflects the current collected state, so the same slot
                // either collects or uncollects.
                String collectItemStr = null;
                if (mMomentPostBean.isCollected()) {
                    collectItemStr = PetStringUtil.getString(R.string.pet_text_86);
                } else {
                    collectItemStr = PetStringUtil.getString(R.string.pet_text_1350);
                }
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(collectItemStr, PetStringUtil.getString(R.string.pet_text_981), PetStringUtil.getString(R.string.pet_text_742))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            // The flag is flipped before the request is sent, so the next menu
                            // shows the new label at once. Only a successful collect shows a
                            // toast.
                            if (mMomentPostBean.isCollected()) {
                                mMomentPostBean.setCollected(false);
                                registController(UserController.getInstance().cancelCollect(getLoginAccount(), 7, mMomentPostBean.id, new Listener<Boolean>() {

                                    @Override
                                    public void onNext(Controller controller, Boolean result) {
                                        super.onNext(controller, result);
                                    }

                                }));
                            } else {

                                mMomentPostBean.setCollected(true);
                                registController(UserController.getInstance().collect(getLoginAccount(), 7, mMomentPostBean.id, new Listener<Boolean>() {

                                    @Override
                                    public void onNext(Controller controller, Boolean result) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1422));
                                    }

                                }));
                            }
                        } else if (index == 1) {
                            if (mMomentPostBean != null) {
                                share(mMomentPostBean);
                            }
                        } else if (index == 2) {
                            if (mMomentPostBean != null) {
                                // Opens the report screen for this post ID with 7 as the item
                                // type.
                                ReportActivity.launch(getActivity(), mMomentPostBean.id, 7);
                            }
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
            }
        }
    }

    /**
     * Fills the share builder with per-platform parameters for the post and shows a fresh panel.
     * The title is the post text and the image is the first post image, or "" when there are none.
     */
    private void share(MomentPostBean momentPostBean){
        String title = momentPostBean.content;
        String content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        String imageUrl = "";
        if(momentPostBean.imageUrls != null && !momentPostBean.imageUrls.isEmpty()){
            imageUrl = momentPostBean.imageUrls.get(0).image;
        }

        // The builder is kept across shares; every setter below overwrites its earlier values.
        if(mThirdShareBuilder == null){
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Each platform gets the same web page URL built with its own share-from constant. The
        // first setter also receives an in-app link for the post.
        mThirdShareBuilder.setDravidorParams(title, content, imageUrl,
                WebUrlConfig.getMomentsPostWebUrl(momentPostBean.id,momentPostBean.user.uid, WebUrlConfig.SHARE_FROM_INSIDE),
                PetLinkConfig.getMomentsPostInfoLink(momentPostBean.id));
        mThirdShareBuilder.setWeiboParams(title,
                WebUrlConfig.getMomentsPostWebUrl(momentPostBean.id,momentPostBean.user.uid, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl,
                WebUrlConfig.getMomentsPostWebUrl(momentPostBean.id,momentPostBean.user.uid, WebUrlConfig.SHARE_FROM_QQ));

        // QZone takes " " as its first text and the post text as its second, which differs from
        // the QQ order.
        mThirdShareBuilder.setQzoneParams(" ", title, imageUrl,
                WebUrlConfig.getMomentsPostWebUrl(momentPostBean.id,momentPostBean.user.uid, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl,
                WebUrlConfig.getMomentsPostWebUrl(momentPostBean.id,momentPostBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl,
                WebUrlConfig.getMomentsPostWebUrl(momentPostBean.id,momentPostBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(title,
                WebUrlConfig.getMomentsPostWebUrl(momentPostBean.id,momentPostBean.user.uid, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);

        // A new panel is built on every share, so the field always holds the latest one for
        // release.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (mCommentInputBar != null) {
            mCommentInputBar.onActivityResult(requestCode, resultCode, data);
        }

        // 385 is the request code passed by onClickMore when it opens the review detail screen.
        if (requestCode == 385 && resultCode == Activity.RESULT_OK
                && mPostReviewAdapter != null) {
            MomentPostReviewBean momentPostReviewBean = (MomentPostReviewBean) data.getSerializableExtra("MomentsPostReviewBean");
            MomentPostBean momentPostBean = (MomentPostBean) data.getSerializableExtra("MomentsPostBean");

            List<MomentPostReviewBean> allReviewList = mPostReviewAdapter.getData();

            int count = allReviewList.size();
            for (int i = 0; i < count; i++) {
                MomentPostReviewBean bean = allReviewList.get(i);
                // Rows are matched by review ID, because the result carries a deserialized copy
                // rather than the row object.
                if (bean.id != momentPostReviewBean.id) {
                    continue;
                } else {
                    // A returned reply list replaces the row's list only when it is non-empty, so
                    // a missing list leaves loaded replies in place; the reply count is copied in
                    // every case.
                    if (momentPostReviewBean.replyList != null && momentPostReviewBean.replyList.size() > 0) {
                        bean.replyList = momentPostReviewBean.replyList;
                    }
                    bean.replyCount = momentPostReviewBean.replyCount;
                    this.mPostReviewAdapter.updateItem(i);
                    break;
                }
            }

            // A returned post replaces the header bean, carrying over review counts changed on the
            // detail screen.
            if (momentPostBean != null) {
                this.mMomentPostBean = momentPostBean;
                this.mAdapterHeadItem.onUpdateViews();
            }
        }
    }

    @Override
    public void finish() {
        if (mMomentPostBean != null) {
            Intent data = new Intent();
            data.putExtra(MOMENTS_POST_BEAN, mMomentPostBean);
            setResult(Activity.RESULT_OK, data);
        }

        super.finish();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(this.mGetDetailController);
        cancelController(this.mGetReviewController);
        if (mCommentInputBar != null) {
            mCommentInputBar.release();
        }
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (mPostReviewsPageDataLoader != null) {
            mPostReviewsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        // Stops the header video, which setActive starts again after the next review load.
        stopPlayVideo();
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is handed to releaseCommonAdapter when the screen is destroyed.
        releaseCommonAdapter(mPostReviewAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        if (!this.isDestroyedActivity() && mPostReviewAdapter != null && this.mMomentsPostId == event.momentsPostId) {
            List<MomentPostReviewBean> monentsList = mPostReviewAdapter.getData();
            int count = monentsList.size();
            for (int i = 0; i < count; i++) {
                MomentPostReviewBean momentsPostReview = monentsList.get(i);
                if (momentsPostReview.id == event.momentsPostReviewId) {
                    mPostReviewAdapter.removeData(i);
                    break;
                }
            }
            mPostReviewAdapter.updateItem(0);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (!this.isDestroyedActivity() && mPostReviewAdapter != null && this.mMomentsPostId == event.momentsPostId) {
            List<MomentPostReviewBean> monentsPostReviewList = mPostReviewAdapter.getData();
            MomentPostReviewBean momentsPostReview = null;
            int count = monentsPostReviewList.size();
            int i = 0;
            for (i = 0; i < count; i++) {
                momentsPostReview = monentsPostReviewList.get(i);
                if (momentsPostReview.id == event.momentsPostReviewId) {
                    List<MomentsPostReviewReplyBean> monentsReplyList = momentsPostReview.replyList;
                    if (monentsReplyList != null) {
                        MomentsPostReviewReplyBean momentsPostReply = null;

                        int countTmp = monentsReplyList.size();
                        for (int j = 0; j < countTmp; j++) {
                            momentsPostReply = monentsReplyList.get(j);
                            if (momentsPostReply.id == event.momentsPostReviewReplyId) {
                                // Only the reply list and that one row are changed here; the
                                // review's reply count and the post's review count are left as
                                // they are.
                                monentsReplyList.remove(j);
                                mPostReviewAdapter.updateItem(i);
                                return;
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Applies a follow made on any screen to this post's author. isNeedShowSpecialCare is set
        // together with the follow flag before the header redraws.
        if (getContext() == null) {
            return;
        }
        if (mMomentPostBean != null && mMomentPostBean.user != null && event.user.uid == mMomentPostBean.user.uid) {
            mMomentPostBean.setAttention(true);
            mMomentPostBean.isNeedShowSpecialCare = true;
            mAdapterHeadItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getContext() == null) {
            return;
        }
        if (mMomentPostBean != null && mMomentPostBean.user != null && mMomentPostBean.user.uid == event.user.uid) {
            mMomentPostBean.setSpecialAttention(true);
            mAdapterHeadItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getContext() == null) {
            return;
        }
        if (mMomentPostBean != null && mMomentPostBean.user != null && mMomentPostBean.user.uid == event.user.uid) {
            mMomentPostBean.setSpecialAttention(false);
            mAdapterHeadItem.onUpdateViews();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getContext() == null) {
            return;
        }
        if (mMomentPostBean != null && mMomentPostBean.user != null && event.user.uid == mMomentPostBean.user.uid) {
            mMomentPostBean.setAttention(false);
            mAdapterHeadItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (getContext() == null) {
            return;
        }
        if (mMomentPostBean != null) {
            if (mMomentPostBean.user.uid == event.user.uid) {
                mMomentPostBean.user.note = event.user.note;
                mMomentPostBean.user.nickName = event.user.nickName;
                mAdapterHeadItem.onUpdateViews();
            }

            // Only the first review whose author matches is updated, after which the handler
            // returns; replies are not scanned.
            List<MomentPostReviewBean> reviews = mPostReviewAdapter.getData();
            for (int i = 0; i < reviews.size(); i++) {
                MomentPostReviewBean reviewBean = reviews.get(i);
                if (reviewBean.user.uid == event.user.uid) {
                    reviewBean.user.nickName = event.user.nickName;
                    reviewBean.user.note = event.user.note;
                    mPostReviewAdapter.updateItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Adapter for the review rows. It always has the shared header item, shows a footer only while
     * more rows are loading, and each row routes its clicks back to this screen.
     */
    public class PostReviewAdapter extends CommonRcvAdapter<MomentPostReviewBean> {

        protected PostReviewAdapter(List<MomentPostReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the existing header instead of creating one, so the loader and the adapter
            // drive the same view.
            return mAdapterHeadItem;
        }

        @Override
        public AdapterItem<MomentPostReviewBean> onCreateItem(int itemViewType) {
            // Every row type gets the same item implementation, which reads the live post bean.
            return new MomentPostReviewItem() {

                @Override
                public MomentPostBean getMomentPostBean() {
                    return mMomentPostBean;
                }

                @Override
                public void onClickUser(MomentPostReviewBean model) {
                    onClickToSpace(model.user);
                }

                @Override
                public void onClickUser(MomentsPostReviewReplyBean reply, UserBean userBean) {
                    onClickToSpace(userBean);
                }

                @Override
                public void onClickReply(final MomentPostReviewBean model, final MomentsPostReviewReplyBean reply) {
                    if (!InterceptUtils.interceptVistor()) {
                        if (getLoginAccount().getUid() == reply.user.uid) {
                            ActionSheet.createBuilder(MomentsPostDetailActivity.this, getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                    .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48)).setCancelableOnTouchOutside(true)
                                    .setListener(new ActionSheet.ActionSheetListener() {

                                        @Override
                                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                            if (index == 0) {
                                                deleteMomentsPostReply(model, reply, position);
                                            }
                                        }

                                        @Override
                                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                        }
                                    }).show();
                        } else {
                            // The listener carries the review and the reply, so sending uses type
                            // 2. The text is reset, the hint names the reply's author and the
                            // picture button is hidden.
                            mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(model, reply, 2));
                            mCommentInputBar.resetInputEditText();
                            mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), reply.user.nickName));
                            mCommentInputBar.hiddenPictureBtn();
                            mCommentInputBar.showInputKeyBoard();
                        }
                    }

                }

                @Override
                public void onLongClickReply(final MomentPostReviewBean model, final MomentsPostReviewReplyBean reply) {
                    if (getLoginAccount().getUid() == model.user.uid || getLoginAccount().getUid() == reply.user.uid) {
                        new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48))
                                .itemsCallback(new MaterialDialog.ListCallback() {

                                    @Override
                                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                        if (i == 0) {
                                            Helper.setPrimaryClip(getContext(), reply.content);
                                        } else if (i == 1) {
                                            deleteMomentsPostReply(model, reply, position);
                                        }
                                    }
                                }).show();
                    } else {
                        new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475)).itemsCallback(new MaterialDialog.ListCallback() {

                            @Override
                            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                Helper.setPrimaryClip(getContext(), reply.content);
                            }
                        }).show();
                    }
                }

                @Override
                public void onLongClickContent(final MomentPostReviewBean model) {
                    new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475)).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            Helper.setPrimaryClip(getContext(), model.content);
                        }
                    }).show();

                }

                @Override
                public void onClickImage(MomentPostReviewBean model) {
                    if (model.hasImage()) {
                        ImageUrlBean image = model.imageUrls.get(0);
                        ShowImagesActivity.launch(MomentsPostDetailActivity.this.getActivity(), ImageDisplayer.getWebPPicUrl(image.image));
                    }
                }

                @Override
                public void onClickMore(MomentPostReviewBean model) {
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(3021011));
                    // Opened with request code 385, whose result onSafeActivityResult merges back
                    // into the matching row and the header.
                    MomentsPostReviewDetailActivity.launch(getActivity(), mMomentPostBean, model, false, 385, true);
                }

                @Override
                public void onClickDelete(final MomentPostReviewBean model) {
                    // Deletion runs only after the user confirms the two-button dialog.
                    getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1553), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            deleteReview(model);
                        }
                    }, null);
                }

                @Override
                public void onClickReview(MomentPostReviewBean model) {
                    if (!InterceptUtils.interceptVistor()) {
                        mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(model, null, 3));
                        mCommentInputBar.resetInputEditText();
                        mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                        mCommentInputBar.hiddenPictureBtn();
                        mCommentInputBar.showInputKeyBoard();
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            return mPostReviewsPageDataLoader.isLoadMoreEnabled() && this.getDataCount() > 0 && mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // A new footer item is created on each call.
            return new LoadMoreFootItem(getActivity(), mPostReviewListView);
        }

        /**
         * Sends the delete request and removes the row at once, without waiting for the result; a
         * toast appears only on success.
         */
        private void deleteReview(MomentPostReviewBean model) {

            if (model != null) {
                registController(MomentsController.getInstance().deleteMomentsPostReview(getLoginAccount(),
                        mMomentsPostId, model.id, new Listener<Boolean>() {

                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
                            }
                        }));

                List<MomentPostReviewBean> allReviewList = mPostReviewAdapter.getData();

                MomentPostReviewBean deleteBean = null;

                int count = allReviewList.size();
                for (int i = 0; i < count; i++) {
                    MomentPostReviewBean bean = allReviewList.get(i);
                    if (bean.id == model.id) {
                        deleteBean = bean;
                        mPostReviewAdapter.removeData(i);
                        break;
                    }
                }
                if (deleteBean != null) {
                    // The post count drops by the review plus its loaded replies, floored at 0.
                    // For example, with 3 loaded replies a count of 10 becomes 6, and a count of 2
                    // becomes 0.
                    int replyCount = 1;
                    if (deleteBean.replyList != null) {
                        replyCount += deleteBean.replyList.size();
                    }
                    mMomentPostBean.reviewCount = Math.max(mMomentPostBean.reviewCount - replyCount, 0);
                    mAdapterHeadItem.onUpdateViews();
                }
                // Position 0 is updated after the removal whether or not a row matched.
                mPostReviewAdapter.updateItem(0);

            }
        }

        private void deleteMomentsPostReply(final MomentPostReviewBean model, MomentsPostReviewReplyBean reply, int position) {

            registController(MomentsController.getInstance().deleteMomentsPostReply(getLoginAccount(),
                    mMomentsPostId, model.id, reply.id, null));

            // Removes the reply through the list's own equality, so it must be an object held in
            // model.replyList.
            model.replyList.remove(reply);
            model.replyCount--;
            mPostReviewAdapter.updateItem(position);
            mMomentPostBean.reviewCount = Math.max(mMomentPostBean.reviewCount - 1, 0);
            mAdapterHeadItem.onUpdateViews();
        }

        private void onClickToSpace(UserBean user) {
            // Special users open a dedicated space screen; any other user opens the normal user
            // space. A null user does nothing.
            if (user != null) {
                if (UserController.getInstance().isSpecialUser(user.uid)) {
                    SpecialSpaceActivity.launch(getActivity(), user.uid, user);
                } else {
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }
            }
        }
    }

    /**
     * Input bar listener whose fields select the send mode: no review means a new review, a review
     * alone means a reply to it, and a review with a reply means a reply to that reply.
     */
    private class CustomPictureCommentInputBarChangeListener implements PictureCommentInputBar.PictureCommentInputBarChangeListener {
        private MomentPostReviewBean momentPostReviewBean;
        private MomentsPostReviewReplyBean momentsPostReviewReplyBean;
        /**
         * New-review mode; both target fields stay null.
         */
        public CustomPictureCommentInputBarChangeListener() {

        }
        /**
         * Reply mode; replyBean may be null to target the review itself.
         */
        public CustomPictureCommentInputBarChangeListener(MomentPostReviewBean reviewBean, MomentsPostReviewReplyBean replyBean, int statisticsType) {
            this.momentPostReviewBean = reviewBean;
            this.momentsPostReviewReplyBean = replyBean;
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                // The mask becomes visible at animation start and fades from 0.15 to 1 alpha.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", new float[] { 0.15f, 1 });
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
            } else {
                // Text, hint and picture are cleared only when leaving reply mode; a draft new
                // review keeps its text and picture when the keyboard hides.
                if (momentPostReviewBean != null || momentsPostReviewReplyBean != null) {
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
                    mCommentInputBar.setChoicePicture(null);
                }
                mCommentInputBar.showPictureBtn();
                // Installing a fresh default listener drops the reply target on every close.
                mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener());

                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", new float[] { 1, 0f });
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The mask is set to GONE only after the fade ends, so it does not vanish
                        // mid-animation.
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                objectAnimator.start();
            }
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // Null text or text that is blank after trimming is ignored, and the bar keeps its
            // state.
            if ((msg != null) && (!TextUtils.isEmpty(msg.toString().trim()))) {
                // Over 500 characters the method returns before the reset below, so the text stays
                // in the bar for editing.
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                    return;
                } else {
                    // A review with a positive ID means reply mode; otherwise the text becomes a
                    // new review with the chosen picture.
                    if (momentPostReviewBean != null && momentPostReviewBean.id > 0) {
                        // 1: reply to the review, 2: reply to a reply
                        int type = 1;
                        long atUid = 0;
                        long replyId = 0;
                        // Reply-to-reply sends the reply's ID and its author's UID; for a plain
                        // reply both stay 0.
                        if (momentsPostReviewReplyBean != null && momentsPostReviewReplyBean.id > 0) {
                            type = 2;
                            replyId = momentsPostReviewReplyBean.id;
                            atUid = momentsPostReviewReplyBean.user.uid;
                        }
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(3021010));
                        // The local copy is final so the async callback below can read it.
                        final int finalType = type;
                        registController(MomentsController.getInstance().replyMomentsPost(getLoginAccount(),
                                mMomentsPostId, momentPostReviewBean.id, type, atUid, replyId, msg
                                .toString(), new Listener<ReviewMomentsPostBean>() {

                                    @Override
                                    public void onNext(Controller controller, ReviewMomentsPostBean result) {
                                        // On success the reply is added to the row with the same
                                        // review ID, found in the current data since the list may
                                        // have reloaded meanwhile; the callback still reads this
                                        // listener's fields after the bar has switched to a new
                                        // one.
                                        List<MomentPostReviewBean> monentsPostReviewList = mPostReviewAdapter.getData();
                                        for (MomentPostReviewBean bean : monentsPostReviewList) {
                                            if (bean.id == momentPostReviewBean.id) {
                                                addReplyMomentsPost(bean, result.id, finalType, msg);
                                                break;
                                            }
                                        }
                                        // The whole list is redrawn because the loop does not keep
                                        // the row index.
                                        mPostReviewAdapter.notifyDataSetChanged();
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2275));
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(getContext(), error.getDetail());
                                    }
                                }));

                    } else {
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(3021009));
                        // The picture path, if any, is read before the bar is reset below, and
                        // spaces in the text are filtered before sending.
                        registController(MomentsController.getInstance().reviewMomentsPost(getLoginAccount(),
                                mMomentsPostId, mCommentInputBar.getChoicePicture() == null ? null
                                : mCommentInputBar.getChoicePicture().getPath(), StringUtils
                                .filterSpace(msg.toString()), new Listener<ReviewMomentsPostBean>() {
                                    @Override
                                    public void onStart(Controller controller) {
                                        // The picture is cleared when the request starts, so the
                                        // same picture is not attached twice.
                                        mCommentInputBar.setChoicePicture(null);
                                    }

                                    @Override
                                    public void onNext(Controller controller, ReviewMomentsPostBean result) {
                                        // A local row is appended only when load-more is off,
                                        // meaning every page is already shown; otherwise the new
                                        // review is not added to the list here.
                                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                                            MomentPostReviewBean bean = new MomentPostReviewBean();
                                            bean.id = result.id;
                                            bean.user = getLoginAccount().makeUserBean();
                                            bean.content = msg.toString();
                                            bean.reviewTime = System.currentTimeMillis();
                                            if (result.imageUrl != null) {
                                                List<ImageUrlBean> imageUrls = new ArrayList<ImageUrlBean>();
                                                imageUrls.add(result.imageUrl);
                                                bean.imageUrls = imageUrls;
                                            }
                                            // The locally built row gets type 1, the server's cell
                                            // and an empty reply list, so later replies can be
                                            // appended without a null list.
                                            bean.type = 1;
                                            bean.cell = result.cell;
                                            bean.replyList = new ArrayList<MomentsPostReviewReplyBean>();
                                            mPostReviewAdapter.addData(bean);
                                            mPostReviewsPageDataLoader.setUILoading(false);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Scrolls to the end 500 after posting, to the index
                                                    // equal to the row count.
                                                    mPostReviewListView.scrollToPosition(mPostReviewAdapter.getDataCount());
                                                }
                                            }, 500);
                                        }
                                        // Either way the review was created, so it is counted and confirmed.
                                        if (mMomentPostBean != null) {
                                            // The post count rises whether or not a local row was
                                            // appended, since the server accepted the review.
                                            mMomentPostBean.reviewCount++;
                                            mAdapterHeadItem.onUpdateViews();
                                        }
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2275));
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(getContext(), error.getDetail());
                                    }
                                }));
                    }
                    // This reset runs right after the request is sent, so the bar is back in
                    // new-review mode before any result arrives.
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
                    mCommentInputBar.showPictureBtn();
                    mCommentInputBar.setChoicePicture(null);
                    mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener());
                }
            }
        }

        private void addReplyMomentsPost(MomentPostReviewBean addNean, long id, int type, CharSequence msg) {

            List<MomentsPostReviewReplyBean> list = addNean.replyList;
            // A review with no reply list gets a new list, which is stored back on the review
            // below.
            if (list == null) {
                list = new ArrayList<MomentsPostReviewReplyBean>();
            }
            MomentsPostReviewReplyBean bean = new MomentsPostReviewReplyBean();
            bean.id = id;
            bean.user = getLoginAccount().makeUserBean();
            // Type 2 addresses the author of the reply being answered; any other type addresses
            // the review's author.
            bean.atUser = (type == 2 ? momentsPostReviewReplyBean.user
                    : addNean.user);
            // A null message is stored as "" so the row always has text to draw.
            bean.content = (msg == null ? "" : msg.toString());
            bean.replyTime = System.currentTimeMillis();
            list.add(bean);
            // Both counters rise together, so the header total includes replies as well as
            // reviews.
            addNean.replyCount++;
            addNean.replyList = list;
            if (mMomentPostBean != null) {
                mMomentPostBean.reviewCount++;
                mAdapterHeadItem.onUpdateViews();
            }
        }
    }
}
