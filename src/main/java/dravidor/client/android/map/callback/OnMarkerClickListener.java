package dravidor.client.android.map.callback;

import dravidor.client.android.map.marker.IMarker;

/**
 * A tap on a marker; returns true when the tap is handled.
 */
public interface OnMarkerClickListener {
    boolean onMarkerClick(IMarker marker);
}
