/*
 * Clusters walkers on the map. It reads each item's position from its WalkBean and forwards taps
 * on a cluster marker to one optional listener.
 */
package callara.client.android.uilibrary.cluster;

import android.app.Activity;

import java.util.List;

import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.marker.IMarker;

/**
 * Walkers on the nearby map, grouped into clusters.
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
        // The bean's coordinates are stored scaled by one million, so a stored 31230000 becomes
        // 31.23 here.
        return item.getData().lat / 1000000d;
    }

    @Override
    protected double getLng(ClusterItem item) {
        return item.getData().lng / 1000000d;
    }

    @Override
    protected void onClusterClick(IMarker marker, List<ClusterItem> items) {
        // With no listener set, the tap is dropped, though the core still reports it as handled.
        if (mClusterClickListener != null) {
            mClusterClickListener.onClick(marker, items);
        }
    }
}
