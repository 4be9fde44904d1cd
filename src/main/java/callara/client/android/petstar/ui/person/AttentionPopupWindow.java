/*
 * Builds in code a full-width popup with two centred text rows stacked vertically, one for special
 * care and one for unfollowing. A tap on either row first dismisses the popup, then tells the
 * listener set through setOnAttentionClickListener, if there is one. Each call to show decides
 * whether the unfollow row is visible.
 */
package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The choice shown over a followed user's space: put the user under special care, or unfollow.
 */
public class AttentionPopupWindow extends PopupWindow {

    public interface onAttentionClickListener {
        void onSpecialAttentionClick();

        void onCancelAttentionClick();
    }

    private onAttentionClickListener mListener;
    /**
     * Kept as a field so show can hide or show it.
     */
    private final TextView mCancelView;

    public AttentionPopupWindow(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Opaque white background.
        layout.setBackgroundColor(0xFFFFFFFF);
        TextView special = item(activity, R.string.special_care);
        special.setId(R.id.popup_special_attention);
        special.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Dismissing first closes the popup even when no listener is set.
                dismiss();
                if (mListener != null) {
                    mListener.onSpecialAttentionClick();
                }
            }
        });
        mCancelView = item(activity, R.string.users_unfollow);
        mCancelView.setId(R.id.popup_cancel_attention);
        mCancelView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancelAttentionClick();
                }
            }
        });
        layout.addView(special);
        layout.addView(mCancelView);
        setContentView(layout);
        // Full window width, as tall as the visible rows.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.Popup_Windowanimation);
    }

    private static TextView item(Activity activity, int text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // 32 px above and below, since setPadding takes pixels.
        view.setPadding(0, 32, 0, 32);
        return view;
    }

    public void setOnAttentionClickListener(onAttentionClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows the choice above the anchor (the bottom bar).
     *
     * @param withCancel whether unfollowing is offered too (false right after a new follow)
     */
    public void show(View anchor, boolean withCancel) {
        mCancelView.setVisibility(withCancel ? View.VISIBLE : View.GONE);
        // With Gravity.BOTTOM the y offset counts up from the bottom, so the popup sits just above
        // an anchor of that height at the bottom, e.g. 120 px up for a 120 px bar.
        showAtLocation(anchor, Gravity.BOTTOM, 0, anchor.getHeight());
    }
}
