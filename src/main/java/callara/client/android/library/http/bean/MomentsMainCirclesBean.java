package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentMineBean;

import java.io.Serializable;
import java.util.List;

/**
 * The moments home page: the circles the user joined.
 */
public class MomentsMainCirclesBean implements Serializable {
    private static final long serialVersionUID = -810468012296390925L;

    public List<MomentMineBean> myCircles;
}
