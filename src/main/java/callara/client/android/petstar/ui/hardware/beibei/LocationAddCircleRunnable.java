package callara.client.android.petstar.ui.hardware.beibei;

import dravidor.client.android.map.circle.ICircle;

/**
 * Drives a pulse ring around a position: every step reports the ring's step number (1..32) so the
 * screen can grow and fade it; halfway through the first pulse it asks once for a second ring.
 * Runs on a worker thread until removeCircle().
 */
public class LocationAddCircleRunnable implements Runnable {

    private static final int STEPS = 32;
    private static final long STEP_MILLIS = 50;

    public interface OnAddCircleCallback {
        void onNext(ICircle circle, int count, boolean isAddCircle2);
    }

    private final ICircle mCircle;
    private OnAddCircleCallback mOnAddCircleCallback;
    private volatile boolean mIsStop;

    public LocationAddCircleRunnable(ICircle circle) {
        mCircle = circle;
    }

    public void setOnAddCircleCallback(OnAddCircleCallback callback) {
        mOnAddCircleCallback = callback;
    }

    public void removeCircle() {
        mIsStop = true;
        if (mCircle != null) {
            mCircle.remove();
        }
    }

    @Override
    public void run() {
        boolean addedSecond = false;
        while (!mIsStop && mCircle != null) {
            for (int count = 1; count <= STEPS && !mIsStop; count++) {
                boolean addSecond = !addedSecond && count == STEPS / 2;
                if (addSecond) {
                    addedSecond = true;
                }
                if (mOnAddCircleCallback != null) {
                    mOnAddCircleCallback.onNext(mCircle, count, addSecond);
                }
                try {
                    Thread.sleep(STEP_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
