/*
 * Fetches shop categories for the last known location through CityServiceController and draws them
 * as a row of tappable labels. It swaps in a ShopListMapFragment for the selected category. Both
 * the cached and the fresh result go through showCategories, which rebuilds the row and selects
 * the first category only while none is chosen yet. showCategory keeps mCategoryId as the single
 * record of the selection, so later rebuilds keep it and repeat taps on the current label do
 * nothing.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CityCategoryBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ScreenUtils;

/**
 * City shops: a row of shop categories over the map of the chosen category's shops
 * (ShopListMapFragment), the first category at the start.
 */
public class ShopMainActivity extends PetstarActivity {

    private LinearLayout mCategoryLayout;
    /**
     * -1 marks that no category has been chosen yet. The check in showCategories treats any
     * negative value as unset.
     */
    private long mCategoryId = -1;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShopMainActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_main);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.title_shop_main));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mCategoryLayout = (LinearLayout) findViewById(R.id.category_layout);
        ClientLocation location = ClientLocationStore.getInstance().getLastClientLocation();
        // With no stored location, the city id and both coordinates are sent as 0.
        registController(CityServiceController.getInstance().getCategoryList(getLoginAccount(), true,
                location == null ? 0 : location.getCityId(), location == null ? 0 : location.getLongLat(),
                location == null ? 0 : location.getLongLng(), new Listener<CityCategoryListBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, CityCategoryListBean result) {
                        // The cached list draws the row before the network answers; the fresh list
                        // then rebuilds it.
                        showCategories(result);
                    }

                    @Override
                    public void onNext(Controller controller, CityCategoryListBean result) {
                        showCategories(result);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // Only a toast is shown, so a row drawn from cache stays usable.
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                }));
    }

    private void showCategories(CityCategoryListBean result) {
        // A missing or empty result leaves the current row as it is instead of clearing it.
        if (result == null || result.categoryList == null || result.categoryList.isEmpty()) {
            return;
        }
        // Clearing first keeps the second delivery, cache then network, from doubling the labels.
        mCategoryLayout.removeAllViews();
        int padding = ScreenUtils.dp2px(getContext(), 12);
        for (final CityCategoryBean category : result.categoryList) {
            TextView item = new TextView(getContext());
            item.setText(category.name);
            item.setPadding(padding, padding, padding, padding);
            // The id is stored as a boxed Long tag, which showCategory matches with Long.equals.
            item.setTag(category.id);
            // Keeps the highlight across rebuilds: if category 5 was chosen from the cached row,
            // the fresh row marks label 5 again.
            item.setSelected(category.id == mCategoryId);
            item.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    showCategory(category.id);
                }
            });
            mCategoryLayout.addView(item);
        }
        // Only the first delivery picks a default. If the cache gives [3, 5], category 3 is
        // chosen; a later fresh list [5, 3] keeps 3.
        if (mCategoryId < 0) {
            showCategory(result.categoryList.get(0).id);
        }
    }

    private void showCategory(long categoryId) {
        // A tap on the current category neither re-highlights the row nor reloads the map
        // fragment.
        if (categoryId == mCategoryId) {
            return;
        }
        mCategoryId = categoryId;
        for (int i = 0; i < mCategoryLayout.getChildCount(); i++) {
            View item = mCategoryLayout.getChildAt(i);
            // Boxing categoryId to Long makes equals match the Long tags set in showCategories.
            item.setSelected(Long.valueOf(categoryId).equals(item.getTag()));
        }
        // Replaces the map fragment at once; the allowing-state-loss variant does not throw if the
        // activity state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.shop_map_container, ShopListMapFragment.newInstance(null, categoryId, 0))
                .commitNowAllowingStateLoss();
    }
}
