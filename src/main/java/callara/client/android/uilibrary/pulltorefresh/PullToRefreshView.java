/*
 * Stacks a text header above the content view and grows the header as the user pulls. Touches are
 * intercepted only when a downward move passes the touch slop while pulling is enabled and the
 * content is at its top. onTouchEvent then sizes the header to half the pull and, on release past
 * mRefreshHeight, starts the refresh. startRefresh is shared with setRefreshing, so both keep the
 * header open until setRefreshComplete or setRefreshFail. mCloseHeader is the only delayed task,
 * and it is removed when a new refresh or drag begins.
 */
package callara.client.android.uilibrary.pulltorefresh;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import dravidor.client.android.R;

/**
 * Wraps one content view (a list) and lets the user pull it down from its top to refresh: past a
 * threshold the release calls the refresh listener and a "refreshing" header stays until the
 * screen calls setRefreshComplete or setRefreshFail. setRefreshing() starts the same refresh from
 * code (an auto refresh).
 */
public class PullToRefreshView extends LinearLayout {

    /** How long the "refresh failed" header stays before it closes. */
    private static final long FAIL_SHOW_TIME = 1000;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private TextView mHeaderView;
    private OnRefreshListener mOnRefreshListener;
    /**
     * True from startRefresh until complete or fail. While it is set, canPull refuses new pulls
     * and setRefreshing does nothing.
     */
    private boolean mRefreshing;
    private boolean mAutoRefresh;
    private boolean mPullEnable = true;
    /**
     * Set once a move passes the slop. From then on this view owns the gesture and the content
     * stops receiving it.
     */
    private boolean mDragging;
    private float mDownY;
    private int mTouchSlop;
    /**
     * 56 dp in pixels, used both as the header's height while refreshing and as the pull needed to
     * trigger. E.g. 168 px at density 3, which takes a 336 px drag to reach.
     */
    private int mRefreshHeight;

    /**
     * Posted by setRefreshFail to close the failure header later; removed whenever something else
     * takes over the header.
     */
    private final Runnable mCloseHeader = new Runnable() {
        @Override
        public void run() {
            setHeaderHeight(0);
        }
    };

    public PullToRefreshView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mHeaderView.setTextColor(ContextCompat.getColor(context, R.color.uilibrary_loading_text));
        // Added before the content views a layout inflates into this view, so it stays on top.
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.height = height;
        mHeaderView.setLayoutParams(params);
    }

    private View getContentView() {
        // The content is the second child because init adds the header first. With no content
        // view, pulling is off.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setPullEnable(boolean enable) {
        mPullEnable = enable;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** True while a refresh started by setRefreshing() (not by a pull) is running. */
    public boolean isAutoRefresh() {
        return mAutoRefresh;
    }

    /** Starts a refresh from code: the header shows and the refresh listener is called. */
    public void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        mAutoRefresh = true;
        startRefresh();
    }

    private void startRefresh() {
        // Otherwise a close still pending from an earlier failure would collapse the new
        // refreshing header.
        removeCallbacks(mCloseHeader);
        mRefreshing = true;
        mHeaderView.setText(R.string.uilibrary_refreshing);
        setHeaderHeight(mRefreshHeight);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    public void setRefreshComplete() {
        mRefreshing = false;
        mAutoRefresh = false;
        removeCallbacks(mCloseHeader);
        setHeaderHeight(0);
    }

    /** Ends the refresh showing "refresh failed" for a moment. */
    public void setRefreshFail() {
        // Captured before clearing, because the failure message is only shown when a header is
        // open.
        boolean wasRefreshing = mRefreshing;
        mRefreshing = false;
        mAutoRefresh = false;
        if (wasRefreshing) {
            mHeaderView.setText(R.string.uilibrary_refresh_fail);
            removeCallbacks(mCloseHeader);
            // Any earlier post is removed first, so the header stays the full time after the
            // latest failure.
            postDelayed(mCloseHeader, FAIL_SHOW_TIME);
        } else {
            setHeaderHeight(0);
        }
    }

    private boolean canPull() {
        View content = getContentView();
        // canScrollVertically(-1) is false only when the content is scrolled to its top, the one
        // place a pull may start.
        return mPullEnable && !mRefreshing && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh; mDownY is the reference for both the slop check and
                // the header height.
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts. Upward or sideways moves leave the touches with the
                // content.
                if (!mDragging && canPull() && ev.getY() - mDownY > mTouchSlop) {
                    mDragging = true;
                    // A close still pending from a failure must not shrink the header while the
                    // finger drives it.
                    removeCallbacks(mCloseHeader);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Reached when no child took the down. Claiming it only when a pull could start
                // lets the later moves arrive here.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && canPull() && ev.getY() - mDownY > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Half the finger's distance and never negative, e.g. a 300 px drag gives a
                    // 150 px header. Moving back above the start collapses the header to 0.
                    int height = (int) Math.max(0, (ev.getY() - mDownY) / 2);
                    mHeaderView.setText(height >= mRefreshHeight ? R.string.uilibrary_release_to_refresh : R.string.uilibrary_pull_to_refresh);
                    setHeaderHeight(height);
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Only a lifted finger with the header at least mRefreshHeight tall refreshes.
                    // A cancel or a short pull just collapses the header.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mHeaderView.getLayoutParams().height >= mRefreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                return false;
            default:
                return mDragging;
        }
    }
}
