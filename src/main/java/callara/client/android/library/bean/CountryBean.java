/*
 * Builds a country holder from its table row and collects the provinces added to it, in call
 * order.
 */
package callara.client.android.library.bean;

import callara.client.android.library.db.dao.CountryModel;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A country with its provinces, built from the country table.
 */
public class CountryBean implements Serializable {
    private static final long serialVersionUID = -2600432815386045316L;

    /**
     * Kept as the row's long id, unlike CityBean and DistrictBean, which narrow theirs to int.
     */
    private long mCountryId;
    private final LinkedList<ProvinceBean> mProvinces = new LinkedList<>();

    public CountryBean(CountryModel model) {
        mCountryId = model.getCountryID();
    }

    /**
     * Appends without checking for duplicates.
     */
    public void addProvince(ProvinceBean province) {
        mProvinces.add(province);
    }
}
