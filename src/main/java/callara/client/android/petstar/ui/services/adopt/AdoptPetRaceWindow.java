/*
 * Builds a popup of pet races on each show, with the all-races entry from
 * PetRaceBean.createAllBean first and five fixed races after it. The current race is coloured by
 * id. A tap dismisses the window, then hands the window and the tapped PetRaceBean to the listener
 * set through setmOnClickPetRaceItemListener.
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

import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * A drop-down of the pet races the adoption and mate lists filter by: all (0), dog (1), cat (2),
 * rabbit (3), hamster (4), tortoise (7).
 */
public class AdoptPetRaceWindow {

    /**
     * Gets the window as well, so a caller holding several windows can tell which one fired.
     */
    public interface OnClickPetRaceItemListener {
        void onClick(AdoptPetRaceWindow adoptPetRaceWindow, PetRaceBean petRaceBean);
    }

    private final Activity mActivity;
    /**
     * Null is allowed. Taps then only close the popup.
     */
    private OnClickPetRaceItemListener mOnClickPetRaceItemListener;

    public AdoptPetRaceWindow(Activity activity) {
        mActivity = activity;
    }

    public void setmOnClickPetRaceItemListener(OnClickPetRaceItemListener listener) {
        mOnClickPetRaceItemListener = listener;
    }

    public void showPopupWindow(View anchor, PetRaceBean choice) {
        // The race beans are rebuilt on every call, so callers must match a returned race by id,
        // not by reference. Ids 5 and 6 are not offered.
        PetRaceBean[] races = {
                PetRaceBean.createAllBean(),
                new PetRaceBean(1, PetStringUtil.getString(R.string.pet_category_dog), null),
                new PetRaceBean(2, PetStringUtil.getString(R.string.pet_category_cat), null),
                new PetRaceBean(3, PetStringUtil.getString(R.string.race_rabbit), null),
                new PetRaceBean(4, PetStringUtil.getString(R.string.race_mouse), null),
                new PetRaceBean(7, PetStringUtil.getString(R.string.race_tortoise), null)};
        LinearLayout list = new LinearLayout(mActivity);
        list.setOrientation(LinearLayout.VERTICAL);
        // Focusable, so back closes the popup.
        final PopupWindow window = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int padding = ScreenUtils.dp2px(mActivity, 12);
        for (final PetRaceBean race : races) {
            TextView item = new TextView(mActivity);
            item.setText(race.name);
            item.setPadding(padding, padding, padding, padding);
            // A null choice marks no row. A choice whose id is 2 colours the cat row, whichever
            // bean object carries that id.
            boolean chosen = choice != null && choice.id == race.id;
            item.setTextColor(chosen ? mActivity.getResources().getColor(R.color.services_menu_selected) : Color.DKGRAY);
            item.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Dismissing before the callback lets the listener reload or reopen filters
                    // with this popup already closed.
                    window.dismiss();
                    if (mOnClickPetRaceItemListener != null) {
                        mOnClickPetRaceItemListener.onClick(AdoptPetRaceWindow.this, race);
                    }
                }
            });
            list.addView(item);
        }
        // The background drawable lets setOutsideTouchable dismiss the popup on older Android
        // versions.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }
}
