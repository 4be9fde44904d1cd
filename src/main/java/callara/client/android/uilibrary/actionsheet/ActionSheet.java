/*
 * Shows a bottom sheet of text buttons built in code: one per other title, then a cancel button
 * set apart by a gap. Builder gathers the titles, the touch-outside choice and the listener,
 * stores all but the listener in the fragment's arguments and shows the sheet; onCreateDialog
 * reads the arguments back to build the views. Clicks set mIsCancel before dismissing, and
 * onDismiss reports that flag, so each way of closing reaches the listener with one value.
 */
package callara.client.android.uilibrary.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import dravidor.client.android.R;

/**
 * A sheet of buttons rising from the bottom of the screen: one button per "other" title and a
 * cancel button below them. A tap on another button reports its index; every close reports
 * whether it was a cancel (the cancel button, back, or a tap outside when allowed).
 */
public class ActionSheet extends DialogFragment {

    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_on_touch_outside";

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private ActionSheetListener mListener;
    /**
     * Starts true so a close by back or by a tap outside, which sets nothing, is reported as a
     * cancel; only another button's click sets it false.
     */
    private boolean mIsCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public static class Builder {
        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        public Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            Bundle args = new Bundle();
            // Missing titles fall back to the library's cancel text and to an empty array, so
            // onCreateDialog never reads null here; touch outside stays off unless set.
            args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle != null ? mCancelButtonTitle
                    : mContext.getString(R.string.uilibrary_cancel));
            args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles != null ? mOtherButtonTitles : new String[0]);
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);
            ActionSheet actionSheet = new ActionSheet();
            actionSheet.setArguments(args);
            // The listener is a plain field, not an argument, so a sheet the system rebuilds from
            // its arguments has none, and the null checks below skip the callbacks.
            actionSheet.mListener = mListener;
            actionSheet.show(mFragmentManager, "actionSheet");
            return actionSheet;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(context, R.color.uilibrary_loading_background));
        String[] others = args.getStringArray(ARG_OTHER_TITLES);
        for (int i = 0; i < others.length; i++) {
            final int index = i;
            layout.addView(createButton(context, others[i], new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Set before dismiss(), because onDismiss reads the flag when the dialog
                    // closes.
                    mIsCancel = false;
                    if (mListener != null) {
                        mListener.onOtherButtonClick(ActionSheet.this, index);
                    }
                    dismiss();
                }
            }));
        }
        TextView cancel = createButton(context, args.getString(ARG_CANCEL_TITLE), new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mIsCancel = true;
                dismiss();
            }
        });
        // createButton has already given the button LinearLayout params, so this cast holds; the 8
        // dp top margin sets the cancel button apart from the others.
        LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        cancelParams.topMargin = dp(8);
        layout.addView(cancel);

        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE));
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background, bottom gravity and full width make the sheet sit
            // along the bottom edge showing only the buttons.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private TextView createButton(Context context, String title, View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(ContextCompat.getColor(context, R.color.uilibrary_loading_text));
        button.setBackgroundColor(0xFFFFFFFF);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(50));
        // A 1 px gap below each 50 dp button lets the layout's background show through as a
        // divider line.
        params.bottomMargin = 1;
        button.setLayoutParams(params);
        return button;
    }

    /**
     * Converts dp to pixels for this screen, truncating; at density 2.0, dp(50) gives 100 and
     * dp(8) gives 16.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss(this, mIsCancel);
        }
    }
}
