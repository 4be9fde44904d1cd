package callara.client.android.library.location;

import java.io.Serializable;

/** A position in degrees; the server takes it in millionths of a degree. */
public class ClientLatLng implements Serializable {

    public double latitude;
    public double longitude;

    public ClientLatLng() {
    }

    public ClientLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getLongLat() {
        return Math.round(latitude * 1000000);
    }

    public long getLongLng() {
        return Math.round(longitude * 1000000);
    }
}
