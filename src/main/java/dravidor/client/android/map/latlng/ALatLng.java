/*
 * Wraps an AMap point so other AMap adapters can unwrap it through getLatLng, while neutral code
 * reads plain degrees.
 */
package dravidor.client.android.map.latlng;

import com.amap.api.maps.model.LatLng;

/**
 * An AMap point.
 */
public class ALatLng implements ILatLng {

    private final LatLng mLatLng;

    public ALatLng(LatLng latLng) {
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
