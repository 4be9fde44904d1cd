package com.tencent.android.tpush;

import android.content.Context;

/**
 * A plain stand-in for the push SDK's XGPushManager, which no package registry serves. Only the
 * member the app calls is here: getContext(), the application context the SDK keeps.
 */
public class XGPushManager {

    /** The running application, or null before one has started. */
    public static Context getContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
