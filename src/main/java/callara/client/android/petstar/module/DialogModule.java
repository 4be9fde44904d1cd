package callara.client.android.petstar.module;

import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.petstar.PetstarActivity;

/**
 * The screen's dialogs: one at a time, a progress dialog while work runs, or a message with one
 * or two buttons. Showing a new one closes the last; the screen closes it when it goes.
 */
public class DialogModule extends PetstarModule {

    private MaterialDialog mDialog;

    public DialogModule(PetstarActivity activity) {
        super(activity);
    }

    public void showProgressDialog(String content, boolean cancelable) {
        showProgressDialog(content, cancelable, null);
    }

    /** A progress dialog the user may cancel; onDismiss hears when it goes, however it goes. */
    public void showProgressDialog(String content, DialogInterface.OnDismissListener onDismissListener) {
        showProgressDialog(content, true, onDismissListener);
    }

    public void showProgressDialog(String content, boolean cancelable, DialogInterface.OnDismissListener onDismissListener) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity)
                .content(content)
                .progress(true, 0)
                .cancelable(cancelable);
        if (onDismissListener != null) {
            builder.dismissListener(onDismissListener);
        }
        show(builder);
    }

    public void showOneButtonDialog(String content, String buttonText, MaterialDialog.SingleButtonCallback onClick) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity)
                .content(content)
                .positiveText(buttonText);
        if (onClick != null) {
            builder.onPositive(onClick);
        }
        show(builder);
    }

    public void showTwoButtonDialog(String content, String positiveText, String negativeText,
                                    MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
        showTwoButtonDialog(null, content, positiveText, negativeText, true, onPositive, onNegative);
    }

    /** The same dialog as showTwoButtonDialog(content, ...). */
    public void showTwoBtnDialog(String content, String positiveText, String negativeText,
                                 MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
        showTwoButtonDialog(null, content, positiveText, negativeText, true, onPositive, onNegative);
    }

    /**
     * @param title      none when null
     * @param cancelable whether back or a touch outside closes it without a button
     */
    public void showTwoButtonDialog(String title, String content, String positiveText, String negativeText, boolean cancelable,
                                    MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity)
                .content(content)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .cancelable(cancelable);
        if (title != null) {
            builder.title(title);
        }
        if (onPositive != null) {
            builder.onPositive(onPositive);
        }
        if (onNegative != null) {
            builder.onNegative(onNegative);
        }
        show(builder);
    }

    /** Closes the dialog shown, if any. */
    public void dismissDialog() {
        if (mDialog != null) {
            MaterialDialog dialog = mDialog;
            mDialog = null;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void show(MaterialDialog.Builder builder) {
        dismissDialog();
        if (mActivity.isDestroyedActivity()) {
            return;
        }
        mDialog = builder.show();
    }

    @Override
    public void onDestroy() {
        dismissDialog();
    }
}
