/*
 * Wraps one provider's map view adapter, fixed at construction, and forwards every view, lifecycle
 * and map-ready call to it unchanged, so a screen can hold a Map without knowing which provider
 * draws it.
 */
package dravidor.client.android.map;

import android.os.Bundle;
import android.view.View;

import dravidor.client.android.map.callback.OnMapReadyCallback;

/**
 * The map a screen holds, whichever provider draws it. Screens forward their lifecycle to it.
 */
public class Map {

    /**
     * Set once for the object's life; showing another provider's map needs a new Map.
     */
    private final IMapViewAdapter mMapViewAdapter;

    public Map(IMapViewAdapter mapViewAdapter) {
        mMapViewAdapter = mapViewAdapter;
    }

    public View getMapView() {
        return mMapViewAdapter.getMapView();
    }

    public void onCreate(Bundle savedInstanceState) {
        mMapViewAdapter.onCreate(savedInstanceState);
    }

    public void getMapAdapter(OnMapReadyCallback callback) {
        mMapViewAdapter.getMapAdapter(callback);
    }

    public void onResume() {
        mMapViewAdapter.onResume();
    }

    public void onPause() {
        mMapViewAdapter.onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
        mMapViewAdapter.onSaveInstanceState(outState);
    }

    public void onDestroy() {
        mMapViewAdapter.onDestroy();
    }
}
