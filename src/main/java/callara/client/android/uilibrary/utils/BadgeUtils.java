package callara.client.android.uilibrary.utils;

import android.view.View;
import android.widget.TextView;

/**
 * A number badge on a text view: hidden at 0, "99+" above 99.
 */
public class BadgeUtils {

    /**
     * @param hideMode how the badge hides at 0: 0 gone, 1 invisible
     * @param maxMode  0 caps at 99 ("99+"), else shows the number as it is
     */
    public static void setCount(TextView view, int count, int hideMode, int maxMode) {
        if (view == null) {
            return;
        }
        if (count <= 0) {
            view.setVisibility(hideMode == 1 ? View.INVISIBLE : View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(maxMode == 0 && count > 99 ? "99+" : String.valueOf(count));
    }
}
