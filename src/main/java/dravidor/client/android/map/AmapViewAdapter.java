/*
 * Connects an AMap MapView to the neutral view interface. Each lifecycle call is forwarded to the
 * view, and getMapAdapter builds one AMapAdapter on its first call and hands that same adapter to
 * every later callback.
 */
package dravidor.client.android.map;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.MapView;

import dravidor.client.android.map.callback.OnMapReadyCallback;

/**
 * An AMap MapView. Its map exists once onCreate has run, so the adapter is handed over at once.
 */
public class AmapViewAdapter implements IMapViewAdapter {

    private final MapView mMapView;
    /**
     * Built on the first getMapAdapter call and reused after that.
     */
    private AMapAdapter mAdapter;

    public AmapViewAdapter(MapView mapView) {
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
    public void getMapAdapter(OnMapReadyCallback callback) {
        if (mAdapter == null) {
            mAdapter = new AMapAdapter(mMapView.getMap());
        }
        // The callback runs on the caller's thread before this method returns, and it must not be
        // null.
        callback.ready(mAdapter);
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
