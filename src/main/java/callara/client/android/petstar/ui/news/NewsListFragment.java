/*
 * Shows one news category in a RecyclerView whose paging is driven by a PageDataLoader. The loader
 * calls onLoadFirstPageData or onLoadNextPageData, each of which fires a NewsController request,
 * and the results come back through mNewsListener, which fills NewsAdapter and the loader's
 * loading, empty and failure views. Only one request is held at a time, in mLastController; it is
 * cancelled before each new one and on release. Playback is coordinated by AutoPlayCalculator,
 * driven by the list's scroll state, and by onStartPlay, which tracks the single running player.
 * Views and the loader exist only after onSafeViewCreated, so several public entry points check
 * for null first.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NewsListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.main.share.autoplay.AutoPlayCalculator;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoBigFullScreenItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoBigItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.view.PlayerView;

/**
 * One page of the News tab: the news of a category, 20 at a time, pulled to refresh and paged on
 * as it scrolls. Top news use the full-width row, the others the standard row. At most one video
 * plays: one starting stops the last, and when the list comes to rest the autoplay rules pick
 * the row to play.
 */
public class NewsListFragment extends PetstarFragment {

    /**
     * View types returned by getItemType and switched on in onCreateItem; any value other than
     * TYPE_FULL_SCREEN yields the standard row.
     */
    private static final int TYPE_BIG = 1;
    private static final int TYPE_FULL_SCREEN = 2;

