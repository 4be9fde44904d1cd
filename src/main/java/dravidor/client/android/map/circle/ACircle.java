/*
 * Adapts an AMap circle to the provider-neutral interface, passing each change straight to the
 * wrapped circle.
 */
package dravidor.client.android.map.circle;

import com.amap.api.maps.model.Circle;

import dravidor.client.android.map.latlng.ALatLng;
import dravidor.client.android.map.latlng.ILatLng;

/**
 * An AMap circle.
 */
public class ACircle implements ICircle {

    private final Circle mCircle;

    public ACircle(Circle circle) {
        mCircle = circle;
    }

    @Override
    public void setRadius(double radius) {
        mCircle.setRadius(radius);
    }

    @Override
    public void setFillColor(int color) {
        mCircle.setFillColor(color);
    }

    @Override
    public void setCenter(ILatLng latLng) {
        // The point must be an ALatLng, because it is cast to reach AMap's own LatLng; a point
        // from the other provider throws ClassCastException.
        mCircle.setCenter(((ALatLng) latLng).getLatLng());
    }

    @Override
    public void remove() {
        mCircle.remove();
    }
}
