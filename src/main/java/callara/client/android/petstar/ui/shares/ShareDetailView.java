/*
 * Shows one share as a scrolling page: the share itself is the head row of a RecyclerView, its
 * reviews fill the rows below in pages, and a comment bar at the bottom posts comments or replies.
 * The host calls setup with a share id; attaching to a window registers for bus events and loads
 * the detail with isLocale true, so a cached result may arrive before the network one. Reviews
 * load when the host calls checkLoadReviewData. Results reach two listener fields that update the
 * adapter, the head item and the input bar, while the bus handlers keep counts, likes, follow
 * state and names current. Detaching releases the list and input, and release with isReset also
 * forgets the share and cancels its requests.
 */
package callara.client.android.petstar.ui.shares;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.statistics.ShowStatisticEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.party.SharePartyDetailAcivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.shares.adapteritem.ShareDetailItem;
import callara.client.android.petstar.ui.shares.adapteritem.ShareReviewItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Owns the adapter, input bar, review loader and share panel for one share, and returns the review
 * list to the title bar through TitleBar.RecyclerViewGetter.
 */
public class ShareDetailView extends FrameLayout implements TitleBar.RecyclerViewGetter {

    /**
     * Builds a view with no reply target. setup must still be called before the view is attached,
     * because attaching loads the detail for mShareId.
     */
    public static ShareDetailView newInstance(PetstarActivity activity) {
        ShareDetailView shareDetailView = new ShareDetailView(activity);
        return shareDetailView;
    }

    /**
     * Builds a view that opens the input bar as a reply to userBean once the first review load
     * completes. It scrolls to the review whose id is reviewId if that review is among the loaded
     * rows.
     */
    public static ShareDetailView newInstance(PetstarActivity activity, UserBean userBean, long reviewId) {
        ShareDetailView shareDetailView = new ShareDetailView(activity, userBean, reviewId);
        return shareDetailView;
    }

    /**
     * Host callbacks. The more bar is shown or hidden through the head item, and it is also hidden
     * on the 6103 detail error. onDeleteShare fires as soon as the delete request is sent.
     * onShareLoadComplete fires from the detail onComplete only when a share bean exists.
     */
    public interface ShareDetailViewListener {
        void onShowMoreBar(ShareDetailView shareDetailView);

        void onHideMoreBar(ShareDetailView shareDetailView);

        void onDeleteShare(ShareDetailView shareDetailView, long shareId);

        void onShareLoadComplete();
    }

    /**
     * Created by showTwoButtonDialog on first use and reused by later dialogs.
     */
    private DialogUtils mDialogUtils;

    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mShareReviewsListView;
    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;
    private LoadingView mLoadingView;

    /**
     * The share is the head row at adapter position 0, followed by one row per review. The data
     * starts as null.
     */
    private ShareCommentsListAdapter mShareCommentsListAdapter;

    /**
     * Set by setup and read by every load, event filter and report. release with isReset sets it
     * to -1.
     */
    private long mShareId;
    /**
     * Set by setup, replaced by each detail result and changed in place by the bus handlers. The
     * head item reads this field through getShareBean, so calling onUpdateViews is enough to show
     * a change.
     */
    private ShareBean mShareDetailBean;
    private ShareDetailViewListener mShareDetailViewListener;

    /**
     * Built on the first share and then reused. Each share call sets every target's params again
     * before building a new panel.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * The constructors only accept a PetstarActivity as context, so this cast holds.
     */
    private PetstarActivity getActivity() {
        return (PetstarActivity)getContext();
    }

    private Account getLoginAccount() {
        return AccountManager.getInstance().getLoginAccount();
    }

    /**
     * Pages the review list. Its subclass in initView issues the requests, and
     * mShareReviewsListener receives the results as the delegate listener.
     */
    private PageDataLoader<GetShareReviewsBean> mReviewsPageDataLoader;

