package dravidor.client.android.map.latlng;

/**
 * A point in degrees, independent of the map provider.
 */
public interface ILatLng {
    double getLat();

    double getLng();
}
