/*
 * Wraps one BusinessBean, fixed at construction, so ClusterOverlay can read its coordinates and
 * hand it back to tap listeners.
 */
package callara.client.android.petstar.ui.services.cityshop.cluster;

import callara.client.android.library.bean.BusinessBean;

/**
 * A shop on the shop map.
 */
public class ClusterItem {

    private final BusinessBean mData;

    public ClusterItem(BusinessBean data) {
        mData = data;
    }

    public BusinessBean getData() {
        return mData;
    }
}
