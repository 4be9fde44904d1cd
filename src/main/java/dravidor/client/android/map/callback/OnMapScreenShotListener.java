package dravidor.client.android.map.callback;

import android.graphics.Bitmap;

/**
 * Receives a picture of the map. The second form also carries the provider's drawing state.
 */
public interface OnMapScreenShotListener {
    void onMapScreenShot(Bitmap bitmap);

    void onMapScreenShot(Bitmap bitmap, int status);
}
