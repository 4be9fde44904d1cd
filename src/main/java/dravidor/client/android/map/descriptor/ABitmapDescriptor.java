/*
 * Holds an AMap marker icon that AMap-side code unwraps through getDescriptor, and frees that
 * icon's bitmap on recycle.
 */
package dravidor.client.android.map.descriptor;

import com.amap.api.maps.model.BitmapDescriptor;

/**
 * An AMap marker icon.
 */
public class ABitmapDescriptor implements IBitmapDescriptor {

    private final BitmapDescriptor mDescriptor;

    public ABitmapDescriptor(BitmapDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    public BitmapDescriptor getDescriptor() {
        return mDescriptor;
    }

    @Override
    public void recycle() {
        // With a null descriptor recycle does nothing.
        if (mDescriptor != null) {
            mDescriptor.recycle();
        }
    }
}
