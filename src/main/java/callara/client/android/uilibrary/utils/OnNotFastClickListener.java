package callara.client.android.uilibrary.utils;

import android.os.SystemClock;
import android.view.View;

/** A click listener that takes one click of a quick series and ignores the rest. */
public abstract class OnNotFastClickListener extends OnClickListener {

    private static final long MIN_INTERVAL = 500;

    private long mLastClickTime = -MIN_INTERVAL;

    @Override
    public void onSafeClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSafeClickNotFast(v);
    }

    public abstract void onSafeClickNotFast(View v);
}
