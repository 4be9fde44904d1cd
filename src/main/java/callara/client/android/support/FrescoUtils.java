package callara.client.android.support;

import android.content.Context;
import android.net.Uri;

import callara.client.android.library.BaseApplication;

/**
 * Fresco addresses of images that ship with the app.
 */
public class FrescoUtils {

    private FrescoUtils() {
    }

    /** An image in the app's assets: asset:///name. */
    public static Uri getUriFromAsset(Context context, String name) {
        return Uri.parse("asset:///" + name);
    }

    /** A drawable resource: res://package/id. */
    public static Uri getUriFromRes(int resId) {
        return new Uri.Builder().scheme("res").authority(BaseApplication.app.getPackageName())
                .path(String.valueOf(resId)).build();
    }
}
