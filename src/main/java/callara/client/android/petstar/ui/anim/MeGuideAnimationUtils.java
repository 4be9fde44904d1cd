/*
 * Runs a one-shot 800 ms animation on a button, its shadow image and a ring view together. The
 * shadow and ring are made visible first because the animators change only scale and alpha.
 */
package callara.client.android.petstar.ui.anim;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

/**
 * The Me tab's first-run guide for one button: its shadow and rings grow out and fade, then the
 * listener hears the end.
 */
public class MeGuideAnimationUtils {

    private final ImageView mButton;
    private final ImageView mButtonShadow;
    private final CircleShadowView mCircle;
    private final AnimatorListenerAdapter mListener;

    public MeGuideAnimationUtils(ImageView button, ImageView buttonShadow, CircleShadowView circle, AnimatorListenerAdapter listener) {
        mButton = button;
        mButtonShadow = buttonShadow;
        mCircle = circle;
        mListener = listener;
    }

    public void start() {
        mButtonShadow.setVisibility(View.VISIBLE);
        mCircle.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        // The ring grows from half size to 1.2 times while fading out, the shadow fades out, and
        // the button swells to 1.1 times and back to its own size.
        set.playTogether(ObjectAnimator.ofFloat(mCircle, "scaleX", 0.5f, 1.2f),
                ObjectAnimator.ofFloat(mCircle, "scaleY", 0.5f, 1.2f),
                ObjectAnimator.ofFloat(mCircle, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(mButtonShadow, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(mButton, "scaleX", 1f, 1.1f, 1f),
                ObjectAnimator.ofFloat(mButton, "scaleY", 1f, 1.1f, 1f));
        set.setDuration(800);
        // A null listener is allowed; then nothing is told when the animation ends.
        if (mListener != null) {
            set.addListener(mListener);
        }
        set.start();
    }
}
