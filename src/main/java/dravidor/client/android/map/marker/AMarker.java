/*
 * Adapts an AMap marker to the provider-neutral interface; equality and hashing follow the wrapped
 * marker, so separate wrappers of one marker act as one key.
 */
package dravidor.client.android.map.marker;

import com.amap.api.maps.model.Marker;

import dravidor.client.android.map.latlng.ALatLng;
import dravidor.client.android.map.latlng.ILatLng;

/**
 * An AMap marker.
 */
public class AMarker implements IMarker {

    private final Marker mMarker;

    public AMarker(Marker marker) {
        mMarker = marker;
    }

    public Marker getMarker() {
        return mMarker;
    }

    @Override
    public void remove() {
        mMarker.remove();
    }

    @Override
    public void destroy() {
        // Forwards to AMap's own destroy rather than to remove; GMarker maps both calls to remove.
        mMarker.destroy();
    }

    @Override
    public void setPosition(ILatLng latLng) {
        mMarker.setPosition(((ALatLng) latLng).getLatLng());
    }

    /** Two wrappers of one provider marker are equal, so a tapped marker finds its entry. */
    @Override
    public boolean equals(Object o) {
        return o instanceof AMarker && mMarker.equals(((AMarker) o).mMarker);
    }

    /**
     * Hashes the wrapped marker so the hash agrees with equals, as hash-based collections require.
     */
    @Override
    public int hashCode() {
        return mMarker.hashCode();
    }
}
