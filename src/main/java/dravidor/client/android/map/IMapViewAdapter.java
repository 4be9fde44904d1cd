package dravidor.client.android.map;

import android.os.Bundle;
import android.view.View;

import dravidor.client.android.map.callback.OnMapReadyCallback;

/**
 * A provider's map view: the view to show, its lifecycle, and the adapter that draws on it.
 */
public interface IMapViewAdapter {
    View getMapView();

    void onCreate(Bundle savedInstanceState);

    void getMapAdapter(OnMapReadyCallback callback);

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();
}
