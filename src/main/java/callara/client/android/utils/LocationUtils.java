package callara.client.android.utils;

import java.util.Locale;

/**
 * Distances as the lists show them.
 */
public class LocationUtils {

    private LocationUtils() {
    }

    /** A distance in metres: "850m" under a kilometre, else "1.2km". */
    public static String covertSelfDistance(int meters) {
        if (meters < 0) {
            meters = 0;
        }
        if (meters < 1000) {
            return meters + "m";
        }
        return String.format(Locale.US, "%.1fkm", meters / 1000f);
    }
}
