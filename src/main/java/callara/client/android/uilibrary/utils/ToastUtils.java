/*
 * Every overload ends in the three-argument show, which ignores a null context and null or empty
 * text.
 */
package callara.client.android.uilibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** Shows short messages as an android.widget.Toast; empty texts are not shown. */
public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        // getText keeps any styling that the string resource carries.
        show(context, context.getText(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context is used so the toast does not hold on to the Activity passed in.
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
