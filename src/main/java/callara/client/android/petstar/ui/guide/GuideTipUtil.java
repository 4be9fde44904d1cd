/*
 * Starts an endless 1.2-second bob on a view, lifting it 12 pixels and back, and ties the animator
 * to the view's window: detaching cancels it and reattaching starts it again.
 */
package callara.client.android.petstar.ui.guide;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Makes a guide tip bob up and down to catch the eye.
 */
public class GuideTipUtil {

    public static void showAnimator(View view) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0f, -12f, 0f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // isStarted stops a second start when the view is attached while the animator
                // started above is still running.
                if (!animator.isStarted()) {
                    animator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
    }
}
