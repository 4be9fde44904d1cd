/*
 * Adapts a Google maps circle to the provider-neutral interface, passing each change straight to
 * the wrapped circle.
 */
package dravidor.client.android.map.circle;

import com.google.android.gms.maps.model.Circle;

import dravidor.client.android.map.latlng.GLatLng;
import dravidor.client.android.map.latlng.ILatLng;

/**
 * A Google maps circle.
 */
public class GCircle implements ICircle {

    private final Circle mCircle;

    public GCircle(Circle circle) {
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
        // The point must be a GLatLng, because it is cast to reach Google's own LatLng; a point
        // from the other provider throws ClassCastException.
        mCircle.setCenter(((GLatLng) latLng).getLatLng());
    }

    @Override
    public void remove() {
        mCircle.remove();
    }
}
