package dravidor.client.android.map.callback;

import dravidor.client.android.map.cameraposition.ICameraPosition;

/**
 * Camera moves of either map provider: while moving and when the move has ended.
 */
public interface OnCameraChangeListener {
    void onCameraChange(ICameraPosition cameraPosition);

    void onCameraChangeFinish(ICameraPosition cameraPosition);
}
