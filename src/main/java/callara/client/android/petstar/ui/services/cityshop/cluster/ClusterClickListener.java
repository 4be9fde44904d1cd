package callara.client.android.petstar.ui.services.cityshop.cluster;

import java.util.List;

import dravidor.client.android.map.marker.IMarker;

/**
 * A tap on a cluster of shops.
 */
public interface ClusterClickListener {
    void onClick(IMarker marker, List<ClusterItem> clusterItems);
}