    /**
     * Passes the category through the arguments under "cate", read back in onSafeViewCreated; the
     * bean must be non-null, since its categoryId is read for every request.
     */
    public static NewsListFragment getInstance(NewsCatesBean catesBean) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cate", catesBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    private NewsCatesBean mCatesBean;
    private RecyclerView mListView;
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;
    private NewsAdapter mAdapter;
    private PageDataLoader<NewsListBean> mPageDataLoader;
    private AutoPlayCalculator mAutoPlayCalculator;
    /**
     * The one request in flight; it is cancelled before a new page is asked for and on release, so
     * only the latest request is kept.
     */
    private Controller mLastController;
    /**
     * The player last reported as started by a row, kept so it can be stopped when another row
     * starts.
     */
    private IYCPlayer mPlayingPlayer;
    /**
     * Set by share and read by onBackKeyDown and onSafeRelease; null until the first share.
     */
    private ThirdSharePannel mThirdSharePannel;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(ThirdShareModule.class);
    }

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    protected void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mCatesBean = (NewsCatesBean) getArguments().getSerializable("cate");
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mListView = (RecyclerView) view.findViewById(R.id.news_list_view);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Built on the list; it must exist before the loader and the scroll listener run, as both
        // call it without a null check.
        mAutoPlayCalculator = new AutoPlayCalculator(mListView);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        // A pull reloads the first page, skipping the cache (false).
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageDataLoader.loadFirstPageData(false);
            }
        });
        // The scroll listener is handed to the loader here, and the loader calls one of the two
        // hooks below for each page.
        mPageDataLoader = new PageDataLoader<NewsListBean>(mListView, mOnScrollListener, false, 20, 3) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancels any earlier request so a refresh and a page load never both feed the
                // adapter; only the first page may use cache, while the next-page request always
                // passes false.
                cancelController(mLastController);
                registController(mLastController = NewsController.getInstance().getNewsList(getLoginAccount(), needCache,
                        mCatesBean.categoryId, pageNextNo, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = NewsController.getInstance().getNewsList(getLoginAccount(), false,
                        mCatesBean.categoryId, pageNextNo, pageSize, listener));
            }
        };
        // The loader drives the pull-to-refresh and loading views itself and hands each result on
        // to mNewsListener.
        mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPageDataLoader.setDepositLoadingView(mLoadingView);
        mPageDataLoader.setDelegateLoadListener(mNewsListener);
        // Tapping the failure view retries the first page without cache.
        mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
            @Override
            public void onClickFailView() {
                mPageDataLoader.loadFirstPageData(false);
            }
        });
        mAdapter = new NewsAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and no load is running, so repeated checks start no
        // duplicate request; the first load may use cache. mAdapter is null before the view is
        // created.
        if (mAdapter != null && mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        if (isVisibleToUser) {
            checkData();
        } else {
            // A hidden page stops every video, so none plays off screen.
            stopPlayVideo();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Playback and the pending request are stopped before the loader and the panel are
        // released.
        stopPlayVideo();
        cancelController(mLastController);
        if (mPageDataLoader != null) {
            mPageDataLoader.release();
        }
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    public void stopPlayVideo() {
        // May be called before the view exists, while the calculator is still null.
        if (mAutoPlayCalculator != null) {
            mAutoPlayCalculator.deactivateAll();
        }
    }

    public void setScrollViewTop() {
        if (mListView != null) {
            mListView.scrollToPosition(0);
        }
    }

    /** Back closes the share panel when it is open: true when it did. */
    public boolean onBackKeyDown() {
        if (mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null
                && mThirdSharePannel.getActionShareView().isShowing()) {
            mThirdSharePannel.getActionShareView().dismiss();
            return true;
        }
        return false;
    }

    /**
     * Receives every result of the loader's requests, cached and network, as it is set as the
     * loader's delegate listener.
     */
    private final Listener<NewsListBean> mNewsListener = new Listener<NewsListBean>() {
        @Override
        public void onCacheComplete(Controller controller, NewsListBean result) {
            // getActivity() is null once the fragment is detached, and a late response is then
            // dropped; an empty or missing cache is ignored.
            if (getActivity() == null || result == null || result.news == null || result.news.isEmpty()) {
                return;
            }
            // Cache fills the list only on a first-page load into an empty list, so it never
            // replaces rows from the network or mixes into a later page.
            if (mPageDataLoader.isLoadFirstData() && mAdapter.isDataEmpty()) {
                mAdapter.setData(result.news);
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            // With no cache and nothing shown, the loading view stays up while the network request
            // runs.
            if (getActivity() != null && mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoading();
            }
        }

        @Override
        public void onNext(Controller controller, NewsListBean result) {
            if (getActivity() == null || result == null) {
                return;
            }
            // Clears the loading state before the rows change.
            mPageDataLoader.setUILoading(false);
            if (result.news != null) {
                // A first page replaces the rows, as after a refresh; a later page is appended.
                if (mPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.news);
                } else {
                    mAdapter.addDatas(result.news);
                }
            }
            // More pages are offered only while the last page had rows and fewer rows are shown
            // than the server's count. With count 45 and pages of 20, it stays on at 20 and 40 and
            // turns off at 45; an empty page turns it off at once.
            mPageDataLoader.setLoadMoreEnabled(result.news != null && !result.news.isEmpty() && mAdapter.getDataCount() < result.count);
            // Redraws the footer, whose presence hasFootView derives from the loader state that
            // was just changed.
            mAdapter.updateFooter();
        }

        @Override
        public void onComplete(Controller controller) {
            if (getActivity() == null) {
                return;
            }
            // No rows after the load shows the no-data view; otherwise autoplay may pick a row.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            } else if (AutoPlayCalculator.canAutoPlay()) {
                // The pick runs 300 ms later, posted on the list; a row not yet laid out has
                // height 0 and reports 0 percent visible.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mAutoPlayCalculator != null) {
                            mAutoPlayCalculator.idle();
                        }
                    }
                }, 300);
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if (getActivity() == null) {
                return;
            }
            // With nothing shown, the failure view takes the page and a tap on it retries; with
            // rows shown, they stay and only a toast reports the error.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * Handed to the loader in its constructor; the autoplay calls run only while
     * AutoPlayCalculator.canAutoPlay() allows.
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Once the list comes to rest, the calculator chooses the row to play.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && AutoPlayCalculator.canAutoPlay()) {
                mAutoPlayCalculator.idle();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Called on every scroll step while the list moves.
            if (AutoPlayCalculator.canAutoPlay()) {
                mAutoPlayCalculator.scrolling();
            }
        }
    };

    /** A player starting stops the one that played before. */
    private void onStartPlay(IYCPlayer player) {
        // The same player starting again is not stopped; any other running player is stopped and
        // released before it is replaced.
        if (mPlayingPlayer != null && mPlayingPlayer != player) {
            mPlayingPlayer.stopAndRelease();
        }
        mPlayingPlayer = player;
    }

    private void onClickNews(NewsBean news, PlayerView playerView) {
        // Marks the news read, then redraws all rows so the read state shows.
        NewsController.getInstance().setNewsRead(getLoginAccount(), news);
        mAdapter.notifyDataSetChanged();
        // Only news with a video starts playing, and only if its player is not already playing.
        if (news.video != null && !playerView.isPlaying()) {
            playerView.startPlay();
        }
    }

    private void share(NewsBean news) {
        // Without a video the share has no thumb (null) and an empty url; a missing author becomes
        // empty.
        String thumb = news.video != null ? news.video.videoThumb : null;
        String url = news.video != null ? news.video.videoUrl : "";
        String author = news.authorName != null ? news.authorName : "";
        ThirdSharePannel.Builder builder = new ThirdSharePannel.Builder(this);
        builder.setDravidorParams(news.title, author, thumb, url, "");
        builder.setWeiboParams(news.title, url, thumb);
        builder.setQQParams(news.title, author, thumb, url);
        builder.setQzoneParams(news.title, author, thumb, url);
        builder.setWechatParams(news.title, author, thumb, url, 4);
        builder.setWechatMomentsParams(news.title, author, thumb, url, 4);
        builder.setFacebookParams(news.title, url, thumb);
        // Each share builds a new panel and keeps it in mThirdSharePannel, the panel the back key
        // and release act on.
        mThirdSharePannel = builder.build();
        mThirdSharePannel.show();
    }

    /** The visible part of a row's player, 0 to 100. */
    private static int visibilityPercents(View view, Rect rect) {
        int height = view.getHeight();
        // A height of 0 or less would divide by zero, and getLocalVisibleRect is false when no
        // part is on screen; both return 0.
        if (height <= 0 || !view.getLocalVisibleRect(rect)) {
            return 0;
        }
        // Visible height over full height, rounded down: a 400 px player with rect top 100 and
        // bottom 400 gives 300 * 100 / 400 = 75.
        return (rect.bottom - rect.top) * 100 / height;
    }

    private class NewsAdapter extends CommonRcvAdapter<NewsBean> {

        NewsAdapter() {
            super(null);
        }

        @Override
        public int getItemType(int position, NewsBean newsBean) {
            // Top news get the full-width row, all others the standard one.
            return newsBean.isTop() ? TYPE_FULL_SCREEN : TYPE_BIG;
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while more pages are allowed, rows exist and a load
            // is running.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mListView);
        }

        @Override
        public AdapterItem<NewsBean> onCreateItem(int itemViewType) {
            if (itemViewType == TYPE_FULL_SCREEN) {
                return new NewsVideoBigFullScreenItem() {
                    // One Rect per row, reused by each visibility check instead of a new one per
                    // call.
                    private final Rect mRect = new Rect();

                    @Override
                    public void onClickShare(NewsBean model, int position) {
                        // Only the full-width row offers share.
                        share(model);
                    }

                    @Override
                    public void startPlay(IYCPlayer player) {
                        onStartPlay(player);
                    }

                    @Override
                    public Activity getActivity() {
                        return NewsListFragment.this.getActivity();
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        onClickNews(model, playerView);
                    }

                    @Override
                    public int getVisibilityPercents() {
                        return visibilityPercents(playerView, mRect);
                    }

                    // A row counts as active while its player plays; setActive and deactivate
                    // start and stop that player.
                    @Override
                    public boolean isActive() {
                        return playerView.isPlaying();
                    }

                    @Override
                    public void setActive() {
                        playerView.startPlay();
                    }

                    @Override
                    public void deactivate() {
                        playerView.stopPlay();
                    }
                };
            }
            // The standard row has the same playback and click wiring as above, without share.
            return new NewsVideoBigItem() {
                private final Rect mRect = new Rect();

                @Override
                public void startPlay(IYCPlayer player) {
                    onStartPlay(player);
                }

                @Override
                public Activity getActivity() {
                    return NewsListFragment.this.getActivity();
                }

                @Override
                public void onClickItem(NewsBean model, int position) {
                    onClickNews(model, playerView);
                }

                @Override
                public int getVisibilityPercents() {
                    return visibilityPercents(playerView, mRect);
                }

                @Override
                public boolean isActive() {
                    return playerView.isPlaying();
                }

                @Override
                public void setActive() {
                    playerView.startPlay();
                }

                @Override
                public void deactivate() {
                    playerView.stopPlay();
                }
            };
        }
    }
}
