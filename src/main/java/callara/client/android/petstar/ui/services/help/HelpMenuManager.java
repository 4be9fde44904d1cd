/*
 * Drives two copies of the category and race menus, one in the list header and one pinned above
 * the list, plus their drop-downs. attach gives both copies the same click handling, which reports
 * the menu type and the copy tapped, and hides the pinned copy; the listener from
 * getScrollListener, once added to the list, shows that copy whenever the header row is off
 * screen. The show methods build a one-column popup of names under an anchor, and each first
 * closes the previous popup; picking an item closes it and calls back with the item's index.
 */
package callara.client.android.petstar.ui.services.help;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The expert help list's two menus (category and pet race). They sit in the list's header; once
 * the header scrolls away, a pinned copy above the list (the outer menu) takes their place. Each
 * menu opens a drop-down of its choices.
 */
public class HelpMenuManager {

    /**
     * CATEGORY comes from the category menu and TYPE from the race menu.
     */
    public enum TYPE {
        CATEGORY, TYPE
    }

    public interface OnMenuClickListener {
        void onClickMenu(TYPE type, View rootView);
    }

    private final View mHeadMenuLayout;
    /**
     * The pinned copy; hidden by attach, then shown or hidden by the scroll listener.
     */
    private final View mOuterMenuLayout;
    private OnMenuClickListener mOnMenuClickListener;
    /**
     * The open drop-down, or null; dismiss clears it.
     */
    private PopupWindow mPopupWindow;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // the header (position 0) out of sight: the pinned menu shows
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            // Only a position above 0 shows it; 0, and RecyclerView.NO_POSITION (-1) for an empty
            // list, hide it.
            mOuterMenuLayout.setVisibility(first > 0 ? View.VISIBLE : View.GONE);
        }
    };

    public HelpMenuManager(View headMenuLayout, View outerMenuLayout) {
        mHeadMenuLayout = headMenuLayout;
        mOuterMenuLayout = outerMenuLayout;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        mOnMenuClickListener = listener;
    }

    /** Wires both copies of the menus. */
    public void attach() {
        // Both copies get identical handlers; each passes its own layout so the caller can anchor
        // the drop-down to the copy that was tapped.
        for (final View layout : new View[]{mHeadMenuLayout, mOuterMenuLayout}) {
            layout.findViewById(R.id.category_menu).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mOnMenuClickListener != null) {
                        mOnMenuClickListener.onClickMenu(TYPE.CATEGORY, layout);
                    }
                }
            });
            layout.findViewById(R.id.race_menu).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mOnMenuClickListener != null) {
                        mOnMenuClickListener.onClickMenu(TYPE.TYPE, layout);
                    }
                }
            });
        }
        // The pinned copy starts hidden until a scroll moves the header away.
        mOuterMenuLayout.setVisibility(View.GONE);
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return mScrollListener;
    }

    /**
     * Sets both copies so the header and pinned menus show the same category.
     */
    public void updateClassifyViewText(String name) {
        ((TextView) mHeadMenuLayout.findViewById(R.id.category_menu)).setText(name);
        ((TextView) mOuterMenuLayout.findViewById(R.id.category_menu)).setText(name);
    }

    private void updateRaceViewText(String name) {
        ((TextView) mHeadMenuLayout.findViewById(R.id.race_menu)).setText(name);
        ((TextView) mOuterMenuLayout.findViewById(R.id.race_menu)).setText(name);
    }

    /** The categories' drop-down; the callback gets the index of the one picked. */
    public void showcategoryPopWindow(View anchor, DroppyClickCallbackInterface callback, List<HelpCategoryBean> categories,
                                      HelpCategoryBean current) {
        List<String> names = new ArrayList<>();
        // Stays -1 when current is null or no category has its type, so no row is highlighted;
        // e.g. types 1, 3, 5 with a current type of 3 give index 1.
        int selected = -1;
        for (int i = 0; i < categories.size(); i++) {
            names.add(categories.get(i).name);
            if (current != null && categories.get(i).type == current.type) {
                selected = i;
            }
        }
        show(anchor, names, selected, callback, false);
    }

    /** The pet races' drop-down; the callback gets the index of the one picked. */
    public void showTypePopWindow(View anchor, DroppyClickCallbackInterface callback, List<PetRaceBean> races, long raceId) {
        List<String> names = new ArrayList<>();
        int selected = -1;
        for (int i = 0; i < races.size(); i++) {
            names.add(races.get(i).name);
            // Matched by id; if several races share the id, the last one's index is kept.
            if (races.get(i).id == raceId) {
                selected = i;
            }
        }
        show(anchor, names, selected, callback, true);
    }

    private void show(View anchor, final List<String> names, int selected, final DroppyClickCallbackInterface callback,
                      final boolean isRace) {
        // Closing any open drop-down first keeps a single popup on screen.
        dismiss();
        LinearLayout list = new LinearLayout(anchor.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int padding = ScreenUtils.dp2px(anchor.getContext(), 12);
        for (int i = 0; i < names.size(); i++) {
            final int index = i;
            TextView item = new TextView(anchor.getContext());
            item.setText(names.get(i));
            item.setPadding(padding, padding, padding, padding);
            item.setGravity(Gravity.CENTER_VERTICAL);
            // The selected row uses the services_menu_selected colour; every other row is dark
            // grey.
            item.setTextColor(i == selected ? anchor.getResources().getColor(R.color.services_menu_selected) : Color.DKGRAY);
            item.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The popup closes before the callback, and only the race drop-down relabels
                    // its menu here; the category menu's text changes only through
                    // updateClassifyViewText.
                    dismiss();
                    if (isRace) {
                        updateRaceViewText(names.get(index));
                    }
                    callback.call(v, index);
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Full width under the anchor, as tall as its rows, with the focusable flag set.
        mPopupWindow = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(anchor);
    }

    /**
     * Returns true only if a drop-down was showing and got closed; the field is set to null either
     * way.
     */
    private boolean dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            return true;
        }
        mPopupWindow = null;
        return false;
    }

    /** Closes an open drop-down and hides the pinned menu. */
    public void hideOuterMenu() {
        dismiss();
        mOuterMenuLayout.setVisibility(View.GONE);
    }

    /** @return true when no drop-down was open to close, so the screen handles the back press */
    public boolean onBackPressed() {
        return !dismiss();
    }
}
