package callara.client.android.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Small helpers for laying out views in code.
 */
public class UIUtils {

    private UIUtils() {
    }

    /** Sets a view's margins in px, when its layout params have margins. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }
}
