/*
 * Plays a one-shot pop animation on the image: it grows from 0.2 to 1.2 of its size while quickly
 * fading in, then fades out after a short hold. The view is shown only while the animation runs.
 * Each call replaces the single animator set kept in a field, cancelling any set that is still
 * running.
 */
package callara.client.android.uilibrary.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The heart that pops up over the like button when a share is liked: it grows in, then fades
 * away, and is hidden in between.
 */
public class ShareLikeAnimView extends AppCompatImageView {

    private AnimatorSet mAnimatorSet;

    public ShareLikeAnimView(Context context) {
        super(context);
    }

    public ShareLikeAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cancelling first stops an earlier pop part-way. Its end listener then hides the view, and
     * the new set's start listener shows it again, so rapid repeats restart cleanly.
     */
    public void starLikeAnim() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        // Timeline: fade-in from 0 to 200 ms, scale from 0 to 300 ms, fade-out from 400 to 700 ms.
        // The heart therefore holds at full opacity and 1.2 scale for 100 ms, and the whole set
        // lasts 700 ms.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).setDuration(300);
        fadeOut.setStartDelay(400);
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 0.2f, 1.2f).setDuration(300),
                ObjectAnimator.ofFloat(this, "scaleY", 0.2f, 1.2f).setDuration(300),
                ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(200),
                fadeOut);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE rather than GONE keeps the view's space in the layout, so hiding it
                // does not shift neighbouring views.
                setVisibility(INVISIBLE);
            }
        });
        mAnimatorSet.start();
    }
}
