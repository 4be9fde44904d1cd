package callara.client.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The phone's maker, from the build's brand and manufacturer names.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    private static boolean isBrand(String... names) {
        String brand = (Build.BRAND == null ? "" : Build.BRAND).toLowerCase();
        String manufacturer = (Build.MANUFACTURER == null ? "" : Build.MANUFACTURER).toLowerCase();
        for (String name : names) {
            if (brand.contains(name) || manufacturer.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXiaomiBrand() {
        return isBrand("xiaomi", "redmi");
    }

    public static boolean isHuaweiBrand() {
        return isBrand("huawei", "honor");
    }

    public static boolean isLenovoBrand() {
        return isBrand("lenovo");
    }

    public static boolean isVivoBrand() {
        return isBrand("vivo");
    }

    public static boolean isCoolpadBrand() {
        return isBrand("coolpad", "yulong");
    }

    public static boolean isSamsungBrand() {
        return isBrand("samsung");
    }

    public static boolean isMeizuBrand() {
        return isBrand("meizu");
    }

    public static boolean isOppoBrand() {
        return isBrand("oppo");
    }

    /** Smartisan phones, also known by their launcher being installed. */
    public static boolean isSmartisanBrand(Context context) {
        if (isBrand("smartisan")) {
            return true;
        }
        try {
            context.getPackageManager().getPackageInfo("com.smartisanos.launcher", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the phone is one of the brands whose battery savers stop background reminders, so
     * the user should be told to allow the app.
     */
    public static boolean isNeedNotice(Context context) {
        return isXiaomiBrand() || isHuaweiBrand() || isLenovoBrand() || isVivoBrand() || isCoolpadBrand()
                || isSamsungBrand() || isSmartisanBrand(context) || isMeizuBrand() || isOppoBrand();
    }
}
