/*
 * Connects a Google MapView to the neutral view interface. Each lifecycle call is forwarded to the
 * view, and getMapAdapter asks for the map asynchronously and wraps each map that arrives in a new
 * GoogleMapAdapter.
 */
package dravidor.client.android.map;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import dravidor.client.android.map.callback.OnMapReadyCallback;

/**
 * A Google maps MapView. Its map arrives asynchronously from Play services.
 */
public class GoogleMapViewAdapter implements IMapViewAdapter {

    private final MapView mMapView;

    public GoogleMapViewAdapter(MapView mapView) {
        mMapView = mapView;
    }

    @Override
    public View getMapView() {
        return mMapView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    public void getMapAdapter(final OnMapReadyCallback callback) {
        // The callback runs later, once the map is ready, rather than before this method returns.
        // Each call to getMapAdapter builds a new adapter around the map that arrives.
        mMapView.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                callback.ready(new GoogleMapAdapter(googleMap));
            }
        });
    }

    @Override
    public void onResume() {
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
    }
}
