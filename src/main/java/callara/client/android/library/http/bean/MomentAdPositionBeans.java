package callara.client.android.library.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The ads to place in the recommended post list.
 */
public class MomentAdPositionBeans implements Serializable {
    private static final long serialVersionUID = -3725513540150916745L;

    public List<MomentsPositionBean> positions;
}
