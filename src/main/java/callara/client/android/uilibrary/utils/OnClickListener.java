/*
 * Subclasses implement onSafeClick, which runs only when the view's context does not unwrap to an
 * Activity that is finishing.
 */
package callara.client.android.uilibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/** A click listener that ignores clicks reaching a screen that is closing. */
public abstract class OnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // Views often hold a ContextWrapper (for example a themed one) around their Activity. If
        // unwrapping reaches no Activity, the click goes through.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
