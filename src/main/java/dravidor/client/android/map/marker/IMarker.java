package dravidor.client.android.map.marker;

import dravidor.client.android.map.latlng.ILatLng;

/**
 * A marker on the map.
 */
public interface IMarker {
    void remove();

    void destroy();

    void setPosition(ILatLng latLng);
}
