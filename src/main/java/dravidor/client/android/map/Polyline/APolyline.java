/*
 * Wraps an AMap Polyline behind IPolyline<ALatLng>, converting between ALatLng wrappers and native
 * LatLng on every set or get.
 */
package dravidor.client.android.map.Polyline;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.map.latlng.ALatLng;

public class APolyline implements IPolyline<ALatLng> {

    public Polyline polyline;
    public APolyline(Polyline polyline) {
        this.polyline=polyline;
    }

    @Override
    public void remove() {
        polyline.remove();
    }
    @Override
    public void setPoints(List<ALatLng> latlngs) {
        // Builds a new native list, so later changes to the caller's list do not reach the line.
        List<LatLng> lines=new ArrayList<>();
        for(ALatLng aLatLng:latlngs){
            lines.add(aLatLng.getLatLng());
        }
        polyline.setPoints(lines);
    }

    @Override
    public List<ALatLng> getPoints() {
        List<LatLng> points=polyline.getPoints();
        // Builds new ALatLng wrappers on each call, so editing the returned list does not change
        // the line.
        List<ALatLng> resultlines=new ArrayList<>();
        for(LatLng latLng:points){
            resultlines.add(new ALatLng(latLng));
        }
        return resultlines;
    }
}
