/*
 * Polyline contract that does not depend on the engine, typed by coordinate wrapper so all points
 * share one engine.
 */
package dravidor.client.android.map.Polyline;

import java.util.List;

import dravidor.client.android.map.latlng.ILatLng;

public interface IPolyline<L extends ILatLng> {

    public void remove();

    public void setPoints(List< L > latlngs);

    public List< L > getPoints();
}
