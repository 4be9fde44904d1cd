package dravidor.client.android.camera.utils;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

/**
 * Keeps a camera in focus: once started, it asks for an auto focus run every two seconds until
 * stopped. Only a camera in auto or macro focus mode is driven; in other modes (continuous,
 * fixed) the camera focuses by itself or not at all. The context's main looper runs the timer.
 */
public class AutoFocusManager implements Camera.AutoFocusCallback {

    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Camera mCamera;
    private final Handler mHandler;
    private final boolean mUseAutoFocus;
    private boolean mStopped = true;

    private final Runnable mFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focus();
        }
    };

    public AutoFocusManager(Context context, Camera camera) {
        mCamera = camera;
        mHandler = new Handler(context.getMainLooper());
        String focusMode = camera.getParameters().getFocusMode();
        mUseAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);
    }

    public synchronized void start() {
        mStopped = false;
        focus();
    }

    public synchronized void stop() {
        mStopped = true;
        mHandler.removeCallbacks(mFocusRunnable);
        if (mUseAutoFocus) {
            try {
                mCamera.cancelAutoFocus();
            } catch (RuntimeException e) {
                Log.w("AutoFocusManager", "cancelAutoFocus failed", e);
            }
        }
    }

    private synchronized void focus() {
        if (mStopped || !mUseAutoFocus) {
            return;
        }
        try {
            mCamera.autoFocus(this);
        } catch (RuntimeException e) {
            Log.w("AutoFocusManager", "autoFocus failed", e);
        }
        mHandler.postDelayed(mFocusRunnable, AUTO_FOCUS_INTERVAL_MS);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }
}
