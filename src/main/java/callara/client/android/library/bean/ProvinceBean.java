package callara.client.android.library.bean;

import callara.client.android.library.db.dao.ProvinceModel;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A province with its cities, built from the province table. The position is its index in the
 * list it was loaded into.
 */
public class ProvinceBean implements Serializable {
    private static final long serialVersionUID = 7398120569473300551L;

    private int mProvinceId;
    private String mName;
    private int mProvincePosition;
    private final LinkedList<CityBean> mCities = new LinkedList<>();

    public ProvinceBean(ProvinceModel model) {
        mProvinceId = (int) model.getProvinceID();
        mName = model.getName();
    }

    public String getName() {
        return mName;
    }

    public int getProvinceId() {
        return mProvinceId;
    }

    public void setProvincePosition(int position) {
        mProvincePosition = position;
    }

    public void addCity(CityBean city) {
        mCities.add(city);
    }
}
