package callara.client.android.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A main-thread handler for delayed work a screen posts; the screen clears it with
 * removeCallbacksAndMessages(null) when it goes away, so nothing runs after that.
 */
public class WeakHandler extends Handler {

    public WeakHandler() {
        super(Looper.getMainLooper());
    }
}
