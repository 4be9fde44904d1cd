/*
 * Measures its children as a normal LinearLayout, then, when their widths plus margins and padding
 * exceed the width it was given, measures the first child again at a width narrowed by the
 * overflow, but never below mShortViewMinWidth. The other children keep their widths, and the
 * row's own measured width is never set above the given width.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal row whose first child (a long name) gives up width when the row does not fit, but
 * never below the short view's minimum width.
 */
public class LongToShortView extends LinearLayout {

    /**
     * The first child's lower width bound in pixels; 0 until set.
     */
    private int mShortViewMinWidth;

    public LongToShortView(Context context) {
        super(context);
    }

    public LongToShortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShortViewMinWidth(int minWidth) {
        mShortViewMinWidth = minWidth;
        // Requests a new layout so the new minimum takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int available = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width sets no limit, so there is nothing to shrink.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || getChildCount() == 0) {
            return;
        }
        int used = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                used += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
        }
        View first = getChildAt(0);
        if (used > available && first.getVisibility() != GONE) {
            // Example: available 300, used 360, first child 200 → 200 − 60 = 140. With a minimum
            // of 160 the child gets 160 and the row still overflows by 20.
            int width = Math.max(mShortViewMinWidth, first.getMeasuredWidth() - (used - available));
            first.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(first.getMeasuredHeight(), MeasureSpec.EXACTLY));
            setMeasuredDimension(Math.min(available, used - first.getMeasuredWidth() + width), getMeasuredHeight());
        }
    }
}
