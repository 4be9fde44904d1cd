package dravidor.client.android.map.circle;

import dravidor.client.android.map.latlng.ILatLng;

/**
 * A filled circle on the map (radius in metres).
 */
public interface ICircle {
    void setRadius(double radius);

    void setFillColor(int color);

    void setCenter(ILatLng latLng);

    void remove();
}
