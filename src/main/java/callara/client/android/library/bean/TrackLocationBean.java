package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * One point of a track, in degrees, with the time (ms) it was recorded; 0 when unknown.
 */
public class TrackLocationBean implements Serializable {
    private static final long serialVersionUID = -1828363006424850191L;

    public double lat;
    public double lng;
    public long time;

    public TrackLocationBean(double lat, double lng, long time) {
        this.lat = lat;
        this.lng = lng;
        this.time = time;
    }
}