    /**
     * Inflates the layout into this FrameLayout and wires the refresh view, list, loader and
     * adapter. Each constructor calls it once, so these fields are non-null afterwards.
     */
    private void initView() {
        inflate(getContext(), R.layout.fragment_share_detail, this);
        initInputViews();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh reloads the share detail with isLocale false. The same refresh view is
        // also handed to the review loader below.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadShareData(false);
            }
        });
        mShareReviewsListView = (RecyclerView) findViewById(R.id.list_view);
        mShareReviewsListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, calls such as updateItem, removeData and notifyItemChanged redraw
        // rows without change animations.
        mShareReviewsListView.setItemAnimator(null);
        // The scroll listener clears the special-care prompt on every scroll. The trailing
        // constructor arguments are false, 30, and 5 on Wi-Fi or 2 otherwise; the network check
        // runs once, here.
        mReviewsPageDataLoader = new PageDataLoader<GetShareReviewsBean>(mShareReviewsListView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                hideSpecialAttention();
            }
        }, false, 30, NetworkUtils.isWifiConnected(getContext())?5:2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetShareReviewsBean> listener, boolean locale, long pageNextNo, int pageNum, int pageSize) {
                if (mLastReviewsController != null) {
                    mLastReviewsController.cancelController();
                    mLastReviewsController = null;
                }
                mControllerUtils.registController(mLastReviewsController = ShareController.getInstance().getShareReviews(getLoginAccount(), locale, mShareId, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetShareReviewsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                if (mLastReviewsController != null) {
                    mLastReviewsController.cancelController();
                    mLastReviewsController = null;
                }
                mControllerUtils.registController(mLastReviewsController = ShareController.getInstance().getShareReviews(getLoginAccount(), false, mShareId, pageNum, pageSize, listener));
            }
        };
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mReviewsPageDataLoader.setDelegateLoadListener(mShareReviewsListener);
        // The head item is created by the adapter in onCreateHeadItem, which sets
        // mShareDetailItem. Until then every use of mShareDetailItem is null-checked.
        mShareCommentsListAdapter = new ShareCommentsListAdapter(null);
        mShareReviewsListView.setAdapter(mShareCommentsListAdapter);
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        // While the mask is visible it consumes every touch and closes the input bar, so taps
        // outside the bar never reach the list.
        mInputMaskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // Comments are capped at 140 characters.
        mCommentInputBar.setMaxLength(140);
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.listenKeyBoard();
        // This default listener has no reply target and position -1, so sending posts a top-level
        // comment and showing the bar scrolls nothing.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
        // The bar stays hidden until a share bean arrives in the detail listener's onCacheComplete
        // or onComplete.
        hideCommentInputBar();
    }

    /**
     * Tracks the detail request in flight, so loadShareData and release can cancel it before a new
     * one starts.
     */
    private Controller mLastDetailController;
    /**
     * A cached result shows the share early and the network result replaces it. onComplete ends
     * loading and refresh only when some bean exists.
     */
    private Listener<ShareBean> mShareDetailListener = new Listener<ShareBean>() {
        @Override
        public void onCacheComplete(Controller controller, ShareBean result) {
            mShareDetailBean = result;
            showCommentInputBar();
            if (mShareDetailItem != null) {
                mShareDetailItem.onUpdateViews();
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            if (mShareDetailBean == null) {
                if (mLoadingView != null) {
                    mLoadingView.setLoading(true);
                }
            }
        }

        @Override
        public void onNext(Controller controller, ShareBean result) {
            mShareDetailBean = result;
            if (mShareDetailItem != null) {
                mShareDetailItem.onUpdateViews();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            if (mShareDetailBean != null) {
                if (mLoadingView != null) {
                    mLoadingView.setLoading(false);
                }
                if (mShareDetailViewListener != null) {
                    mShareDetailViewListener.onShareLoadComplete();
                }
                mPullToRefreshView.setRefreshComplete();
                showCommentInputBar();
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            mPullToRefreshView.setRefreshFail();
            if (error instanceof HttpException) {
                if (error.getCode() == 6103) {
                    if (mLoadingView != null) {
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_662));
                    }
                    hideCommentInputBar();
                    if (mShareDetailViewListener != null) {
                        mShareDetailViewListener.onHideMoreBar(ShareDetailView.this);
                    }
                    return;
                }
            }
            if (mShareDetailBean == null) {
                if (mLoadingView != null) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    // Tapping the fail view retries the detail with isLocale false.
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadShareData(false);
                        }
                    });
                }
            } else {
                if (mShareCommentsListAdapter.isDataEmpty()) {
                    showCommentInputBar();
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        }
    };

    /**
     * isShowedInputBar is a one-shot flag shared by showInputKeyBoard and the first review
     * onComplete, so the keyboard opens by itself at most once per view. isShowingInputBar mirrors
     * the last state reported to onInputShowStatusChange.
     */
    private boolean isShowedInputBar;
    private boolean isShowingInputBar;
    /**
     * Each callback returns early when the view has no context. The loader uses these callbacks
     * for both first and later pages, and isLoadFirstData tells the two apart.
     */
    private Listener<GetShareReviewsBean> mShareReviewsListener = new Listener<GetShareReviewsBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetShareReviewsBean result) {
            if (getContext() == null) {
                return;
            }
            if (mShareDetailItem != null) {
                mShareDetailItem.setLoading(false);
            }
            // A cached page replaces the list only when it contains reviews, so an empty cache
            // never clears rows already shown.
            if (result.reviews != null && !result.reviews.isEmpty()) {
                mShareCommentsListAdapter.replaceDatas(result.reviews);
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            if (getContext() == null) {
                return;
            }
            // The head item shows its loading state only for a first-page load into an empty list.
            // A failed cache on a later page changes nothing.
            if (mReviewsPageDataLoader.isLoadFirstData() && mShareCommentsListAdapter.isDataEmpty()) {
                if (mShareDetailItem != null) {
                    mShareDetailItem.setLoading(true);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetShareReviewsBean result) {
            if (getContext() == null) {
                return;
            }
            if (mShareDetailItem != null) {
                mShareDetailItem.setLoading(false);
            }
            if (result.reviews != null && !result.reviews.isEmpty()) {
                // A first page replaces all rows. A later page first drops rows marked isLocal,
                // which the ShareReviewEvent handler appends, and then appends the server page.
                if (mReviewsPageDataLoader.isLoadFirstData()) {
                    mShareCommentsListAdapter.replaceDatas(result.reviews);
                } else {
                    List<ShareReviewBean> shareReviewBeanList = mShareCommentsListAdapter.getData();
                    Iterator<ShareReviewBean> shareReviewBeanListIterator = shareReviewBeanList.iterator();
                    while (shareReviewBeanListIterator.hasNext()) {
                        ShareReviewBean shareReviewBean = shareReviewBeanListIterator.next();
                        if (shareReviewBean.isLocal) {
                            shareReviewBeanListIterator.remove();
                        }
                    }
                    // The filtered list is handed back through setData before the new page is
                    // appended.
                    mShareCommentsListAdapter.setData(shareReviewBeanList);
                    mShareCommentsListAdapter.addDatas(result.reviews);
                }
            }
            // Load-more turns off when the page is empty or the adapter holds at least
            // result.count reviews. For example, 30 rows with a count of 30 stops paging, while 30
            // rows with a count of 45 keeps it on. The footer is refreshed only when the flag
            // actually flips.
            if (result.reviews == null || result.reviews.isEmpty() || mShareCommentsListAdapter.getDataCount() >= result.count) {
                if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
                    mReviewsPageDataLoader.setLoadMoreEnabled(false);
                    mShareCommentsListAdapter.updateFooter();
                }
            } else {
                if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                    mReviewsPageDataLoader.setLoadMoreEnabled(true);
                    mShareCommentsListAdapter.updateFooter();
                }
                // When a first page leaves fewer rows than the loader's page size and more remain,
                // the next page is fetched at once. For example, 20 rows with a count of 50 and a
                // page size of 30 gives 20 < 30, so loadNextPageData runs without waiting for a
                // scroll.
                if (mReviewsPageDataLoader.isLoadFirstData() && mShareCommentsListAdapter.getDataCount() < mReviewsPageDataLoader.getPageSize()) {
                    mReviewsPageDataLoader.loadNextPageData();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            if (getContext() == null) {
                return;
            }
            if (!isShowedInputBar && mCommentUser != null && mCommentUser.uid != getLoginAccount().getUid()) {
                isShowedInputBar = true;
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                // The jump review is looked up by id among the loaded rows. A match at index i
                // becomes adapter position i + 1, because the head row is position 0; no match
                // gives -1, which turns off the scroll.
                int position = -1;
                List<ShareReviewBean> users = mShareCommentsListAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    ShareReviewBean shareReviewBean = users.get(i);
                    if (shareReviewBean.id == mJumpReviewId) {
                        position = i;
                        break;
                    }
                }
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(mCommentUser, position >= 0 ? position + 1 : -1),
                        String.format(PetStringUtil.getString(R.string.receive_format), mCommentUser.nickName));
                mCommentInputBar.showInputKeyBoard();
                // Cleared so that the reply target is used only once.
                mCommentUser = null;
            }
            // An empty list after loading shows the no-reviews tip inside the head item.
            if (mShareCommentsListAdapter.isDataEmpty()) {
                if (mShareDetailItem != null) {
                    mShareDetailItem.setNoDataView(PetStringUtil.getString(R.string.moments_review_no_data_tip));
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            if (getContext() == null) {
                return;
            }
            if (mShareCommentsListAdapter.isDataEmpty()) {
                if (mShareDetailItem != null) {
                    mShareDetailItem.setLoadedFailed(e.getDetail());
                }
            } else {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }
    };

    /**
     * The last review request. The loader subclass cancels it before each new page request, and
     * release cancels it on reset.
     */
    private Controller mLastReviewsController;
    /**
     * Registers every request this view starts. release with isReset calls
     * clearAllControllerListener on it.
     */
    private ControllerUtils mControllerUtils = new ControllerUtils();
    //跳转
    private UserBean mCommentUser;
    /**
     * Compared only against the ids of loaded reviews, so a review beyond the loaded pages gives
     * no scroll.
     */
    private long mJumpReviewId;

    public ShareDetailView(PetstarActivity activity) {
        super(activity);
        initView();
    }

    public ShareDetailView(PetstarActivity activity, UserBean userBean, long reviewId) {
        super(activity);
        // Kept until the first review load completes; the review listener's onComplete reads it
        // and then clears it.
        mCommentUser = userBean;
        mJumpReviewId = reviewId;
        initView();
    }

    /**
     * Opens the keyboard for the host at most once, sharing isShowedInputBar with the automatic
     * reply, and does nothing when the interception check fires. The bar keeps whichever listener
     * it was last given.
     */
    public void showInputKeyBoard() {
        if (InterceptUtils.interceptAvatar()) {
            return;
        }
        if (isShowedInputBar) {
            return;
        }
        isShowedInputBar = true;
        if (mCommentInputBar != null) {
            mCommentInputBar.showInputKeyBoard();
        }
    }

    public boolean isShowingInputBar() {
        return isShowingInputBar;
    }

    public long getShareId() {
        return mShareId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d("demo", "onAttachedToWindow--->" + mShareId);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        loadShareData(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        stopPlayVideo();
        release(true, false);
    }

    /**
     * Stores the share to show without loading it; the load waits for attach. A call with the
     * current id is ignored, and so is one whose bean has the current bean's id. For example,
     * setup(7, bean) while share 7 is shown keeps the existing bean.
     */
    public void setup(long shareId, ShareBean shareBean) {
        if (mShareId == shareId) {
            return;
        }
        if (shareBean != null && mShareDetailBean != null) {
            if (shareBean.id == mShareDetailBean.id) {
                return;
            }
        }
        LogUtils.d("demo", mShareId + " setup---> " + shareId);
        mShareId = shareId;
        mShareDetailBean = shareBean;
    }

    /**
     * Starts a first-page review load only when no reviews are shown and no load is running, so
     * repeated calls from the host and the fail view do not stack requests.
     */
    public void checkLoadReviewData(boolean isLocale) {
        if (mShareCommentsListAdapter != null && mShareCommentsListAdapter.isDataEmpty()) {
            if (mReviewsPageDataLoader != null && !mReviewsPageDataLoader.isLoadingData()) {
                mReviewsPageDataLoader.loadFirstPageData(isLocale);
            }
        }
    }

    /**
     * isRetainShow releases the adapter and closes the input bar. isReset releases the panel and
     * loader, cancels both tracked requests, clears registered listeners and forgets the share,
     * bean and host listener. It leaves mShareId at -1, so a later setup with any other id is
     * accepted.
     */
    public void release(boolean isRetainShow, boolean isReset) {
        if (isRetainShow) {
            if (mShareCommentsListAdapter != null) {
                mShareCommentsListAdapter.release();
            }
            if (mCommentInputBar != null) {
                mCommentInputBar.hideAll();
            }
        }
        if (isReset) {
            if (mThirdSharePannel != null) {
                mThirdSharePannel.release();
            }
            if (mReviewsPageDataLoader != null) {
                mReviewsPageDataLoader.release();
            }
            mShareId = -1;
            mShareDetailBean = null;
            mShareDetailViewListener = null;
            if (mLastReviewsController != null) {
                mLastReviewsController.cancelController();
                mLastReviewsController = null;
            }
            if (mLastDetailController != null) {
                mLastDetailController.cancelController();
                mLastDetailController = null;
            }
            if (mControllerUtils != null) {
                mControllerUtils.clearAllControllerListener();
            }
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mShareReviewsListView;
    }

    public void setShareDetailViewListener(ShareDetailViewListener shareDetailViewListener) {
        mShareDetailViewListener = shareDetailViewListener;
    }

    /**
     * Starts video playback in the head item. The head item's play click also routes here.
     */
    public void setActive() {
        if (mShareDetailItem != null) {
            mShareDetailItem.playVideo();
        }
    }

    public void stopPlayVideo() {
        if (mShareDetailItem != null) {
            mShareDetailItem.stopPlayVideo();
        }
    }

    private ShareDetailItem mShareDetailItem;

    /**
     * Cancels the previous detail request so that only the newest one stays tracked. Attach calls
     * this with isLocale true, while pull-to-refresh and the retry view call it with false.
     */
    private void loadShareData(boolean isLocale) {
        if (mLastDetailController != null) {
            mLastDetailController.cancelController();
            mLastDetailController = null;
        }
        mControllerUtils.registController(mLastDetailController = ShareController.getInstance().getShareDetail(getLoginAccount(),
                isLocale, mShareId, mShareDetailListener));
    }

    /**
     * Requesting focus along with visibility lets the bar take input as soon as a share is loaded.
     * hideCommentInputBar below calls hideAll before setting the bar GONE.
     */
    private void showCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.setVisibility(View.VISIBLE);
            mCommentInputBar.requestInputFocus();
        }
    }

    private void hideCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the special-care prompt that UserAttentionEvent raises. The list's scroll listener
     * calls this on every scroll, and the head redraws only when the flag was actually set.
     */
    public void hideSpecialAttention() {
        if (mShareDetailBean == null) {
            return;
        }
        if (mShareDetailBean.isNeedShowSpecialCare) {
            mShareDetailBean.isNeedShowSpecialCare = false;
            if (mShareDetailItem != null) {
                mShareDetailItem.onUpdateViews();
            }
        }
    }

    /**
     * Input bar listener bound to one reply target. A null user means a top-level comment, and
     * mSelectPosition is the adapter position to scroll to when the bar opens, or -1 for none.
     * Each reply action creates a new instance and re-inits the bar with it.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        private UserBean mAtUserBean;
        private int mSelectPosition;

        public CustomCommentInputBarChangeListener(UserBean atUserBean, int position) {
            mAtUserBean = atUserBean;
            mSelectPosition = position;
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            isShowingInputBar = isShow;
            if (isShow) {
                // Only review rows, at position 1 and above, are scrolled to; -1 and the head row
                // at 0 are skipped.
                if (mSelectPosition > 0) {
                    mShareReviewsListView.getLayoutManager().scrollToPosition(mSelectPosition);
                }
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1f);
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
                // Sends statistic 12094 with type 2 each time the bar opens, whatever opened it.
                ShowStatisticEvent.sendStatisticEvent(12094, "type", 2);
            } else {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1f, 0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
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
        public String getSaveKey() {
            if (mShareDetailBean != null) {
                return mShareDetailBean.id + "_" + (mAtUserBean != null ? mAtUserBean.uid : 0L);
            }
            return null;
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            // Blank or whitespace-only text, a missing bean or a missing activity drops the
            // message. Before sending, the bar is re-inited as a top-level comment, so the next
            // message no longer replies to this target.
            if (TextUtils.isEmpty(msg.toString().trim())) {
                return;
            }
            if (mShareDetailBean == null) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            String content = StringUtils.filterSpace(msg.toString());
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
                    PetStringUtil.getString(R.string.pet_text_805));
            // A top-level comment is sent with type 1 and no user, and a reply with type 2 and the
            // target user. Success only clears the head's loading state and shows a toast; rows
            // are added to the list only by the ShareReviewEvent handler.
            if (mAtUserBean == null) {
                mControllerUtils.registController(ShareController.getInstance().reviewShare(getLoginAccount(),
                        mShareDetailBean, 1, null, content, new Listener<IdBean>() {
                            @Override
                            public void onNext(Controller controller, IdBean result) {
                                if (mShareDetailItem != null) {
                                    mShareDetailItem.setLoading(false);
                                }
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2275));
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));
            } else {
                mControllerUtils.registController(ShareController.getInstance().reviewShare(getLoginAccount(),
                        mShareDetailBean, 2, mAtUserBean, content, new Listener<IdBean>() {
                            @Override
                            public void onNext(Controller controller, IdBean result) {
                                if (mShareDetailItem != null) {
                                    mShareDetailItem.setLoading(false);
                                }
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2275));
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));
            }
        }
    }

    /**
     * Needs a loaded bean with a user, and an activity. The title is a video or photo format
     * filled with the author's nick name. The content is the party title wrapped in # marks
     * followed by the text, or the text alone, or a fixed string when both are missing; for
     * example, party "Cats" with text "hi" gives "#Cats#hi".
     */
    private void share() {
        if (mShareDetailBean == null) {
            return;
        }
        if (mShareDetailBean.user == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        String shareTitle;
        if (mShareDetailBean.isVideo()) {
            shareTitle = String.format(PetStringUtil.getString(R.string.third_share_share_user_video),
                    mShareDetailBean.user.nickName);
        } else {
            shareTitle = String.format(PetStringUtil.getString(R.string.third_share_share_user_photo),
                    mShareDetailBean.user.nickName);
        }
        String imageUrl = mShareDetailBean.getImageUrl();
        String shareContent;
        if (mShareDetailBean.activity != null && !TextUtils.isEmpty(mShareDetailBean.activity.title)) {
            if (!TextUtils.isEmpty(mShareDetailBean.content)) {
                shareContent = "#" + mShareDetailBean.activity.title + "#" + mShareDetailBean.content;
            } else {
                shareContent = "#" + mShareDetailBean.activity.title + "#";
            }
        } else if (!TextUtils.isEmpty(mShareDetailBean.content)) {
            shareContent = mShareDetailBean.content;
        } else {
            shareContent = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        }
        String weiboContent;
        // The second content variant uses the share content unless it is empty or equals the fixed
        // fallback string; in that case a photo or video string is chosen by media type.
        if (!TextUtils.isEmpty(shareContent) && !shareContent.equals(PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community))) {
            weiboContent = shareContent;
        } else if (mShareDetailBean.isImage()) {
            weiboContent = PetStringUtil.getString(R.string.third_share_share_photo);
        } else {
            weiboContent = PetStringUtil.getString(R.string.third_share_share_video);
        }
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(getActivity());
        }
        // Each target gets its own web url variant built from the same share id and author uid.
        // This first target also gets an in-app link built from mShareId.
        mThirdShareBuilder.setDravidorParams(shareTitle, shareContent, imageUrl,
                WebUrlConfig.getShareWebUrl(mShareDetailBean.id, mShareDetailBean.user.uid, WebUrlConfig.SHARE_FROM_INSIDE),
                PetLinkConfig.getShareInfoLink(mShareId));
        mThirdShareBuilder.setWeiboParams(weiboContent,
                WebUrlConfig.getShareWebUrl(mShareDetailBean.id, mShareDetailBean.user.uid, WebUrlConfig.SHARE_FROM_WEIBO),
                imageUrl);
        mThirdShareBuilder.setQQParams(shareTitle, shareContent, imageUrl,
                WebUrlConfig.getShareWebUrl(mShareDetailBean.id, mShareDetailBean.user.uid, WebUrlConfig.SHARE_FROM_QQ));
        // Two targets receive a single-space string in place of one text argument.
        mThirdShareBuilder.setQzoneParams(" ", shareTitle, imageUrl,
                WebUrlConfig.getShareWebUrl(mShareDetailBean.id, mShareDetailBean.user.uid, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(shareTitle, shareContent,
                imageUrl,
                WebUrlConfig.getShareWebUrl(mShareDetailBean.id, mShareDetailBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT),
                4);
        mThirdShareBuilder.setWechatMomentsParams(shareTitle, " ",
                imageUrl,
                WebUrlConfig.getShareWebUrl(mShareDetailBean.id, mShareDetailBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4);
        mThirdShareBuilder.setFacebookParams(weiboContent,
                WebUrlConfig.getShareWebUrl(mShareDetailBean.id, mShareDetailBean.user.uid, WebUrlConfig.SHARE_FROM_FACEBOOK),
                imageUrl);
        // Success and error both report the panel position, so the statistic counts attempts as
        // well as completions.
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int position) {
                addShareStatisticsEvent(position);
            }

            @Override
            public void onShareError(int i) {
                addShareStatisticsEvent(i);
            }
        });
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Maps panel positions to statistic types: 1 to 3, 2 to 1, 3 to 2, 4 to 4, 5 to 5 and 0 to 8.
     * Any other position sends nothing.
     */
    private void addShareStatisticsEvent(int i) {
        if (i == 1) {
            ShowStatisticEvent.sendStatisticEvent(12095, "type", 3);
        } else if (i == 2) {
            ShowStatisticEvent.sendStatisticEvent(12095, "type", 1);
        } else if (i == 3) {
            ShowStatisticEvent.sendStatisticEvent(12095, "type", 2);
        } else if (i == 4) {
            ShowStatisticEvent.sendStatisticEvent(12095, "type", 4);
        } else if (i == 5) {
            ShowStatisticEvent.sendStatisticEvent(12095, "type", 5);
        } else if (i == 0) {
            ShowStatisticEvent.sendStatisticEvent(12095, "type", 8);
        }
    }

    /**
     * Returns true when the back press was consumed. An open share sheet is dismissed first;
     * otherwise the input bar gets the press, so only one of them acts per press.
     */
    public boolean onBackKeyDown() {
        boolean isHideAll = false;
        if (mThirdSharePannel != null
                && mThirdSharePannel.getActionShareView() != null
                && mThirdSharePannel.getActionShareView().isShowing()) {
            mThirdSharePannel.getActionShareView().dismiss();
            isHideAll = true;
        } else if (mCommentInputBar != null && mCommentInputBar.onBackKeyDown()) {
            isHideAll = true;
        }
        return isHideAll;
    }

    /**
     * Closes both the share sheet and the input bar, unlike onBackKeyDown, and reports nothing.
     */
    public void hideAll() {
        if (mThirdSharePannel != null
                && mThirdSharePannel.getActionShareView() != null
                && mThirdSharePannel.getActionShareView().isShowing()) {
            mThirdSharePannel.getActionShareView().dismiss();
        }
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
        }
    }

    /**
     * Confirming sends the delete with no listener and tells the host at once, before any result
     * comes back. The statistic is sent only when a host listener exists, and cancelling does
     * nothing.
     */
    private void showDelShareDialog() {
        if (getActivity() == null) {
            return;
        }
        showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1448),
                PetStringUtil.getString(R.string.pet_text_1225),
                PetStringUtil.getString(R.string.pet_text_48),
                PetStringUtil.getString(R.string.pet_text_802),
                true,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mControllerUtils.registController(ShareController.getInstance().deleteShare(getLoginAccount(), mShareDetailBean, null));
                        if (mShareDetailViewListener != null) {
                            mShareDetailViewListener.onDeleteShare(ShareDetailView.this, mShareId);
                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12096));
                        }
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                });

    }

    /**
     * Skips when there is no activity and reuses mDialogUtils across calls.
     */
    private void showTwoButtonDialog(String title, String content, String positiveText, String negativeText,
                                     boolean isCancel,
                                     MaterialDialog.SingleButtonCallback singleButtonPositiveCallback,
                                     MaterialDialog.SingleButtonCallback singleButtonNegativeCallback) {
        if (getActivity() == null) {
            return;
        }
        if (mDialogUtils == null) {
            mDialogUtils = new DialogUtils();
        }
        mDialogUtils.showTwoButtonDialog(getActivity(), title, content, positiveText, negativeText, isCancel,
                singleButtonPositiveCallback, singleButtonNegativeCallback);
    }

    /**
     * Builds one of four sheets from ownership and media type. An own image offers save and
     * delete, an own video delete, another user's image save and report, and another user's video
     * report. Indexes count the other buttons from 0, and a cancel dismissal logs type 3. A share
     * that is neither image nor video gets no sheet.
     */
    public void showActionMenu() {
        if (mShareDetailBean == null) {
            return;
        }
        if (mShareDetailBean.user == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (mShareDetailBean.user.uid == getLoginAccount().getUid()) {
            if (mShareDetailBean.isImage()) {
                ActionSheet.createBuilder(getContext(), getActivity().getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_1303), PetStringUtil.getString(R.string.pet_text_48))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        if (isCancel) {
                            addStatistics(3);
                        }
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            addStatistics(2);
                            // On success the toast shows the path of the saved file; on failure it
                            // shows a fixed message.
                            mControllerUtils.registController(PictureController.getInstance().savePicToSystem(
                                    getLoginAccount(), mShareDetailBean.getImageUrl(), new Listener<Uri>() {
                                        @Override
                                        public void onNext(Controller controller, Uri result) {
                                            ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1383), result.getPath()));

                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException e) {
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                                        }
                                    }));
                        } else if (index == 1) {
                            addStatistics(4);
                            showDelShareDialog();
                        }
                    }
                }).show();
            } else if (mShareDetailBean.isVideo()) {
                ActionSheet.createBuilder(getContext(), getActivity().getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        if (isCancel) {
                            addStatistics(3);
                        }
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            addStatistics(4);
                            showDelShareDialog();
                        }
                    }
                }).show();
            }
        } else {
            if (mShareDetailBean.isImage()) {
                ActionSheet.createBuilder(getContext(), getActivity().getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_1303), PetStringUtil.getString(R.string.pet_text_742))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        if (isCancel) {
                            addStatistics(3);
                        }
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            addStatistics(2);
                            mControllerUtils.registController(PictureController.getInstance().savePicToSystem(
                                    getLoginAccount(), mShareDetailBean.getImageUrl(), new Listener<Uri>() {
                                        @Override
                                        public void onNext(Controller controller, Uri result) {
                                            ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1383), result.getPath()));

                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException e) {
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                                        }
                                    }));
                        } else if (index == 1) {
                            addStatistics(1);
                            // The report opens with this share's id and type 1.
                            ReportActivity.launch(getActivity(), mShareId, 1);
                        }
                    }
                }).show();
            } else if (mShareDetailBean.isVideo()) {
                ActionSheet.createBuilder(getContext(), getActivity().getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_742))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        if (isCancel) {
                            addStatistics(3);
                        }
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            addStatistics(1);
                            ReportActivity.launch(getActivity(), mShareId, 1);
                        }
                    }
                }).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        // Events for other shares, or events arriving before a bean exists, are ignored.
        if (getContext() == null || mShareDetailBean == null || mShareId != event.share.id) {
            return;
        }
        ShareReviewBean review = event.review;
        // Every added review is counted
        if (review != null) {
            mShareDetailBean.reviewNum++;
            if (mShareDetailItem != null) {
                mShareDetailItem.onUpdateViews();
            }
        }
        // A locally added review is shown only when all pages are already loaded
        if (review != null && !mReviewsPageDataLoader.isLoadMoreEnabled()) {
            review.isLocal = true;
            mShareCommentsListAdapter.addData(review);
            // The head row is adapter position 0, so the new (last) review sits at getDataCount().
            mShareCommentsListAdapter.notifyItemChanged(mShareCommentsListAdapter.getDataCount());
            mShareReviewsListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mShareReviewsListView.getAdapter() != null) {
                        mShareReviewsListView.getLayoutManager().scrollToPosition(mShareCommentsListAdapter.getDataCount());
                    }
                }
            }, 100L);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event) {
        if (getContext() == null || mShareDetailBean == null || event.share.id != mShareId) {
            return;
        }
        List<ShareReviewBean> users = mShareCommentsListAdapter.getData();
        for (int i = 0; i < users.size(); i++) {
            ShareReviewBean shareReviewBean = users.get(i);
            if (shareReviewBean.id == event.review.id) {
                mShareCommentsListAdapter.removeData(i);
                mShareDetailBean.reviewNum = Math.max(0, mShareDetailBean.reviewNum - 1);
                if (mShareDetailItem != null) {
                    mShareDetailItem.onUpdateViews();
                }
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent event) {
        if (getContext() == null || getActivity() == null || mShareDetailBean == null || event.share.id != mShareId) {
            return;
        }
        mShareDetailBean.isLike = 1;
        mShareDetailBean.likeNum++;
        if (mShareDetailBean.likes == null) {
            mShareDetailBean.likes = new LinkedList<>();
        }
        boolean isLike = false;
        for (UserBean userBean : mShareDetailBean.likes) {
            if (userBean.uid == getLoginAccount().getUid()) {
                isLike = true;
                break;
            }
        }
        if (!isLike) {
            mShareDetailBean.likes.addFirst(getLoginAccount().makeUserBean());
            if (mShareDetailItem != null) {
                mShareDetailItem.onUpdateViews();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareUnLikeEvent event) {
        if (getContext() == null || getActivity() == null || mShareDetailBean == null || mShareDetailBean.likes == null
                || event.share.id != mShareId) {
            return;
        }
        mShareDetailBean.isLike = 0;
        mShareDetailBean.likeNum = Math.max(0, mShareDetailBean.likeNum - 1);
        boolean isRefresh = false;
        if (mShareDetailBean.likes != null) {
            Iterator<UserBean> likes = mShareDetailBean.likes.iterator();
            while (likes.hasNext()) {
                UserBean like = likes.next();
                if (like.uid == getLoginAccount().getUid()) {
                    likes.remove();
                    isRefresh = true;
                }
            }
        }
        if (isRefresh && mShareDetailItem != null) {
            mShareDetailItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getContext() == null || mShareDetailBean == null || mShareDetailBean.user == null
                || event.user.uid != mShareDetailBean.user.uid) {
            return;
        }
        mShareDetailBean.setAttention(true);
        mShareDetailBean.isNeedShowSpecialCare = true;
        if (mShareDetailItem != null) {
            mShareDetailItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getContext() == null || mShareDetailBean == null || mShareDetailBean.user == null
                || mShareDetailBean.user.uid != event.user.uid) {
            return;
        }
        mShareDetailBean.setSpecialAttention(true);
        if (mShareDetailItem != null) {
            mShareDetailItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getContext() == null || mShareDetailBean == null || mShareDetailBean.user == null
                || mShareDetailBean.user.uid != event.user.uid) {
            return;
        }
        mShareDetailBean.setSpecialAttention(false);
        if (mShareDetailItem != null) {
            mShareDetailItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getContext() == null || mShareDetailBean == null || mShareDetailBean.user == null
                || event.user.uid != mShareDetailBean.user.uid) {
            return;
        }
        mShareDetailBean.setAttention(false);
        if (mShareDetailItem != null) {
            mShareDetailItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (getContext() == null || mShareDetailBean == null) {
            return;
        }
        // The author update and the review scan below are independent, so both run for a matching
        // uid.
        if (mShareDetailBean.user != null && mShareDetailBean.user.uid == event.user.uid) {
            mShareDetailBean.user.note = event.user.note;
            mShareDetailBean.user.nickName = event.user.nickName;
            if (mShareDetailItem != null) {
                mShareDetailItem.onUpdateViews();
            }
        }
        // Every review by that user in the list is updated, as the share lists do.
        List<ShareReviewBean> reviews = mShareCommentsListAdapter.getData();
        for (int i = 0; i < reviews.size(); i++) {
            ShareReviewBean shareReviewBean = reviews.get(i);
            if (shareReviewBean.user != null && shareReviewBean.user.uid == event.user.uid) {
                shareReviewBean.user.nickName = event.user.nickName;
                shareReviewBean.user.note = event.user.note;
                mShareCommentsListAdapter.updateItem(i);
            }
        }
    }

    /**
     * Adapter with a fixed head row for the share, review rows, and a load-more footer. The head
     * is an anonymous ShareDetailItem whose callbacks route clicks back into this view.
     */
    private class ShareCommentsListAdapter extends CommonRcvAdapter<ShareReviewBean> {

        protected ShareCommentsListAdapter(List<ShareReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Creating the head is what assigns mShareDetailItem. getShareBean returns the field
            // itself, so each onUpdateViews reads the latest bean.
            mShareDetailItem = new ShareDetailItem((Activity) getContext(), mShareReviewsListView) {
                @Override
                public PetstarActivity getActivity() {
                    return ShareDetailView.this.getActivity();
                }

                @Override
                public ShareBean getShareBean() {
                    return mShareDetailBean;
                }

                @Override
                public void onShowMoreBar() {
                    if (mShareDetailViewListener != null) {
                        mShareDetailViewListener.onShowMoreBar(ShareDetailView.this);
                    }
                }

                @Override
                public void onHideMoreBar() {
                    if (mShareDetailViewListener != null) {
                        mShareDetailViewListener.onHideMoreBar(ShareDetailView.this);
                    }
                }

                @Override
                public void onClickShareTitleBar(ShareBean shareBean) {
                    if (shareBean == null) {
                        return;
                    }
                    if (shareBean.user == null) {
                        return;
                    }
                    UserSpaceActivity.launch(getActivity(), shareBean.user.uid, shareBean.user);
                }

                @Override
                public void onClickShareTitleBarPet(ShareBean shareBean) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (shareBean == null) {
                        return;
                    }
                    if (shareBean.user == null) {
                        return;
                    }
                    if (shareBean.pet == null) {
                        return;
                    }
                    PetSpaceActivity.launch(getActivity(), shareBean.pet.id, shareBean.user.uid, shareBean.user);
                }

                @Override
                public void onClickShareTitleBarAttention(ShareBean shareBean) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (shareBean == null) {
                        return;
                    }
                    if (shareBean.user == null) {
                        return;
                    }
                    int type;
                    if (shareBean.isSpecialAttention() || shareBean.isAttention()) {
                        type = 2;
                        MainUtils.getInstance().cancelFriendRelationRequest(getActivity(), getLoginAccount(),
                                shareBean.user, getActivity().getApplicationContext());
                    } else {
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        type = 1;
                        MainUtils.getInstance().addAttentionRequest(getActivity(), getLoginAccount(),
                                shareBean.user, getActivity().getApplicationContext());
                    }
                    Map<String, Object> params = new ArrayMap<>();
                    params.put("type", type);
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12087, params));
                }

                @Override
                public void onClickShareTitleBarSpecialAttention(ShareBean shareBean) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (shareBean == null) {
                        return;
                    }
                    if (MainUtils.getInstance().isFirstSpecialAttention(ShareDetailView.this.getContext())) {
                        MainUtils.getInstance().showSpecialAttentionDialog(getActivity(), shareBean.user,
                                getLoginAccount(), ShareDetailView.this.getContext());
                        MainUtils.getInstance().saveSpecialAttentionStatus(ShareDetailView.this.getContext());
                    } else {
                        MainUtils.getInstance().specialAttentionRequest(getActivity(), getLoginAccount(),
                                shareBean.user, ShareDetailView.this.getContext());
                    }
                }

                @Override
                public void onClickContent(ShareBean shareBean) {
                    if (shareBean.isVideo()) {
                        if (mShareView.isVideoPlaying()) {
                            mShareView.stopPlayVideo();
                            return;
                        }
                    }
                    if (!StringUtils.isEmptyOrBlank(shareBean.redirectUrl)) {
                        if (shareBean.openType == 2) {
                            new DraviDorCommandHandlers(getActivity()).executeCommand(shareBean.redirectUrl);
                            return;
                        }
                        if (shareBean.openType == 1) {
                            PublicWebViewActivity.launch(getActivity(), shareBean.redirectUrl, "");
                            return;
                        }
                        if (shareBean.openType == 3) {
                            Uri uri = Uri.parse(shareBean.redirectUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            if (IntentUtils.isIntentAvailable(ShareDetailView.this.getContext(), intent)) {
                                getActivity().startActivity(intent);
                                return;
                            }
                        }
                    }
                    if (shareBean.isImage()) {
                        ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(shareBean.getImageUrl()), true);
                    }
                }

                @Override
                public void onClickItem(ShareBean shareBean) {
                    if (shareBean.isVideo()) {
                        if (mShareView.isVideoPlaying()) {
                            mShareView.stopPlayVideo();
                        }
                    }
                }

                @Override
                public void onClickPlay(ShareBean shareBean) {
                    if (shareBean == null) {
                        return;
                    }
                    if (!shareBean.isVideo()) {
                        return;
                    }
                    setActive();
                }

                @Override
                public void onClickComment(ShareBean shareBean) {
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
                            PetStringUtil.getString(R.string.pet_text_805));
                    mCommentInputBar.showInputKeyBoard();
                    ShowStatisticEvent.sendStatisticEvent(12094, "type", 3);
                }

                @Override
                public void onClickThirdShare(ShareBean shareBean) {
                    share();
                }

                @Override
                public void onClickShareParty(ShareBean shareBean, PartyBean partyBean) {
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    if (shareBean != null && getActivity() != null && getActivity() instanceof SharePartyDetailAcivity) {
                        if (((SharePartyDetailAcivity) getActivity()).getPartyId() == shareBean.activity.id) {
                            return;
                        }
                    }
                    if (partyBean != null) {
                        SharePartyDetailAcivity.launch(getActivity(), partyBean.id, partyBean);
                    }
                }

                @Override
                public void onClickLike(ShareBean shareBean) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (shareBean == null) {
                        return;
                    }
                    mControllerUtils.registController(ShareController.getInstance().likeShare(getLoginAccount(), shareBean, null));
                }

                @Override
                public void onClickUnLike(ShareBean shareBean) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (shareBean == null) {
                        return;
                    }
                    mControllerUtils.registController(ShareController.getInstance().unlikeShare(getLoginAccount(), shareBean, null));
                }

                @Override
                public void onClickLoadFailView() {
                    checkLoadReviewData(true);
                }

                @Override
                public int getLoadingViewHeight() {
                    return 300;
                }
            };
            return mShareDetailItem;
        }

        @Override
        public AdapterItem<ShareReviewBean> onCreateItem(int viewType) {
            return new ShareReviewItem() {
                @Override
                public void onClickAtUser(ShareReviewBean shareReviewBean, int i, UserBean user) {
                    if (getActivity() != null) {
                        UserSpaceActivity.launch(getActivity(), user.uid, user);
                    }
                }

                @Override
                public void onClickUser(ShareReviewBean shareReviewBean, int i, UserBean user) {
                    if (getActivity() != null) {
                        UserSpaceActivity.launch(getActivity(), user.uid, user);
                    }
                }

                @Override
                public void onClickReview(ShareReviewBean shareReviewBean, int i, UserBean user) {
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(user, i + 1),
                            String.format(PetStringUtil.getString(R.string.receive_format), user.nickName));
                    mCommentInputBar.showInputKeyBoard();
                    ShowStatisticEvent.sendStatisticEvent(12094, "type", 3);
                }

                @Override
                public void onUpdateViews(ShareReviewBean model, int position) {
                    super.onUpdateViews(model, position);
                    if (position == getDataCount() - 1) {
                        commentLine.setVisibility(View.INVISIBLE);
                    } else {
                        commentLine.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickItem(ShareReviewBean shareReviewBean, int i) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    if (shareReviewBean.user == null) {
                        return;
                    }
                    if (shareReviewBean.user.uid == getLoginAccount().getUid()) {
                        return;
                    }
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(shareReviewBean.user, i + 1),
                            String.format(PetStringUtil.getString(R.string.receive_format),
                                    shareReviewBean.user.nickName));
                    mCommentInputBar.showInputKeyBoard();
                    ShowStatisticEvent.sendStatisticEvent(12094, "type", 3);
                }

                @Override
                public void onLongClickItem(ShareReviewBean shareReviewBean, int i) {
                    if (getActivity() == null) {
                        return;
                    }
                    if ((mShareDetailBean != null
                            && mShareDetailBean.user != null
                            && mShareDetailBean.user.uid == getLoginAccount().getUid())
                            || (shareReviewBean.user != null
                            && shareReviewBean.user.uid == getLoginAccount().getUid())) {
                        new DraviDorDialogBuilder(getActivity()).items(new String[]{
                                PetStringUtil.getString(R.string.pet_text_475),
                                PetStringUtil.getString(R.string.pet_text_48)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view,
                                                            int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(ShareDetailView.this.getContext(), shareReviewBean.content);
                                        } else if (which == 1) {
                                            mControllerUtils.registController(
                                                    ShareController.getInstance().deleteShareReview(getLoginAccount(),
                                                            mShareDetailBean, shareReviewBean, null));
                                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12097));
                                        }
                                    }
                                }).show();
                    } else {
                        new DraviDorDialogBuilder(getActivity()).items(new String[]{
                                PetStringUtil.getString(R.string.pet_text_475)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view,
                                                            int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(ShareDetailView.this.getContext(), shareReviewBean.content);
                                        }
                                    }
                                }).show();
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            return mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 ? mReviewsPageDataLoader.isLoadingData() : false;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem((Activity) getContext(), mShareReviewsListView);
        }
    }

    /**
     * Sends the action-menu statistic. Callers pass 1 for report, 2 for save, 3 for cancel and 4
     * for delete.
     */
    private void addStatistics(int type) {
        UmengStatistics.addStatisticEvent(36001015, "type", type);
    }

}
