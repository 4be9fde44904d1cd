/*
 * Adapts an AMap camera position to the provider-neutral interface, reading zoom and target from
 * the wrapped object on each call instead of copying them.
 */
package dravidor.client.android.map.cameraposition;

import com.amap.api.maps.model.CameraPosition;

import dravidor.client.android.map.latlng.ALatLng;
import dravidor.client.android.map.latlng.ILatLng;

/**
 * An AMap camera position.
 */
public class ACameraPosition implements ICameraPosition {

    private final CameraPosition mPosition;

    public ACameraPosition(CameraPosition position) {
        mPosition = position;
    }

    @Override
    public float getZoom() {
        return mPosition.zoom;
    }

    @Override
    public double getLat() {
        return mPosition.target.latitude;
    }

    @Override
    public double getLng() {
        return mPosition.target.longitude;
    }

    @Override
    public ILatLng getLatLng() {
        // A missing target gives null rather than a wrapper; otherwise the point comes back as an
        // ALatLng, which other AMap adapters can unwrap.
        return mPosition.target == null ? null : new ALatLng(mPosition.target);
    }
}
