/*
 * setViewPager registers this view as a page change listener and reads the current page.
 * onPageSelected moves the filled dot and redraws. All three callbacks are passed on to the one
 * optional listener. The number of dots is set separately with setCount.
 */
package callara.client.android.uilibrary.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, the current page's filled; passes the pager's page changes on.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager.OnPageChangeListener mListener;
    private int mCount;
    private int mCurrent;

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
        // Reading the current item here makes the right dot filled before any page change arrives.
        mCurrent = viewPager.getCurrentItem();
        invalidate();
    }

    public void setCount(int count) {
        mCount = count;
        invalidate();
    }

    /**
     * Holds a single listener; a new call replaces the previous one.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dots are half the view's height across, and centres are four radii apart.
        float radius = getHeight() / 4f;
        // Width 200 and height 20 give radius 5; three dots give start 100 - 20 = 80 and centres
        // at 80, 100 and 120, symmetric about the middle.
        float start = getWidth() / 2f - (mCount - 1) * radius * 2;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrent ? 0xFFFF8A3D : 0xFFCCCCCC);
            canvas.drawCircle(start + i * radius * 4, getHeight() / 2f, radius, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a completed page selection moves the filled dot; scroll offsets do not.
        mCurrent = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
