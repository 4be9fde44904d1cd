/*
 * Asks the launcher to add a home-screen shortcut for an intent. From Android 8 on, this goes
 * through the support library's pin request; before that, it uses the install broadcast that older
 * launchers listen for.
 */
package callara.client.android.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/** Adds a home-screen shortcut. */
public class ShortcutUtils {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    public static void addShortcut(Context context, Intent intent, String name, boolean duplicate, Bitmap icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The name is both the shortcut id and its label, so two calls with the same name give
            // the same id. The duplicate flag is not used on this path.
            ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, name)
                    .setIntent(intent)
                    .setShortLabel(name)
                    .setIcon(IconCompat.createWithBitmap(icon))
                    .build();
            // This only makes a request; the launcher may ask the user first, and with a null
            // callback the app is not told the outcome.
            ShortcutManagerCompat.requestPinShortcut(context, info, null);
        } else {
            Intent install = new Intent(ACTION_INSTALL_SHORTCUT);
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            // Tells an older launcher whether it may add another shortcut with the same name.
            install.putExtra("duplicate", duplicate);
            context.sendBroadcast(install);
        }
    }
}
