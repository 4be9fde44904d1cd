/*
 * The drawable setters replace one side's compound drawable and keep the other three.
 * registerDoubleClickListener tells single clicks from double clicks by deferring the single-click
 * call on a main-thread Handler. A second click that comes in time cancels that call and reports a
 * double click instead. Clicks go through the package's OnClickListener, so none is reported while
 * the activity is finishing.
 */
package callara.client.android.uilibrary.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

/** Small view helpers: compound drawables on text views and single/double click telling. */
public class ViewUtils {

    /** Two clicks closer than this are one double click. */
    private static final long DOUBLE_CLICK_INTERVAL = 300;

    public interface OnDoubleClickListener {
        void OnSingleClick(View v);

        void OnDoubleClick(View v);
    }

    public static void setLeftDrawable(TextView textView, int drawableRes) {
        setLeftDrawable(textView, ContextCompat.getDrawable(textView.getContext(), drawableRes));
    }

    public static void setLeftDrawable(TextView textView, Drawable drawable) {
        // The array is ordered left, top, right, bottom; the three untouched sides are passed back
        // unchanged.
        Drawable[] drawables = textView.getCompoundDrawables();
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing for a
        // drawable without bounds, so they are set to its intrinsic size first. A null drawable
        // clears that side.
        setBounds(drawable);
        textView.setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3]);
    }

    public static void setRightDrawable(TextView textView, int drawableRes) {
        setRightDrawable(textView, ContextCompat.getDrawable(textView.getContext(), drawableRes));
    }

    public static void setRightDrawable(TextView textView, Drawable drawable) {
        Drawable[] drawables = textView.getCompoundDrawables();
        setBounds(drawable);
        textView.setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
    }

    private static void setBounds(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    /**
     * A first click waits DOUBLE_CLICK_INTERVAL ms for a second one: if it comes, OnDoubleClick
     * runs, otherwise OnSingleClick runs when the wait is over.
     */
    public static void registerDoubleClickListener(View view, final OnDoubleClickListener listener) {
        if (view == null || listener == null) {
            return;
        }
        view.setOnClickListener(new OnClickListener() {
            // Bound to the main looper, so OnSingleClick runs on the UI thread.
            private final Handler mHandler = new Handler(Looper.getMainLooper());
            private Runnable mPendingSingle;

            @Override
            public void onSafeClick(final View v) {
                // A pending runnable means a first click is still waiting. Clicks at 0 and 200 ms
                // give one OnDoubleClick and no OnSingleClick. Clicks at 0 and 400 ms give
                // OnSingleClick at 300 ms, and the second click starts a new wait.
                if (mPendingSingle != null) {
                    mHandler.removeCallbacks(mPendingSingle);
                    mPendingSingle = null;
                    listener.OnDoubleClick(v);
                    return;
                }
                mPendingSingle = new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the callback runs, so the next click starts a fresh wait.
                        mPendingSingle = null;
                        listener.OnSingleClick(v);
                    }
                };
                mHandler.postDelayed(mPendingSingle, DOUBLE_CLICK_INTERVAL);
            }
        });
    }
}
