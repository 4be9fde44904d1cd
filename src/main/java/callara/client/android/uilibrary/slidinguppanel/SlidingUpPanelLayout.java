/*
 * Lays out child 0 at the top, shortened by the panel height, and every later child at a top
 * worked out from the panel state and mSlideOffset, so each requestLayout moves the panel.
 * onInterceptTouchEvent records the down point and decides when a vertical move past the touch
 * slop becomes a drag. It leaves the move to the scrollable view when that view should scroll
 * instead. onTouchEvent turns finger distance into a new offset, and on release settle() picks a
 * resting state that setPanelState applies and reports. The mDown fields and mDragging carry one
 * gesture from the first of these methods to the second.
 */
package callara.client.android.uilibrary.slidinguppanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import dravidor.client.android.R;

/**
 * A layout of two children: the main content, and a panel that slides up over it from the
 * bottom. Collapsed, the panel shows its top slidingPanelHeight; anchored, slidingAnchorPoint of
 * the rest of the height as well; expanded, all of it; hidden, nothing. While the layout is
 * enabled a vertical drag on the panel moves it and, let go, it settles in the nearest of
 * collapsed, anchored and expanded; setEnabled(false) stops dragging (setPanelState still moves
 * it). Expanded, a drag inside the scrollable view scrolls it until it is back at its top. The
 * listener hears each move and each state the panel settles in.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        /**
         * DRAGGING is set only while a finger moves the panel; setPanelState refuses it as a
         * target.
         */
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    /**
     * Pixels of the panel shown when collapsed; 0 when the attribute is absent.
     */
    private final int mPanelHeight;
    /**
     * Fraction of the slide range shown when anchored; 0.5 when the attribute is absent.
     */
    private final float mAnchorPoint;
    private final int mTouchSlop;

    private PanelState mPanelState = PanelState.COLLAPSED;
    /** 0 collapsed, mAnchorPoint anchored, 1 expanded. */
    private float mSlideOffset;
    private PanelSlideListener mPanelSlideListener;
    private View mScrollableView;

    private float mDownY;
    private float mDownOffset;
    private boolean mDownInPanel;
    private boolean mDragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
        mPanelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_slidingPanelHeight, 0);
        mAnchorPoint = a.getFloat(R.styleable.SlidingUpPanelLayout_slidingAnchorPoint, 0.5f);
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    /** The view in the panel that scrolls (a list); dragging down starts once it is at its top. */
    public void setScrollableView(View scrollableView) {
        mScrollableView = scrollableView;
    }

    public PanelState getPanelState() {
        return mPanelState;
    }

    public void setPanelState(PanelState state) {
        // Asking for the current state does nothing and calls no listener; after a drag the state
        // is DRAGGING, so settle() always gets through.
        if (state == null || state == PanelState.DRAGGING || state == mPanelState) {
            return;
        }
        mPanelState = state;
        if (state == PanelState.EXPANDED) {
            mSlideOffset = 1f;
        } else if (state == PanelState.ANCHORED) {
            mSlideOffset = mAnchorPoint;
        } else {
            // COLLAPSED and HIDDEN share offset 0; getPanelTop moves a hidden panel fully below
            // the bottom.
            mSlideOffset = 0f;
        }
        // The panel jumps to its new top on the next layout pass, with no animation.
        requestLayout();
        View panel = getPanel();
        if (mPanelSlideListener != null && panel != null) {
            mPanelSlideListener.onPanelSlide(panel, mSlideOffset);
            switch (state) {
                case EXPANDED:
                    mPanelSlideListener.onPanelExpanded(panel);
                    break;
                case ANCHORED:
                    mPanelSlideListener.onPanelAnchored(panel);
                    break;
                case HIDDEN:
                    mPanelSlideListener.onPanelHidden(panel);
                    break;
                default:
                    mPanelSlideListener.onPanelCollapsed(panel);
                    break;
            }
        }
    }

    private View getPanel() {
        // The second child is the panel; with fewer than two children no touch is intercepted and
        // no listener is called.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getSlideRange() {
        // Inner height minus the panel height, at least 1 so the division in onTouchEvent never
        // divides by zero; e.g. 1000 px with no padding and a 100 px panel gives 900.
        return Math.max(1, getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - mPanelHeight);
    }

    /** The top of the panel in this layout for the current state and offset. */
    private int getPanelTop() {
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (mPanelState == PanelState.HIDDEN) {
            return bottom;
        }
        // e.g. bottom 1000, panel 100, offset 0.5 and range 900 give 1000 - 100 - 450 = 450; the
        // cast drops any fraction.
        return bottom - mPanelHeight - (int) (mSlideOffset * getSlideRange());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content is shortened by the panel height so a collapsed panel does not cover it;
            // the panel gets the full inner height so expanded it fills the layout.
            int h = i == 0 ? childHeight - mPanelHeight : childHeight;
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = i == 0 ? getPaddingTop() : getPanelTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || getPanel() == null) {
            mDragging = false;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownOffset = mSlideOffset;
                // A hidden panel is off-screen, so a down then never counts as inside it.
                mDownInPanel = mPanelState != PanelState.HIDDEN && mDownY >= getPanelTop();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (mDownInPanel && !mDragging && Math.abs(dy) > mTouchSlop) {
                    // Expanded with a scrollable view, an upward move, or any move while the view
                    // is not at its top, belongs to the view; only a downward move at its top
                    // drags. In the other states every move past the slop drags.
                    boolean listScrolls = mPanelState == PanelState.EXPANDED && mScrollableView != null
                            && (dy < 0 || mScrollableView.canScrollVertically(-1));
                    mDragging = !listScrolls;
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the children and sends it to
        // onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !mDownInPanel) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down keeps the later events of the gesture coming here when no
                // child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mPanelState = PanelState.DRAGGING;
                    // Measured from the down point, a downward finger lowers the offset: from 0.5,
                    // dy 180 over range 900 gives 0.3; the result is clamped to 0..1.
                    mSlideOffset = Math.max(0f, Math.min(1f, mDownOffset - dy / getSlideRange()));
                    requestLayout();
                    if (mPanelSlideListener != null) {
                        mPanelSlideListener.onPanelSlide(getPanel(), mSlideOffset);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // A release without a drag, such as a tap, leaves the state unchanged.
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    /** After a drag, the nearest of collapsed, anchored and expanded. */
    private void settle() {
        PanelState target;
        // The thresholds are midpoints: with anchor 0.5, under 0.25 collapses, under 0.75 anchors,
        // and anything higher expands.
        if (mSlideOffset < mAnchorPoint / 2) {
            target = PanelState.COLLAPSED;
        } else if (mSlideOffset < (mAnchorPoint + 1f) / 2) {
            target = PanelState.ANCHORED;
        } else {
            target = PanelState.EXPANDED;
        }
        setPanelState(target);
    }
}
