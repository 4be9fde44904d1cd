/*
 * A FrameLayout built in code: init adds a centred vertical column holding a spinner and a text
 * line on a tinted background, and the view starts hidden. showCropVideoProgress sets the text and
 * shows the view, hideCropVideoProgress hides it, and isShowing reports whether it is visible.
 */
package callara.client.android.petstar.ui.media.video.crop.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.petstar.R;

/**
 * A dimmed overlay with a spinner and a line of text, shown over a screen while a video is being
 * processed; it takes the touches meant for the screen below. Hidden until shown.
 */
public class VideoCropProgressView extends FrameLayout {

    private TextView mTextView;

    public VideoCropProgressView(Context context) {
        super(context);
        init(context);
    }

    public VideoCropProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.video_progress_background));
        // Being clickable makes the overlay consume taps while it is visible, so the views
        // underneath cannot be used during processing.
        setClickable(true);
        // Set to GONE rather than INVISIBLE, so the view takes no layout space and gets no touches
        // until it is shown.
        setVisibility(GONE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(new ProgressBar(context));
        mTextView = new TextView(context);
        mTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextView.setGravity(Gravity.CENTER);
        content.addView(mTextView);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showCropVideoProgress(String text) {
        mTextView.setText(text);
        setVisibility(VISIBLE);
    }

    public void hideCropVideoProgress() {
        setVisibility(GONE);
    }

    /**
     * True only for VISIBLE; this reads the view's own visibility, not whether its parent is
     * shown.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
