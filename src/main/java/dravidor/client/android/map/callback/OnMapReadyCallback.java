package dravidor.client.android.map.callback;

import dravidor.client.android.map.IMapAdapter;

/**
 * Called once the provider's map object exists, with the adapter that draws on it.
 */
public interface OnMapReadyCallback {
    void ready(IMapAdapter mapAdapter);
}
