package callara.client.android.uilibrary.publicview;

import android.os.SystemClock;
import android.view.View;

/** A plain click listener that takes one click of a quick series (500 ms) and ignores the rest. */
public abstract class OnNotFastCommonClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;

    private long mLastClickTime = -MIN_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onClickNotFast(v);
    }

    public abstract void onClickNotFast(View v);
}
