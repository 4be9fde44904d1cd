/*
 * Fills a horizontal LinearLayout with one equal-width TextView per adapter page. It keeps
 * mCurrentPosition in step with the pager through its own page listener, which restyles the tabs
 * and forwards each event to the listener given to setOnPageChangeListener. The tab styles and the
 * indicator bar both read mCurrentPosition. No tabs appear until setViewPager is given a pager
 * that has an adapter, and notifyDataSetChanged must be called again after the adapter's pages
 * change.
 */
package callara.client.android.uilibrary.tabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The tabs over a ViewPager: one tab per page titled by the adapter's page titles, with a line
 * under the selected one. A tap on a tab tells the tab listener (the old and the new position,
 * equal when the selected tab is tapped again) and shows that page; page changes are passed on to
 * the page listener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnTabItemClickListener {
        void onTabItemClick(int oldPosition, int newPosition);
    }

    /**
     * The scroll view's only child, holding the tab views in page order.
     */
    private final LinearLayout mTabsLayout;
    private final Paint mIndicatorPaint = new Paint();
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private OnTabItemClickListener mOnTabItemClickListener;
    /**
     * Index of the selected page; written by the page listener and read by tap handling, tab
     * styling and onDraw.
     */
    private int mCurrentPosition;
    private int mTextColor = Color.DKGRAY;
    private int mIndicatorHeight;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Set before updateTabStyles, which reads it.
            mCurrentPosition = position;
            updateTabStyles();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        mTabsLayout = new LinearLayout(context);
        mTabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Full-size tabs layout plus setFillViewport(true) let the weighted tabs share the strip's
        // width.
        addView(mTabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorHeight = dp(2);
        mIndicatorPaint.setColor(0xffff8a3d);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the earlier pager stops it from moving this strip's selection.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        // viewPager must not be null here.
        viewPager.addOnPageChangeListener(mPageListener);
        mCurrentPosition = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Clearing first keeps repeat calls from adding duplicate tabs.
        mTabsLayout.removeAllViews();
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(dp(14), 0, dp(14), 0);
            tab.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The strip is not restyled here; setCurrentItem leads to onPageSelected,
                    // which updates mCurrentPosition.
                    int oldPosition = mCurrentPosition;
                    if (mOnTabItemClickListener != null) {
                        mOnTabItemClickListener.onTabItemClick(oldPosition, position);
                    }
                    if (mViewPager != null && oldPosition != position) {
                        mViewPager.setCurrentItem(position);
                    }
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the width.
            mTabsLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabStyles();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        mOnTabItemClickListener = listener;
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        updateTabStyles();
    }

    /** The tab view at a position, or null. */
    public View getTabView(int position) {
        // getChildAt returns null for a position outside the tabs.
        return mTabsLayout.getChildAt(position);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabsLayout.getChildAt(i);
            tab.setTextColor(mTextColor);
            tab.setSelected(i == mCurrentPosition);
            // setSelected lets state-based tab colours follow the selection; unselected tabs are
            // also dimmed to 60% opacity.
            tab.setAlpha(i == mCurrentPosition ? 1f : 0.6f);
        }
        // Redraws so the indicator moves under the newly selected tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null when there are no tabs or the position is past the last, and then no bar is drawn.
        View tab = mTabsLayout.getChildAt(mCurrentPosition);
        if (tab != null) {
            // The bar runs from the tab's left to its right edge and sits mIndicatorHeight tall at
            // the strip's bottom.
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }

    private int dp(float value) {
        // Converts dp to whole pixels by truncation, e.g. 14 dp at density 1.5 gives 21.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
