/*
 * Wraps one WalkBean so the map clustering can place and group that walker by the bean's
 * coordinates.
 */
package callara.client.android.uilibrary.cluster;

import callara.client.android.library.bean.WalkBean;

/**
 * A walker on the nearby map.
 */
public class ClusterItem {

    private final WalkBean mData;

    public ClusterItem(WalkBean data) {
        mData = data;
    }

    public WalkBean getData() {
        return mData;
    }
}
