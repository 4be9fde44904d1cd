/*
 * Fills a horizontal row with one tappable item per pet, an icon over the name. Every item is
 * dimmed except those the listener reports as selected. Each item keeps its PetBean as its tag, so
 * refreshSelect can ask the listener about it later. show and dismiss toggle visibility and tell
 * the listener. The selection is redrawn on show, after a tap, for a new list and when a listener
 * is set.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.List;

/**
 * A strip of the user's pets that slides in over a map to switch pets; the chosen one stands out.
 */
public class PetListSlideView extends LinearLayout {

    public interface OnPetSlideListener {
        void onPetClick(PetBean pet);

        void onShow();

        void onDismiss();

        boolean isPetSelect(PetBean pet);
    }

    private OnPetSlideListener mListener;

    public PetListSlideView(Context context) {
        this(context, null);
    }

    public PetListSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setPetList(List<PetBean> pets) {
        removeAllViews();
        // 48 dp in pixels, e.g. 144 at density 3. Icons are that size square, and each item gets a
        // quarter of it, 36 px, as padding on every side.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        // pets must not be null; an empty list leaves the row empty.
        for (final PetBean pet : pets) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(size / 4, size / 4, size / 4, size / 4);
            item.setTag(pet);
            FrescoImageView icon = new FrescoImageView(getContext());
            icon.setLayoutParams(new LayoutParams(size, size));
            icon.setImageURI(pet.getSmallIconUri());
            item.addView(icon);
            TextView name = new TextView(getContext());
            name.setText(pet.name);
            item.addView(name);
            item.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mListener != null) {
                        mListener.onPetClick(pet);
                    }
                    // Redrawn after the listener runs, so a selection it just changed shows at
                    // once.
                    refreshSelect();
                }
            });
            addView(item);
        }
        refreshSelect();
    }

    private void refreshSelect() {
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            // With no listener set, every item is dimmed to 0.6.
            item.setAlpha(mListener != null && mListener.isPetSelect((PetBean) item.getTag()) ? 1f : 0.6f);
        }
    }

    public void setOnPetClickListener(OnPetSlideListener listener) {
        mListener = listener;
        // Reapplied because setPetList may have built the items before any listener existed.
        refreshSelect();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        refreshSelect();
        if (mListener != null) {
            mListener.onShow();
        }
    }

    public void dismiss() {
        setVisibility(GONE);
        if (mListener != null) {
            mListener.onDismiss();
        }
    }
}
