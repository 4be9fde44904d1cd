package dravidor.client.android.map.descriptor;

/**
 * A marker icon of one map provider.
 */
public interface IBitmapDescriptor {
    void recycle();
}
