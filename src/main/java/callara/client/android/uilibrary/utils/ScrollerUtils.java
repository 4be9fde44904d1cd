package callara.client.android.uilibrary.utils;

import android.support.v7.widget.RecyclerView;

/** Turns a RecyclerView's scroll states into "scrolling" and "scroll ended" calls. */
public class ScrollerUtils {

    public interface ScrollListener {
        void onScrolling();

        void onScrollEnd();
    }

    /**
     * onScrolling is called once when the list starts moving, onScrollEnd when it comes to rest.
     * Every call is also passed on to the delegate, if one is given.
     */
    public static RecyclerView.OnScrollListener getOnScrollListener(final ScrollListener listener, final RecyclerView.OnScrollListener delegate) {
        return new RecyclerView.OnScrollListener() {
            private boolean mScrolling;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mScrolling) {
                        mScrolling = false;
                        if (listener != null) {
                            listener.onScrollEnd();
                        }
                    }
                } else if (!mScrolling) {
                    mScrolling = true;
                    if (listener != null) {
                        listener.onScrolling();
                    }
                }
                if (delegate != null) {
                    delegate.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (delegate != null) {
                    delegate.onScrolled(recyclerView, dx, dy);
                }
            }
        };
    }
}
