/*
 * startAutoScroll posts mNextPage on a main-thread Handler. Each run turns one page and reposts
 * itself while mScrolling stays true. stopAutoScroll clears the flag and the queued run.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that turns to the next page (and from the last back to the first) every interval
 * while auto-scroll is started.
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval = 3000;
    private boolean mScrolling;
    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            if (mScrolling && getAdapter() != null && getAdapter().getCount() > 1) {
                // The modulo wraps from the last page to the first: with 4 pages, page 3 moves to
                // 0. With 0 or 1 pages, nothing turns.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            // The run is rescheduled even when nothing turned, so paging begins once the adapter
            // has more than one page.
            if (mScrolling) {
                mHandler.postDelayed(this, mInterval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void startAutoScroll() {
        // Stopping first keeps repeated start calls from queueing two runs that would turn pages
        // twice as often.
        stopAutoScroll();
        mScrolling = true;
        mHandler.postDelayed(mNextPage, mInterval);
    }

    public void stopAutoScroll() {
        mScrolling = false;
        mHandler.removeCallbacks(mNextPage);
    }

    public void releaseAutoScroll() {
        stopAutoScroll();
        // Also clears anything else still queued on this view's handler.
        mHandler.removeCallbacksAndMessages(null);
    }
}
