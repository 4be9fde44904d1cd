/*
 * Binds shop items to ClusterOverlayCore: the core reads each item's position through getLat and
 * getLng, which take the coordinates from the wrapped BusinessBean, and reports cluster taps
 * through onClusterClick, which passes the marker and its items on to the listener set by
 * setOnClusterClickListener.
 */
package callara.client.android.petstar.ui.services.cityshop.cluster;

import android.app.Activity;

import java.util.List;

import callara.client.android.uilibrary.cluster.ClusterOverlayCore;
import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.marker.IMarker;

/**
 * Shops on the shop map, grouped into clusters.
 */
public class ClusterOverlay extends ClusterOverlayCore<ClusterItem> {

    private ClusterClickListener mClusterClickListener;

    public ClusterOverlay(IMapAdapter mapAdapter, int clusterSize, Activity activity) {
        super(mapAdapter, clusterSize, activity);
    }

    public void setOnClusterClickListener(ClusterClickListener listener) {
        mClusterClickListener = listener;
    }

    @Override
    protected double getLat(ClusterItem item) {
        return item.getData().getLat();
    }

    @Override
    protected double getLng(ClusterItem item) {
        return item.getData().getLng();
    }

    @Override
    protected void onClusterClick(IMarker marker, List<ClusterItem> items) {
        // With no listener set, a cluster tap is ignored.
        if (mClusterClickListener != null) {
            mClusterClickListener.onClick(marker, items);
        }
    }
}
