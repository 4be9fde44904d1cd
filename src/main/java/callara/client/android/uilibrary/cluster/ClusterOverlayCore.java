/*
 * Groups the added items into clusters and shows one count marker per cluster on the map. Items
 * pile up through addClusterItem. Each assignClusters call removes the previous markers, measures
 * how many metres clusterSize pixels span at the current zoom, regroups every item and adds fresh
 * markers, so it has to run again after the zoom changes. mMarkers and mClusters hold the markers
 * of the last pass, and the marker-click listener set in the constructor looks taps up in
 * mClusters.
 */
package callara.client.android.uilibrary.cluster;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.MapUtils;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;

/**
 * The clustering both cluster overlays share: items closer than clusterSize screen pixels (turned
 * into metres at the current zoom) join one marker that shows their count; a tap on a marker hands
 * its items to onClusterClick.
 */
public abstract class ClusterOverlayCore<T> {

    private final IMapAdapter mMapAdapter;
    private final int mClusterSize;
    private final Activity mActivity;
    private final List<T> mItems = new ArrayList<>();
    private final List<IMarker> mMarkers = new ArrayList<>();
    /**
     * Maps each marker made by the last assignClusters to its group; the click listener uses it to
     * tell these markers from any others on the map.
     */
    private final HashMap<IMarker, List<T>> mClusters = new HashMap<>();

    protected ClusterOverlayCore(IMapAdapter mapAdapter, int clusterSize, Activity activity) {
        mMapAdapter = mapAdapter;
        mClusterSize = clusterSize;
        mActivity = activity;
        mMapAdapter.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(IMarker marker) {
                List<T> items = mClusters.get(marker);
                // A marker this overlay did not make is reported as not handled.
                if (items == null) {
                    return false;
                }
                // Passes a copy, so a listener that edits the list leaves the stored group
                // untouched.
                onClusterClick(marker, new ArrayList<>(items));
                return true;
            }
        });
    }

    protected abstract double getLat(T item);

    protected abstract double getLng(T item);

    protected abstract void onClusterClick(IMarker marker, List<T> items);

    public void addClusterItem(T item) {
        mItems.add(item);
    }

    /** Metres that clusterSize pixels span at the current zoom (0 if the map cannot tell). */
    private double clusterDistance() {
        ILatLng a = mMapAdapter.fromScreenLocation(new Point(0, 0));
        ILatLng b = mMapAdapter.fromScreenLocation(new Point(mClusterSize, 0));
        if (a == null || b == null) {
            return 0;
        }
        return MapUtils.calculateLineDistance(a.getLat(), a.getLng(), b.getLat(), b.getLng());
    }

    public void assignClusters() {
        clearMarkers();
        // When the distance is 0, only items at exactly the same position share a group.
        double distance = clusterDistance();
        List<List<T>> groups = new ArrayList<>();
        // Grouping is greedy and follows insertion order: each item joins the first group whose
        // first item lies within distance, or else starts a new group. Example with distance 100
        // m: A comes first; B is 80 m from A and joins A's group; C is 150 m from A and 60 m from
        // B, so it starts its own group, because only first items are compared.
        for (T item : mItems) {
            List<T> into = null;
            for (List<T> group : groups) {
                T first = group.get(0);
                if (MapUtils.calculateLineDistance(getLat(first), getLng(first), getLat(item), getLng(item)) <= distance) {
                    into = group;
                    break;
                }
            }
            if (into == null) {
                into = new ArrayList<>();
                groups.add(into);
            }
            into.add(item);
        }
        for (List<T> group : groups) {
            T first = group.get(0);
            TextView countView = new TextView(mActivity);
            countView.setGravity(Gravity.CENTER);
            countView.setTextColor(Color.WHITE);
            countView.setBackgroundColor(Color.argb(220, 87, 136, 254));
            countView.setText(String.valueOf(group.size()));
            // Each marker sits at its group's first item and shows the group's size, with
            // clusterSize passed as both sizes of the count view.
            IMarker marker = mMapAdapter.addMarker(0.5f, 0.5f,
                    mMapAdapter.fromView(countView, mClusterSize, mClusterSize),
                    mMapAdapter.getLatLng(getLat(first), getLng(first)));
            // A group whose marker could not be added gets no entry in mClusters and so cannot be
            // tapped.
            if (marker != null) {
                mMarkers.add(marker);
                mClusters.put(marker, group);
            }
        }
    }

    private void clearMarkers() {
        for (IMarker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
        mClusters.clear();
    }

    public void release() {
        clearMarkers();
        mItems.clear();
        mMapAdapter.setOnMarkerClickListener(null);
    }
}
