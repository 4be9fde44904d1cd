/*
 * Wraps a Google Maps Polyline behind IPolyline<GLatLng>, converting between GLatLng wrappers and
 * Google LatLng on every set or get.
 */
package dravidor.client.android.map.Polyline;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.map.latlng.GLatLng;

public class GPolyline implements IPolyline<GLatLng> {

    public Polyline polyline;
    public GPolyline(Polyline polyline) {
        this.polyline=polyline;
    }

    @Override
    public void remove() {
        polyline.remove();
    }

    @Override
    public void setPoints(List<GLatLng> latlngs) {
        // Builds a new native list, so later changes to the caller's list do not reach the line.
        List<LatLng> lines=new ArrayList<>();
        for(GLatLng gLatLng:latlngs){
            lines.add(gLatLng.getLatLng());
        }
        polyline.setPoints(lines);
    }

    @Override
    public List<GLatLng> getPoints() {
        List<LatLng> points=polyline.getPoints();
        // Builds new GLatLng wrappers on each call, so editing the returned list does not change
        // the line.
        List<GLatLng> resultlines=new ArrayList<>();
        for(LatLng latLng:points){
            resultlines.add(new GLatLng(latLng));
        }
        return resultlines;
    }
}
