package dravidor.client.android.map.cameraposition;

import dravidor.client.android.map.latlng.ILatLng;

/**
 * Where the camera looks: target point and zoom.
 */
public interface ICameraPosition {
    float getZoom();

    double getLat();

    double getLng();

    ILatLng getLatLng();
}
