package dravidor.client.android.map.descriptor;

import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * A Google maps marker icon (Google frees its icons itself, so recycle does nothing).
 */
public class GBitmapDescriptor implements IBitmapDescriptor {

    private final BitmapDescriptor mDescriptor;

    public GBitmapDescriptor(BitmapDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    public BitmapDescriptor getDescriptor() {
        return mDescriptor;
    }

    @Override
    public void recycle() {
    }
}
