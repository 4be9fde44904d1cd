package dravidor.client.android.map.callback;

/**
 * Called when the map has drawn its first frame.
 */
public interface OnMapLoadedListener {
    void onMapLoaded();
}
