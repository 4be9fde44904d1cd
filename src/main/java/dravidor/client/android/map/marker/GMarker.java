package dravidor.client.android.map.marker;

import com.google.android.gms.maps.model.Marker;

import dravidor.client.android.map.latlng.GLatLng;
import dravidor.client.android.map.latlng.ILatLng;

/**
 * A Google maps marker (removing it is all there is to destroy).
 */
public class GMarker implements IMarker {

    private final Marker mMarker;

    public GMarker(Marker marker) {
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
        mMarker.remove();
    }

    @Override
    public void setPosition(ILatLng latLng) {
        mMarker.setPosition(((GLatLng) latLng).getLatLng());
    }

    /** Two wrappers of one provider marker are equal, so a tapped marker finds its entry. */
    @Override
    public boolean equals(Object o) {
        return o instanceof GMarker && mMarker.equals(((GMarker) o).mMarker);
    }

    @Override
    public int hashCode() {
        return mMarker.hashCode();
    }
}
