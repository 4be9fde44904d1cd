package callara.client.android.uilibrary.dialog;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Shows one dialog at a time for a view that has no dialog module of its own: a new one closes
 * the last.
 */
public class DialogUtils {

    private MaterialDialog mDialog;

    /**
     * @param title    none when null
     * @param isCancel whether back or a touch outside closes it without a button
     */
    public void showTwoButtonDialog(Activity activity, String title, String content, String positiveText, String negativeText,
                                    boolean isCancel, MaterialDialog.SingleButtonCallback onPositive,
                                    MaterialDialog.SingleButtonCallback onNegative) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        MaterialDialog.Builder builder = new DraviDorDialogBuilder(activity)
                .content(content)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .cancelable(isCancel);
        if (title != null) {
            builder.title(title);
        }
        if (onPositive != null) {
            builder.onPositive(onPositive);
        }
        if (onNegative != null) {
            builder.onNegative(onNegative);
        }
        mDialog = builder.show();
    }
}
