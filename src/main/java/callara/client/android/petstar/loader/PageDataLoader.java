package callara.client.android.petstar.loader;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Pages a list into a RecyclerView. loadFirstPageData asks the subclass for page 1; when the list
 * is scrolled to within the prefetch count of its end, load-more is enabled and a page was answered,
 * the next page is asked for. The answers go to the delegate listener, which fills the list and says whether there
 * is more (setLoadMoreEnabled); while it runs, isLoadFirstData tells a first page from a later one.
 * <p>
 * Each request carries two page keys, and each list's endpoint reads the one it needs:
 * pageNum, the page's number from 1, and pageNextNo, a cursor: 0 for the first page, then the time
 * (the "tseq", "time", "reviewTime" or "createTime" field, the first the row has) of the last row
 * of the page before, so the next page holds the rows older than that. Rows with none of those
 * fields (a user's posts, ...) get the number of rows answered so far instead, an offset.
 * <p>
 * A pull-to-refresh view given to it is told when the first page arrived or failed; a loading view
 * (or a head item with one) shows the states the delegate sets through setUILoading,
 * setUILoadFail and setUINoDataVisible.
 */
public abstract class PageDataLoader<T> {

    private static final String[] CURSOR_FIELDS = {"tseq", "time", "reviewTime", "createTime"};

    private RecyclerView mRecyclerView;
    private RecyclerView.OnScrollListener mOnScrollListener;
    private final RecyclerView.OnScrollListener mLoadMoreScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            checkLoadMore();
        }
    };
    private final int mPageSize;
    private final int mPrefetchCount;
    private boolean mLoadMoreEnabled;
    private boolean mLoadingData;
    private boolean mLoadFirstData = true;
    private int mNextPageNum = 1;
    private long mPageNextNo;
    private long mRowsAnswered;
    private Listener<T> mDelegateLoadListener;
    private Listener<T> mCurrentListener;
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;
    private WithLoadingViewHeadItem mLoadingViewHeadItem;

    /**
     * @param loadMoreEnabled whether scrolling to the end loads a next page before the delegate
     *                        says so
     * @param pageSize        the rows asked for per page
     * @param prefetchCount   how many rows before the end the next page is asked for
     */
    public PageDataLoader(RecyclerView recyclerView, boolean loadMoreEnabled, int pageSize, int prefetchCount) {
        this(recyclerView, null, loadMoreEnabled, pageSize, prefetchCount);
    }

    /** @param onScrollListener also told of the list's scrolling; may be null */
    public PageDataLoader(RecyclerView recyclerView, RecyclerView.OnScrollListener onScrollListener,
                          boolean loadMoreEnabled, int pageSize, int prefetchCount) {
        mRecyclerView = recyclerView;
        mOnScrollListener = onScrollListener;
        mLoadMoreEnabled = loadMoreEnabled;
        mPageSize = pageSize;
        mPrefetchCount = prefetchCount;
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(mLoadMoreScrollListener);
            if (mOnScrollListener != null) {
                mRecyclerView.addOnScrollListener(mOnScrollListener);
            }
        }
    }

    /** Asks for page 1 (pageNextNo 0, pageNum 1). */
    protected abstract void onLoadFirstPageData(Listener<T> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize);

    /** Asks for the page after the last one answered. */
    protected abstract void onLoadNextPageData(Listener<T> listener, long pageNextNo, int pageNum, int pageSize);

    public void setDelegateLoadListener(Listener<T> listener) {
        mDelegateLoadListener = listener;
    }

    public void setDepositPullToRefreshView(PullToRefreshView pullToRefreshView) {
        mPullToRefreshView = pullToRefreshView;
    }

    public void setDepositLoadingView(LoadingView loadingView) {
        mLoadingView = loadingView;
    }

    public void setDepositLoadingViewHeadItem(WithLoadingViewHeadItem headItem) {
        mLoadingViewHeadItem = headItem;
    }

    /** Loads page 1 again, from the cache first when needCache; any page in flight is dropped. */
    public void loadFirstPageData(boolean needCache) {
        mLoadFirstData = true;
        mLoadingData = true;
        mNextPageNum = 1;
        mPageNextNo = 0;
        mRowsAnswered = 0;
        mCurrentListener = new PageListener();
        onLoadFirstPageData(mCurrentListener, needCache, 0, 1, mPageSize);
    }

    /** Loads the next page, unless a page is being loaded. */
    public void loadNextPageData() {
        if (mLoadingData) {
            return;
        }
        mLoadFirstData = false;
        mLoadingData = true;
        mCurrentListener = new PageListener();
        onLoadNextPageData(mCurrentListener, mPageNextNo, mNextPageNum, mPageSize);
    }

    /** Back to before page 1: nothing loading, the next request is a first page. */
    public void reset() {
        mCurrentListener = null;
        mLoadingData = false;
        mLoadFirstData = true;
        mNextPageNum = 1;
        mPageNextNo = 0;
        mRowsAnswered = 0;
    }

    /** Whether the page being loaded, or the last one answered, is page 1. */
    public boolean isLoadFirstData() {
        return mLoadFirstData;
    }

    public boolean isLoadingData() {
        return mLoadingData;
    }

    public boolean isLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        mLoadMoreEnabled = loadMoreEnabled;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setUILoading() {
        setUILoading(true);
    }

    /** Shows, or hides, the loading state of the loading view and the head item. */
    public void setUILoading(boolean loading) {
        if (mLoadingView != null) {
            mLoadingView.setLoading(loading);
        }
        if (mLoadingViewHeadItem != null) {
            mLoadingViewHeadItem.setLoading(loading);
        }
    }

    public void setUILoadFail(String text) {
        if (mLoadingView != null) {
            mLoadingView.setLoadFailVisible(text);
        }
        if (mLoadingViewHeadItem != null) {
            mLoadingViewHeadItem.setLoadedFailed(text);
        }
    }

    public void setUINoDataVisible(String text) {
        if (mLoadingView != null) {
            mLoadingView.setNoDataVisible(text);
        }
        if (mLoadingViewHeadItem != null) {
            mLoadingViewHeadItem.setNoDataView(text);
        }
    }

    /** Stops listening to the list and drops any answer still to come. */
    public void release() {
        mCurrentListener = null;
        mLoadingData = false;
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mLoadMoreScrollListener);
            if (mOnScrollListener != null) {
                mRecyclerView.removeOnScrollListener(mOnScrollListener);
            }
        }
        mRecyclerView = null;
        mOnScrollListener = null;
        mDelegateLoadListener = null;
        mPullToRefreshView = null;
        mLoadingView = null;
        mLoadingViewHeadItem = null;
    }

    private void checkLoadMore() {
        if (!mLoadMoreEnabled || mLoadingData || mRecyclerView == null || mNextPageNum == 1) {
            return; // nothing before a first page was answered
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (layoutManager == null || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int lastVisible = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                lastVisible = Math.max(lastVisible, position);
            }
        }
        if (lastVisible >= adapter.getItemCount() - 1 - mPrefetchCount) {
            loadNextPageData();
        }
    }

    /**
     * After a page: the next page's number, and the cursor from the page's last row (the rows
     * answered so far when the row has no time).
     */
    private void onPageAnswered(T result) {
        mNextPageNum++;
        List<?> rows = rows(result);
        if (rows != null) {
            mRowsAnswered += rows.size();
            Long cursor = cursorOf(rows.get(rows.size() - 1));
            mPageNextNo = cursor != null ? cursor : mRowsAnswered;
        }
    }

    /** The page's rows: the result itself or its first non-empty list field; null for none. */
    private static List<?> rows(Object result) {
        if (result == null) {
            return null;
        }
        if (result instanceof List) {
            List<?> list = (List<?>) result;
            return list.isEmpty() ? null : list;
        }
        for (Field field : result.getClass().getFields()) {
            if (List.class.isAssignableFrom(field.getType())) {
                try {
                    List<?> list = (List<?>) field.get(result);
                    if (list != null && !list.isEmpty()) {
                        return list;
                    }
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static Long cursorOf(Object row) {
        for (String name : CURSOR_FIELDS) {
            try {
                Field field = row.getClass().getField(name);
                Object value = field.get(row);
                if (value instanceof Number) {
                    return ((Number) value).longValue();
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // the next name
            }
        }
        return null;
    }

    /**
     * One request's callbacks, passed on to the delegate. Only the latest request's are: an
     * earlier one, overtaken by a new load, is dropped, except for the onComplete that ends an
     * answer already handed on.
     */
    private class PageListener extends Listener<T> {

        private boolean mAnswered;

        private boolean isCurrent() {
            return mCurrentListener == this && mDelegateLoadListener != null;
        }

        @Override
        public void onStart(Controller controller) {
            if (isCurrent()) {
                mDelegateLoadListener.onStart(controller);
            }
        }

        @Override
        public void onCacheComplete(Controller controller, T result) {
            if (isCurrent()) {
                mDelegateLoadListener.onCacheComplete(controller, result);
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            if (isCurrent()) {
                mDelegateLoadListener.onCacheFail(controller);
            }
        }

        @Override
        public void onNext(Controller controller, T result) {
            if (!isCurrent()) {
                return;
            }
            mAnswered = true;
            mLoadingData = false;
            onPageAnswered(result);
            if (mLoadFirstData && mPullToRefreshView != null) {
                mPullToRefreshView.setRefreshComplete();
            }
            mDelegateLoadListener.onNext(controller, result);
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if (!isCurrent()) {
                return;
            }
            mLoadingData = false;
            if (mLoadFirstData && mPullToRefreshView != null) {
                mPullToRefreshView.setRefreshFail();
            }
            mDelegateLoadListener.onError(controller, error);
        }

        @Override
        public void onComplete(Controller controller) {
            boolean current = isCurrent();
            if (current) {
                mLoadingData = false;
            }
            if ((current || mAnswered) && mDelegateLoadListener != null) {
                mDelegateLoadListener.onComplete(controller);
            }
        }
    }
}
