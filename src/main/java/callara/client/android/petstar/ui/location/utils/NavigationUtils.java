/*
 * Opens a map app at the pet's position: it builds a geo: URI from the pet's latitude, longitude
 * and address label and starts ACTION_VIEW when some app can handle it, otherwise it shows a
 * toast.
 */
package callara.client.android.petstar.ui.location.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import callara.client.android.library.http.bean.PetLocationBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;

/**
 * Hands a route from the user to the pet to a map app on the phone.
 */
public class NavigationUtils {

    public static void navigation(Activity activity, ClientLocation from, PetLocationBean to) {
        // Any null argument ends the call silently; from is only checked here and is not put into
        // the URI.
        if (activity == null || from == null || to == null) {
            return;
        }
        // With lat 31.2, lng 121.4 and address "Park" this gives
        // geo:31.2,121.4?q=31.2,121.4(Park); the label is URI-encoded so spaces and parentheses
        // keep the query intact, and a null address gives an empty label.
        Uri uri = Uri.parse("geo:" + to.getLat() + "," + to.getLng() + "?q=" + to.getLat() + "," + to.getLng()
                + "(" + Uri.encode(to.address == null ? "" : to.address) + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Checking first keeps startActivity from failing when no app handles the intent.
        if (IntentUtils.isIntentAvailable(activity, intent)) {
            activity.startActivity(intent);
        } else {
            ToastUtils.show(activity, PetStringUtil.getString(R.string.no_map_app));
        }
    }
}
