/*
 * Builds a fixed top bar entirely in code: init adds a left button, a right button, a smaller
 * second button anchored just left of the right one, and a centred group holding the title text
 * and an image. The side buttons start GONE and appear only through showText or showDrawable,
 * which clear the other kind of content so a button never shows text and an icon together. The
 * public setters forward to these children. setDoubleClickTitleScrollToHeadTop puts a tap timer on
 * the bar itself. setFullScreen shifts the top padding by the status bar height, measured from the
 * padding recorded in init.
 */
package callara.client.android.uilibrary.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dravidor.client.android.R;

/**
 * The bar at the top of a screen: a left button (often "back"), a centred title with an optional
 * image beside it, and a right button. Buttons show either a text or a drawable and stay hidden
 * until one is set.
 */
public class TitleBar extends RelativeLayout {

    /** Two taps on the bar closer than this scroll the list to its top. */
    private static final long DOUBLE_CLICK_INTERVAL = 300;

    /** Gives the list that a double tap on the bar scrolls back to the top. */
    public interface RecyclerViewGetter {
        /**
         * May return null; the double tap then does nothing.
         */
        RecyclerView getRecyclerView();
    }

    private TextView mLeftView;
    private TextView mRightView;
    private TextView mRightView2;
    private TextView mTitleView;
    private ImageView mTitleRightImageView;
    /**
     * Top padding as set from XML, captured once in init, so setFullScreen always adds to this
     * base: calling setFullScreen(true) twice still adds only one status bar height.
     */
    private int mBasePaddingTop;

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mBasePaddingTop = getPaddingTop();
        // A background given in the layout XML is kept; the default colour is applied only when
        // there is none.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.uilibrary_title_bar_background));
        }
        // dp(48) on a screen of density 2.0 is 96 px.
        setMinimumHeight(dp(48));
        int textColor = ContextCompat.getColor(context, R.color.uilibrary_title_bar_text);
        int sidePadding = dp(12);

        mLeftView = new TextView(context);
        mLeftView.setGravity(Gravity.CENTER);
        mLeftView.setPadding(sidePadding, 0, sidePadding, 0);
        mLeftView.setTextColor(textColor);
        mLeftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLeftView.setVisibility(GONE);
        // The fixed 48 dp height makes the button's tap area as tall as the bar's minimum height
        // rather than as tall as its text.
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(mLeftView, leftParams);

        mRightView = new TextView(context);
        mRightView.setGravity(Gravity.CENTER);
        mRightView.setPadding(sidePadding, 0, sidePadding, 0);
        mRightView.setTextColor(textColor);
        mRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRightView.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(mRightView, rightParams);

        mRightView2 = new TextView(context);
        mRightView2.setGravity(Gravity.CENTER);
        mRightView2.setPadding(dp(6), dp(2), dp(6), dp(2));
        mRightView2.setTextColor(textColor);
        mRightView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mRightView2.setVisibility(GONE);
        // The right button needs an id so the LEFT_OF rule below can refer to it. It must be set
        // before that rule reads getId(), which would otherwise return NO_ID.
        mRightView.setId(ViewCompat.generateViewId());
        LayoutParams right2Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right2Params.addRule(LEFT_OF, mRightView.getId());
        right2Params.addRule(CENTER_VERTICAL);
        right2Params.rightMargin = dp(4);
        addView(mRightView2, right2Params);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(textColor);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setSingleLine(true);
        // A single line capped at 220 dp keeps a long title from widening the centred group
        // without limit.
        mTitleView.setMaxWidth(dp(220));
        titleLayout.addView(mTitleView);
        mTitleRightImageView = new ImageView(context);
        mTitleRightImageView.setVisibility(GONE);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageParams.leftMargin = dp(4);
        titleLayout.addView(mTitleRightImageView, imageParams);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_HORIZONTAL);
        titleParams.addRule(CENTER_VERTICAL);
        addView(titleLayout, titleParams);
    }

    /**
     * applyDimension multiplies by the screen density and the cast truncates: 12 dp at density 1.5
     * is 18 px, and 4 dp at density 2.625 is 10.5, giving 10 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Clears any icon first, so a button switched from an icon to text shows only the text;
     * VISIBLE undoes the GONE from init or from a setXIsGone call.
     */
    private static void showText(TextView view, String text) {
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        view.setText(text);
        view.setVisibility(VISIBLE);
    }

    /**
     * Empties the text so only the icon shows; the icon sits in the start (left) slot at its
     * intrinsic size.
     */
    private static void showDrawable(TextView view, Drawable drawable) {
        view.setText("");
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        view.setVisibility(VISIBLE);
    }

    // ---- title

    public TextView getTitleView() {
        return mTitleView;
    }

    /**
     * Also shows the title again after setTitleViewIsGone.
     */
    public void setTitleView(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(VISIBLE);
    }

    /**
     * The image is hidden with the title; setTitleRightImageView makes it visible again.
     */
    public void setTitleViewIsGone() {
        mTitleView.setVisibility(GONE);
        mTitleRightImageView.setVisibility(GONE);
    }

    /**
     * The listener goes on the title's LinearLayout parent, so taps on the title image are caught
     * as well as taps on the text.
     */
    public void setTitleViewOnClickListener(OnClickListener listener) {
        ((View) mTitleView.getParent()).setOnClickListener(listener);
    }

    public ImageView getTitleRightImageView() {
        return mTitleRightImageView;
    }

    public void setTitleRightImageView(int drawableRes) {
        mTitleRightImageView.setImageResource(drawableRes);
        mTitleRightImageView.setVisibility(VISIBLE);
    }

    // ---- left button

    public TextView getLeftView() {
        return mLeftView;
    }

    public void setLeftView(String text) {
        showText(mLeftView, text);
    }

    /**
     * The resource is resolved with this view's context, so themed drawables follow that context's
     * theme.
     */
    public void setLeftView(int drawableRes) {
        showDrawable(mLeftView, ContextCompat.getDrawable(getContext(), drawableRes));
    }

    public void setLeftView(Drawable drawable) {
        showDrawable(mLeftView, drawable);
    }

    /** Makes the left button the "back" button; the screen sets what it does. */
    public void setLeftViewIsBack() {
        // Sets only the label text from resources; the caller still has to attach the click action
        // with setLeftViewOnClickListener.
        showText(mLeftView, getResources().getString(R.string.uilibrary_title_back));
    }

    public void setLeftViewIsGone() {
        mLeftView.setVisibility(GONE);
    }

    public void setLeftViewOnClickListener(OnClickListener listener) {
        mLeftView.setOnClickListener(listener);
    }

    public void setLeftViewTextColor(int color) {
        mLeftView.setTextColor(color);
    }

    // ---- right button

    public TextView getRightView() {
        return mRightView;
    }

    public void setRightView(String text) {
        showText(mRightView, text);
    }

    public void setRightView(int drawableRes) {
        showDrawable(mRightView, ContextCompat.getDrawable(getContext(), drawableRes));
    }

    public void setRightView(Drawable drawable) {
        showDrawable(mRightView, drawable);
    }

    public void setRightViewIsGone() {
        mRightView.setVisibility(GONE);
    }

    /**
     * Shows whatever content was last set; if none was ever set, the button is an empty, padded,
     * tappable area.
     */
    public void setRightViewIsVisible() {
        mRightView.setVisibility(VISIBLE);
    }

    public void setRightViewOnClickListener(OnClickListener listener) {
        mRightView.setOnClickListener(listener);
    }

    public void setRightViewTextColor(int color) {
        mRightView.setTextColor(color);
    }

    // ---- second right button, left of the right one

    public void setRightView2(String text) {
        showText(mRightView2, text);
    }

    public void setRightView2(int drawableRes) {
        showDrawable(mRightView2, ContextCompat.getDrawable(getContext(), drawableRes));
    }

    /**
     * As with the right button, this shows the last content set, or an empty button if none was
     * set.
     */
    public void setRightView2IsVisible() {
        mRightView2.setVisibility(VISIBLE);
    }

    public void setRightView2OnClickListener(OnClickListener listener) {
        mRightView2.setOnClickListener(listener);
    }

    public void setRightView2TextSize(int sp) {
        mRightView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setRightView2TextColor(int color) {
        mRightView2.setTextColor(color);
    }

    public void setRightView2Background(int drawableRes) {
        mRightView2.setBackgroundResource(drawableRes);
    }

    // ---- bar

    /** A double tap on the bar scrolls the getter's list back to its first row. */
    public void setDoubleClickTitleScrollToHeadTop(final RecyclerViewGetter getter) {
        // The listener goes on the bar itself, so taps on a child button that has its own listener
        // go to that button instead. The subclassed OnClickListener drops taps while the activity
        // is finishing.
        setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            // 0 means no first tap is waiting.
            private long mLastClickTime;

            @Override
            public void onSafeClick(View v) {
                // elapsedRealtime is monotonic, so a change to the wall clock cannot fake or break
                // a double tap.
                long now = SystemClock.elapsedRealtime();
                // Taps at 1000 and 1200 ms give 200 < 300, so the list scrolls and the time resets
                // to 0; a third tap at 1350 then starts a new pair. Taps at 1000 and 1400 ms give
                // 400, so the second tap only becomes the new first tap.
                if (mLastClickTime != 0 && now - mLastClickTime < DOUBLE_CLICK_INTERVAL) {
                    mLastClickTime = 0;
                    // The getter is asked at tap time, so it can return whichever list is current.
                    RecyclerView recyclerView = getter != null ? getter.getRecyclerView() : null;
                    if (recyclerView != null) {
                        // Jumps straight to the first row, without a smooth scroll.
                        recyclerView.scrollToPosition(0);
                    }
                } else {
                    mLastClickTime = now;
                }
            }
        });
    }

    /**
     * For screens drawn under a see-through status bar: the bar's content moves down by the status
     * bar height.
     */
    public void setFullScreen(boolean fullScreen) {
        int statusBarHeight = 0;
        if (fullScreen) {
            // Looks up the platform's status bar dimension by name. If it is not found, resId is 0
            // and the height stays 0.
            int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resId);
            }
        }
        // Left, right and bottom padding are kept, and setFullScreen(false) restores the base top
        // padding.
        setPadding(getPaddingLeft(), mBasePaddingTop + statusBarHeight, getPaddingRight(), getPaddingBottom());
    }
}
