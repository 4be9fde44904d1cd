/*
 * Adapts a Google maps camera position to the provider-neutral interface, reading zoom and target
 * from the wrapped object on each call instead of copying them.
 */
package dravidor.client.android.map.cameraposition;

import com.google.android.gms.maps.model.CameraPosition;

import dravidor.client.android.map.latlng.GLatLng;
import dravidor.client.android.map.latlng.ILatLng;

/**
 * A Google maps camera position.
 */
public class GCameraPosition implements ICameraPosition {

    private final CameraPosition mPosition;

    public GCameraPosition(CameraPosition position) {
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
        // A missing target gives null rather than a wrapper; otherwise the point comes back as a
        // GLatLng, which other Google adapters can unwrap.
        return mPosition.target == null ? null : new GLatLng(mPosition.target);
    }
}
