/*
 * Spins itself with a single ObjectAnimator on the view's rotation property and keeps at most one
 * running. startReverse stops any earlier animator first, and stop cancels it and resets the angle
 * to 0.
 */
package callara.client.android.uilibrary.publicview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * An image that turns round and round (anticlockwise) while something loads, until stopped.
 */
public class RotationImageView extends AppCompatImageView {

    private ObjectAnimator mAnimator;

    public RotationImageView(Context context) {
        super(context);
    }

    public RotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts turning anticlockwise, once a second. */
    public void startReverse() {
        stop();
        // Goes from 0 to -360 degrees each second, linear and repeated without end, so each lap
        // joins the next without a jump.
        mAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, -360f).setDuration(1000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.start();
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Runs even when nothing was turning, so a cancelled turn never leaves the image tilted.
        setRotation(0f);
    }
}
