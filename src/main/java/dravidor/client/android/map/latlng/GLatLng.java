/*
 * Wraps a Google maps point so other Google adapters can unwrap it through getLatLng, while
 * neutral code reads plain degrees.
 */
package dravidor.client.android.map.latlng;

import com.google.android.gms.maps.model.LatLng;

/**
 * A Google maps point.
 */
public class GLatLng implements ILatLng {

    private final LatLng mLatLng;

    public GLatLng(LatLng latLng) {
        mLatLng = latLng;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    @Override
    public double getLat() {
        return mLatLng.latitude;
    }

    @Override
    public double getLng() {
        return mLatLng.longitude;
    }
}
