package callara.client.android.library.bean;

import callara.client.android.library.db.dao.CityModel;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A city with its districts, built from the city table. The position is its index in its
 * province's list.
 */
public class CityBean implements Serializable {
    private static final long serialVersionUID = -5914388002674912837L;

    private int mCityId;
    private String mName;
    private int mCityPosition;
    private final LinkedList<DistrictBean> mDistricts = new LinkedList<>();

    public CityBean(CityModel model) {
        mCityId = (int) model.getCityID();
        mName = model.getName();
    }

    public String getName() {
        return mName;
    }

    public int getCityId() {
        return mCityId;
    }

    public void setCityPosition(int position) {
        mCityPosition = position;
    }

    public void addDistrict(DistrictBean district) {
        mDistricts.add(district);
    }
}
