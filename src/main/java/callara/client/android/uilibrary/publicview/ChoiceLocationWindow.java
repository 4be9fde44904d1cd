package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.DistrictModel;
import callara.client.android.library.db.dao.ProvinceModel;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.store.local.db.CountryDBStore;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.List;

/**
 * A drop-down to choose an area from the regions the app ships: a province of China, then one of
 * its cities, then (where asked for) one of the city's districts. Each level also offers its whole
 * area, which chooses the level above.
 */
public class ChoiceLocationWindow {

    public interface OnChoiceLocationWindowListener {
        void onChoice(ChoiceLocationWindow choiceLocationWindow, ProvinceBean province, CityBean city, DistrictBean county);
    }

    private static final long CHINA = 1L;

    private final Context mContext;
    private OnChoiceLocationWindowListener mListener;
    private PopupWindow mPopupWindow;
    private LinearLayout mList;
    private boolean mShowDistricts;

    public ChoiceLocationWindow(Context context) {
        mContext = context;
    }

    public void setOnChoiceLocationWindow(OnChoiceLocationWindowListener listener) {
        mListener = listener;
    }

    /**
     * @param location      the device's last place (may be null)
     * @param showCountries unused: only China's regions are offered
     * @param showWholeArea whether the first level offers the whole country (no area)
     * @param showDistricts whether a city's districts are offered after it
     * @param provinceId    the province chosen before, -1 for none (cityId, districtId alike)
     */
    public void show(View anchor, ClientLocation location, boolean showCountries, boolean showWholeArea, boolean showDistricts,
                     int provinceId, int cityId, int districtId) {
        mShowDistricts = showDistricts;
        mList = new LinearLayout(mContext);
        mList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(mContext);
        scroll.addView(mList);
        mPopupWindow = new PopupWindow(scroll, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(mContext, 360), true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);
        showProvinces(showWholeArea, provinceId);
        mPopupWindow.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    private CountryDBStore store() {
        return AccountManager.getInstance().getLoginAccount().getDBStoreManager().getCountryDBStore();
    }

    private void showProvinces(boolean showWholeArea, int chosenId) {
        mList.removeAllViews();
        if (showWholeArea) {
            addItem(mContext.getString(R.string.location_whole_country), false, new Runnable() {
                @Override
                public void run() {
                    choose(null, null, null);
                }
            });
        }
        for (final ProvinceModel province : store().getProvincesByCountryId(CHINA)) {
            addItem(province.getName(), province.getProvinceID() == chosenId, new Runnable() {
                @Override
                public void run() {
                    showCities(province);
                }
            });
        }
    }

    private void showCities(final ProvinceModel province) {
        mList.removeAllViews();
        addItem(mContext.getString(R.string.location_whole_area, province.getName()), false, new Runnable() {
            @Override
            public void run() {
                choose(new ProvinceBean(province), null, null);
            }
        });
        for (final CityModel city : store().getCitiesByProvinceId(province.getProvinceID())) {
            addItem(city.getName(), false, new Runnable() {
                @Override
                public void run() {
                    if (mShowDistricts) {
                        showDistricts(province, city);
                    } else {
                        choose(new ProvinceBean(province), new CityBean(city), null);
                    }
                }
            });
        }
    }

    private void showDistricts(final ProvinceModel province, final CityModel city) {
        mList.removeAllViews();
        addItem(mContext.getString(R.string.location_whole_area, city.getName()), false, new Runnable() {
            @Override
            public void run() {
                choose(new ProvinceBean(province), new CityBean(city), null);
            }
        });
        List<DistrictModel> districts = store().getDistrictsByCityId(city.getCityID());
        for (final DistrictModel district : districts) {
            addItem(district.getName(), false, new Runnable() {
                @Override
                public void run() {
                    choose(new ProvinceBean(province), new CityBean(city), new DistrictBean(district));
                }
            });
        }
    }

    private void choose(ProvinceBean province, CityBean city, DistrictBean district) {
        mPopupWindow.dismiss();
        if (mListener != null) {
            mListener.onChoice(this, province, city, district);
        }
    }

    private void addItem(String text, boolean chosen, final Runnable onClick) {
        TextView item = new TextView(mContext);
        int padding = ScreenUtils.dp2px(mContext, 12);
        item.setPadding(padding, padding, padding, padding);
        item.setText(text);
        item.setTextColor(chosen ? mContext.getResources().getColor(R.color.services_menu_selected) : Color.DKGRAY);
        item.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClick.run();
            }
        });
        mList.addView(item);
    }
}
