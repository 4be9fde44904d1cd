/*
 * Shows a single list of text rows built in code: a "no location" row, then one row per province
 * of country id CHINA, read from the login account's country store. Tapping a province replaces
 * the list with that province's cities. Tapping a city fills a ClientLocation with the province
 * and city ids and names and returns it with RESULT_OK; "no location" returns RESULT_OK with an
 * empty Intent. The title bar's back button finishes without setting a result.
 */
package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.ProvinceModel;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.store.local.db.CountryDBStore;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

/**
 * The choice of a city in China: a "no location" row and the provinces, then a province's cities.
 * A city comes back as the result extra "clientLocation"; "no location" comes back without one.
 */
public class ChoiceChinaLocationActivity extends PetstarActivity {

    /**
     * Country id handed to the store to list provinces.
     */
    private static final long CHINA = 1L;

    private LinearLayout mList;

    public static void launch(Activity activity, int cityId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChoiceChinaLocationActivity.class).putExtra("cityId", cityId), requestCode);
    }

    public static void launch(Activity activity, int requestCode) {
        // cityId 0 is put as the extra when no city is given.
        launch(activity, 0, requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_china_location);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.choice_city_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mList = (LinearLayout) findViewById(R.id.list);
        // Added before the provinces so it stays at the top; showCities drops it along with them.
        addItem(getString(R.string.choice_city_none), new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        for (final ProvinceModel province : store().getProvincesByCountryId(CHINA)) {
            addItem(province.getName(), new Runnable() {
                @Override
                public void run() {
                    showCities(province);
                }
            });
        }
    }

    private CountryDBStore store() {
        return getLoginAccount().getDBStoreManager().getCountryDBStore();
    }

    private void showCities(final ProvinceModel province) {
        // Once cleared, the provinces are not rebuilt, so the title bar's back button then leaves
        // the screen instead of returning to them.
        mList.removeAllViews();
        for (final CityModel city : store().getCitiesByProvinceId(province.getProvinceID())) {
            addItem(city.getName(), new Runnable() {
                @Override
                public void run() {
                    ClientLocation location = new ClientLocation();
                    // The store's long ids are cast to int for ClientLocation.
                    location.setProvinceId((int) province.getProvinceID());
                    location.setProvinceName(province.getName());
                    location.setCityId((int) city.getCityID());
                    location.setCityName(city.getName());
                    // Province and city names joined by one space, e.g. "A" and "B" give "A B".
                    location.setAddress(province.getName() + " " + city.getName());
                    setResult(RESULT_OK, new Intent().putExtra("clientLocation", location));
                    finish();
                }
            });
        }
    }

    private void addItem(String text, final Runnable onClick) {
        TextView item = new TextView(this);
        // 12 dp turned into pixels for this screen's density.
        int padding = ScreenUtils.dp2px(this, 12);
        item.setPadding(padding, padding, padding, padding);
        item.setText(text);
        item.setTextColor(Color.DKGRAY);
        item.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClick.run();
            }
        });
        mList.addView(item);
    }
}
