/*
 * A FrameLayout overlay holding a centred column with a ProgressBar above a TextView. Every public
 * setter goes through show or hide. show chooses which of the two appear, records whether the
 * failure state is on, and makes the panel visible; hide clears that flag and sets GONE. The panel
 * is always clickable, so while visible it takes every tap, but only taps in the failure state
 * reach the listener.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import dravidor.client.android.R;

/**
 * A panel laid over a screen's content while it loads: a spinner with a text while loading, a
 * "tap to retry" text after a failure (a tap calls the fail listener), or a "nothing here" text.
 * Hidden when none of these applies.
 */
public class LoadingView extends FrameLayout {

    public interface OnLoadingViewClickFailListener {
        void onClickFailView();
    }

    private ProgressBar mProgressBar;
    private TextView mTextView;
    /**
     * True only while a failure text is shown; every show call sets it and hide clears it.
     */
    private boolean mFailShowing;
    private OnLoadingViewClickFailListener mOnLoadFailListener;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A background given in the XML attributes is kept; the default colour is used only when
        // there is none.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.uilibrary_loading_background));
        }
        // Being clickable keeps taps from falling through to the content underneath the panel.
        setClickable(true);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        mProgressBar = new ProgressBar(context);
        layout.addView(mProgressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(ContextCompat.getColor(context, R.color.uilibrary_loading_text));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        layout.addView(mTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Taps while loading or while showing "nothing here" are ignored.
                // OnNotFastClickListener also drops repeat taps within 500 ms of the one before.
                if (mFailShowing && mOnLoadFailListener != null) {
                    mOnLoadFailListener.onClickFailView();
                }
            }
        });
    }

    private void show(boolean progress, String text, boolean fail) {
        mFailShowing = fail;
        mProgressBar.setVisibility(progress ? VISIBLE : GONE);
        mTextView.setText(text);
        // A null or empty text hides the TextView, leaving the spinner alone in the centre.
        mTextView.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    private void hide() {
        mFailShowing = false;
        setVisibility(GONE);
    }

    /** true shows the spinner with the default text; false hides the panel. */
    public void setLoading(boolean loading) {
        if (loading) {
            show(true, getResources().getString(R.string.uilibrary_loading), false);
        } else {
            hide();
        }
    }

    /**
     * Shows the spinner with a caller's text; null or empty gives the spinner only.
     */
    public void setLoading(String text) {
        show(true, text, false);
    }

    /** true shows the failure text with the default words; false hides the panel. */
    public void setLoadFailVisible(boolean visible) {
        if (visible) {
            show(false, getResources().getString(R.string.uilibrary_load_fail), true);
        } else {
            hide();
        }
    }

    /**
     * Even with a caller's text, a tap still calls the fail listener.
     */
    public void setLoadFailVisible(String text) {
        show(false, text, true);
    }

    /**
     * "Nothing here" is not a failure, so taps on it do nothing.
     */
    public void setNoDataVisible(String text) {
        show(false, text, false);
    }

    public void setOnLoadFailListener(OnLoadingViewClickFailListener listener) {
        mOnLoadFailListener = listener;
    }

    /**
     * Replaces both the default colour and any background set in XML.
     */
    public void setLoadingViewBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}
