package callara.client.android.petstar;

import android.app.ActivityManager;
import android.content.Context;

import callara.client.android.library.BaseApplication;

/**
 * The app-wide services screens reach through ProxyApplication.appLike: whether to run in
 * low-memory mode, and the pet-tracker fence alarm.
 */
public class ProxyApplication {

    public static final ProxyApplication appLike = new ProxyApplication();

    private ProxyApplication() {
    }

    /** Whether the device is short of memory, so pages out of view let go of their lists. */
    public static boolean isLowmemoryOperationMode() {
        ActivityManager manager = (ActivityManager) BaseApplication.app.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && (manager.isLowRamDevice() || manager.getMemoryClass() <= 64);
    }

    /**
     * Stops the alarm that sounds when a tracked pet leaves its fence. Nothing in this build
     * sounds it, so there is nothing to stop.
     */
    public void stopGPSFenceBeepManager() {
    }
}
