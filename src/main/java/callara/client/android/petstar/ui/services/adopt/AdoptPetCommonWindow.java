/*
 * Builds a popup list of filter choices on demand and reports the choice tapped. The caller
 * supplies the choices, usually made by Category's factory methods, along with the current choice.
 * Each call to showPopupWindow creates a fresh PopupWindow with one TextView per choice and
 * colours the current one. A tap dismisses the window, then passes the window and the tapped
 * Category to the listener set through setmOnClickItemListener.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.List;

/**
 * A drop-down of one filter of the adoption and mate lists: the sort order (typeId 1) or the sex
 * (typeId 2).
 */
public class AdoptPetCommonWindow {

    /**
     * Runs after the popup is dismissed. The window argument lets one listener tell several
     * windows apart.
     */
    public interface OnClickItemListener {
        void onClick(AdoptPetCommonWindow adoptPetCommonWindow, Category category);
    }

    /** One choice: sort 1 newest, 2 nearest; sex 0 any, 1 male, 2 female. */
    public static class Category {
        /**
         * An id identifies a choice only within its typeId. Sort-by-newest and male both have id
         * 1, so compare choices only within one group.
         */
        public long id;
        public int typeId;
        public String name;
        /**
         * Set from the factory argument. showPopupWindow marks the current row by id and does not
         * read this flag.
         */
        public boolean isChecked;

        public Category(long id, int typeId, String name, boolean isChecked) {
            this.id = id;
            this.typeId = typeId;
            this.name = name;
            this.isChecked = isChecked;
        }

        /**
         * Each factory call builds a new instance, so callers should compare categories by id, not
         * by reference.
         */
        public static Category createSortByTime(boolean isChecked) {
            return new Category(1, 1, PetStringUtil.getString(R.string.sort_by_time), isChecked);
        }

        public static Category createSortByLocation(boolean isChecked) {
            return new Category(2, 1, PetStringUtil.getString(R.string.sort_by_location), isChecked);
        }

        public static Category createGenderOther(boolean isChecked) {
            return new Category(0, 2, PetStringUtil.getString(R.string.gender_any), isChecked);
        }

        public static Category createGenderMale(boolean isChecked) {
            return new Category(1, 2, PetStringUtil.getString(R.string.gender_male), isChecked);
        }

        public static Category createGenderFemale(boolean isChecked) {
            return new Category(2, 2, PetStringUtil.getString(R.string.gender_female), isChecked);
        }
    }

    private final Activity mActivity;
    /**
     * May stay null. Taps then only dismiss the window.
     */
    private OnClickItemListener mOnClickItemListener;

    public AdoptPetCommonWindow(Activity activity) {
        mActivity = activity;
    }

    public void setmOnClickItemListener(OnClickItemListener listener) {
        mOnClickItemListener = listener;
    }

    /** Shows the choices under the anchor, the chosen one (by id) marked. */
    public void showPopupWindow(View anchor, List<Category> categories, Category choice) {
        // The rows are rebuilt on every show, so a changed list or choice appears the next time
        // the popup opens.
        LinearLayout list = new LinearLayout(mActivity);
        list.setOrientation(LinearLayout.VERTICAL);
        // The last argument makes the window focusable, so it takes key input such as back, which
        // closes it.
        final PopupWindow window = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 12dp converted to pixels for the screen density.
        int padding = ScreenUtils.dp2px(mActivity, 12);
        for (final Category category : categories) {
            TextView item = new TextView(mActivity);
            item.setText(category.name);
            item.setPadding(padding, padding, padding, padding);
            // Matched by id only, so the choice must come from the same typeId group as the list.
            // A null choice marks no row.
            boolean chosen = choice != null && choice.id == category.id;
            item.setTextColor(chosen ? mActivity.getResources().getColor(R.color.services_menu_selected) : Color.DKGRAY);
            item.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The window is gone before the listener runs, so the listener may open
                    // another popup without stacking them.
                    window.dismiss();
                    if (mOnClickItemListener != null) {
                        mOnClickItemListener.onClick(AdoptPetCommonWindow.this, category);
                    }
                }
            });
            list.addView(item);
        }
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android versions, so this pairs with setOutsideTouchable.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }
}
