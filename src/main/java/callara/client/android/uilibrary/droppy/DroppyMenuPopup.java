/*
 * Builds a popup drop-down menu from a Builder's ordered list of entries and separators. The
 * constructor turns each entry into a padded TextView and each separator into a one-pixel line
 * inside a vertical LinearLayout, then sets up the popup window. show sizes the window and opens
 * it below the anchor. Unless told otherwise, the constructor also takes over the anchor's click
 * listener so that a tap opens the menu.
 */
package callara.client.android.uilibrary.droppy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu under an anchor view: entries and separators in a column; a tap on an entry
 * tells the callback the entry's index among the entries (separators don't count) and closes
 * the menu.
 */
public class DroppyMenuPopup {

    /**
     * Told when the popup window closes by any route: a picked entry, a tap outside, or the back
     * key.
     */
    public interface DismissListener {
        void onDismiss();
    }

    private final View mAnchor;
    private final LinearLayout mMenuView;
    private final PopupWindow mPopupWindow;
    private DismissListener mDismissListener;

    private DroppyMenuPopup(Builder builder) {
        mAnchor = builder.mAnchor;
        Context context = builder.mContext;
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        // Counts menu items only, so for item, separator, item the ids are 0 and 1.
        int index = 0;
        for (Object entry : builder.mEntries) {
            if (entry instanceof DroppyMenuItem) {
                final DroppyMenuItem item = (DroppyMenuItem) entry;
                final int id = index++;
                TextView view = new TextView(context);
                view.setText(item.title);
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so one bad colour makes the whole build fail.
                view.setTextColor(Color.parseColor(item.textColor));
                // setTextSize(float) reads the value as sp.
                view.setTextSize(item.textSize);
                // 16 dp on the sides and 12 dp at top and bottom, turned into pixels by the screen
                // density.
                view.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
                final DroppyClickCallbackInterface callback = builder.mCallback;
                view.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        if (callback != null) {
                            callback.call(v, id);
                        }
                        // The menu closes after every pick, even when no callback was set.
                        dismiss();
                    }
                });
                mMenuView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // Any entry that is not a DroppyMenuItem was added by addSeparator as a four-int
                // margin array, in left, top, right, bottom order.
                int[] margins = (int[]) entry;
                View line = new View(context);
                line.setBackgroundColor(0xffe7e7e7);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                lp.setMargins(margins[0], margins[1], margins[2], margins[3]);
                mMenuView.addView(line, lp);
            }
        }
        mPopupWindow = new PopupWindow(context);
        // A non-null background, together with outside touches and focus, lets a tap outside or
        // the back key close the window.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The listener is read when the window closes, so one set after build still
                // applies.
                if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
            }
        });
        if (builder.mTriggerOnAnchorClick) {
            // Replaces any click listener the anchor already had; the menu then opens with no
            // padding and no offset.
            mAnchor.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    show(0, 0, 0, 0, 0, 0);
                }
            });
        }
    }

    /**
     * Lets a caller give the menu view layout params; their width then becomes the window's width
     * in show.
     */
    public View getMenuView() {
        return mMenuView;
    }

    public void setDismissListener(DismissListener listener) {
        mDismissListener = listener;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /** Shows the menu under the anchor: the menu's padding, then the offset from the anchor's foot. */
    public void show(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int xOffset, int yOffset) {
        mMenuView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Falls back to a wrap-content width while the menu view has no layout params.
        ViewGroup.LayoutParams lp = mMenuView.getLayoutParams();
        mPopupWindow.setWidth(lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(mMenuView);
        mPopupWindow.showAsDropDown(mAnchor, xOffset, yOffset);
    }

    public static class Builder {

        private final Context mContext;
        private final View mAnchor;
        /**
         * Holds DroppyMenuItem objects and int[] separator margins in the order added, and the
         * menu keeps that order.
         */
        private final List<Object> mEntries = new ArrayList<>();
        private DroppyClickCallbackInterface mCallback;
        /**
         * On by default, so build wires up the anchor unless triggerOnAnchorClick(false) was
         * called first.
         */
        private boolean mTriggerOnAnchorClick = true;

        public Builder(Context context, View anchor) {
            mContext = context;
            mAnchor = anchor;
        }

        /** Whether a tap on the anchor opens the menu by itself. */
        public Builder triggerOnAnchorClick(boolean trigger) {
            mTriggerOnAnchorClick = trigger;
            return this;
        }

        public Builder addMenuItem(DroppyMenuItem item) {
            mEntries.add(item);
            return this;
        }

        /** A thin line between entries, with its margins. */
        public Builder addSeparator(int left, int top, int right, int bottom) {
            mEntries.add(new int[]{left, top, right, bottom});
            return this;
        }

        public Builder setOnClick(DroppyClickCallbackInterface callback) {
            mCallback = callback;
            return this;
        }

        public DroppyMenuPopup build() {
            return new DroppyMenuPopup(this);
        }
    }
}
