package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import dravidor.client.android.R;

/**
 * A small rounded button label: an optional left icon, a text colour and a rounded background.
 * Grey is the "done" look (joined, followed), vi the call to act.
 */
public class CornersTextView extends AppCompatTextView {

    public CornersTextView(Context context) {
        super(context);
    }

    public CornersTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(int iconRes, String text, int colorRes, int backgroundRes) {
        setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        setText(text);
        setTextColor(ContextCompat.getColor(getContext(), colorRes));
        setBackgroundResource(backgroundRes);
    }

    public void setTextGrey(String text) {
        setTextGrey(0, text, R.drawable.corners_stroke_gray_transparent_bg_small_1);
    }

    public void setTextGrey(String text, int backgroundRes) {
        setTextGrey(0, text, backgroundRes);
    }

    public void setTextGrey(int iconRes, String text, int backgroundRes) {
        setText(iconRes, text, R.color.c999999, backgroundRes);
    }

    public void setTextVi(int iconRes, String text) {
        setText(iconRes, text, R.color.vi, R.drawable.corners_stroke_vi_transparent_small);
    }
}
