package callara.client.android.uilibrary.utils;

import android.os.SystemClock;
import android.widget.TextView;

/**
 * Told when a clickable text span is tapped. A tap within 500 ms of the one before is dropped;
 * the others reach onSafeClickNotFast with the text view and the span's text.
 */
public abstract class OnClickableSpanListener {

    private static final long MIN_INTERVAL = 500;

    private long mLastClickTime = -MIN_INTERVAL;

    public void onClick(TextView textView, String clickText) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSafeClickNotFast(textView, clickText);
    }

    public abstract void onSafeClickNotFast(TextView textView, String clickText);
}
