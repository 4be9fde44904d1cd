package callara.client.android.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.text.TextUtils;

/** Looks for a home-screen shortcut of this app. */
public class ShortcutSuperUtils {

    /**
     * Whether a pinned shortcut with the title is there. Launchers before Android 8 don't tell,
     * so there it counts as missing.
     */
    public static boolean isShortCutExist(Context context, String title, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        for (ShortcutInfo info : manager.getPinnedShortcuts()) {
            if (TextUtils.equals(title, info.getShortLabel())
                    && (info.getIntent() == null || info.getIntent().filterEquals(intent))) {
                return true;
            }
        }
        return false;
    }
}
