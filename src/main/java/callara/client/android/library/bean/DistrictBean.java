package callara.client.android.library.bean;

import callara.client.android.library.db.dao.DistrictModel;

import java.io.Serializable;

/**
 * A district (county), built from the district table. The position is its index in its city's
 * list.
 */
public class DistrictBean implements Serializable {
    private static final long serialVersionUID = 1190853215209611302L;

    private int mDistrictId;
    private int mDistrictPosition;

    public DistrictBean(DistrictModel model) {
        mDistrictId = (int) model.getDistrictID();
    }

    public int getDistrictId() {
        return mDistrictId;
    }

    public void setDistrictPosition(int position) {
        mDistrictPosition = position;
    }
}
