/*
 * Draws one dot per page across the view's width. Each setter stores its value and calls
 * invalidate, so onDraw repaints with it. Dot size comes from the view's height.
 */
package callara.client.android.uilibrary.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of small dots, one per page, the current page's dot filled with the fill colour and the
 * others with the page colour.
 */
public class CircleCountIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private int mCurrentItem;
    private int mFillColor = 0xffcacaca;
    private int mPageColor = 0xffe8e8e8;

    public CircleCountIndicator(Context context) {
        super(context);
    }

    public CircleCountIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        mCount = count;
        invalidate();
    }

    public void setCurrentItem(int item) {
        mCurrentItem = item;
        invalidate();
    }

    public void setFillColor(int color) {
        mFillColor = color;
        invalidate();
    }

    public void setPageColor(int color) {
        mPageColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dots are as tall as the view. Centres are three radii apart, which leaves one radius
        // of gap between dots.
        float radius = getHeight() / 2f;
        float step = radius * 3;
        // The row is centred: with width 100 and height 10, radius is 5 and step is 15, so three
        // dots give start (100 - 30) / 2 = 35 and centres at 35, 50 and 65. A count of 0 draws
        // nothing.
        float start = (getWidth() - step * (mCount - 1)) / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrentItem ? mFillColor : mPageColor);
            canvas.drawCircle(start + i * step, radius, radius, mPaint);
        }
    }
}
