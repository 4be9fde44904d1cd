package callara.client.android.library.http.bean;

import java.io.Serializable;

/**
 * A pet's last tracker position (lat/lng in millionths of a degree), with battery, accuracy (m),
 * how it was fixed and the address there.
 */
public class PetLocationBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /** A position younger than this is shown as live. */
    public static final long NEW_DATA_MILLIS = 60 * 1000;

    public long petId;
    public long lat;
    public long lng;
    public int electricity;
    public int onlineStatus;
    public long lastLocationTime;
    public int accuracy;
    public int locateType;
    public String address;

    public double getLat() {
        return lat / 1000000d;
    }

    public double getLng() {
        return lng / 1000000d;
    }

    /** How the tracker fixed the position. */
    public String getType() {
        switch (locateType) {
            case 1:
                return "GPS";
            case 2:
                return "Wi-Fi";
            case 3:
                return "LBS";
            default:
                return null;
        }
    }

    public boolean isNewdata() {
        return System.currentTimeMillis() - lastLocationTime < NEW_DATA_MILLIS;
    }
}
