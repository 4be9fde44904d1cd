package callara.client.android.uilibrary.cluster;

import java.util.List;

import dravidor.client.android.map.marker.IMarker;

/**
 * A tap on a cluster of walkers.
 */
public interface ClusterClickListener {
    void onClick(IMarker marker, List<ClusterItem> clusterItems);
}
