/*
 * Supplies a MaterialDialog.Builder whose positive and negative button colours come from the app's
 * colour resources.
 */
package callara.client.android.uilibrary.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import dravidor.client.android.R;

/** The app's dialog builder: a MaterialDialog.Builder with the app's button colours. */
public class DraviDorDialogBuilder extends MaterialDialog.Builder {

    public DraviDorDialogBuilder(Context context) {
        super(context);
        // Set in the constructor, so a caller can still override either colour on the returned
        // builder.
        positiveColor(ContextCompat.getColor(context, R.color.uilibrary_dialog_positive));
        negativeColor(ContextCompat.getColor(context, R.color.uilibrary_dialog_negative));
    }
}
