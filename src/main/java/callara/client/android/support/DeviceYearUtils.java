package callara.client.android.support;

import android.content.Context;

import com.facebook.device.yearclass.YearClass;

/**
 * Sorts the device into a performance level by the year its hardware would have been high end:
 * 1 older than 2012, 2 up to 2013, 3 newer, 0 when it can't be told.
 */
public class DeviceYearUtils {

    private static int sDeviceLevel = -1;

    public static int getDeviceLevel(Context context) {
        if (sDeviceLevel < 0) {
            int year = YearClass.get(context.getApplicationContext());
            if (year == YearClass.CLASS_UNKNOWN) {
                sDeviceLevel = 0;
            } else if (year < 2012) {
                sDeviceLevel = 1;
            } else if (year <= 2013) {
                sDeviceLevel = 2;
            } else {
                sDeviceLevel = 3;
            }
        }
        return sDeviceLevel;
    }
}
