/*
 * createBuilder returns a Builder that collects the text and the outside-touch flag. show()
 * creates the fragment, copies both values into its fields and into an arguments Bundle, and shows
 * it under a fixed tag. onCreateDialog reads them back from the arguments, which the framework
 * keeps when it recreates the fragment, while plain fields would come back at their defaults. It
 * then builds a vertical layout holding the text and a close button, and puts it in a titleless
 * dialog pinned to the bottom of the screen at full width.
 */
package callara.client.android.uilibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * A sheet at the bottom of the screen with a text and a button that closes it; built with
 * createBuilder(...).setContent(...).show().
 */
public class CustomBottomView extends DialogFragment {

    private CharSequence mContent;
    private boolean mCancelableOnTouchOutside = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Values from the arguments win. With no arguments, the fields keep what the Builder set,
        // or their defaults.
        Bundle args = getArguments();
        if (args != null) {
            mContent = args.getCharSequence("content");
            // The default of true matches the field default, so a missing key still allows closing
            // by an outside touch.
            mCancelableOnTouchOutside = args.getBoolean("cancelableOnTouchOutside", true);
        }
        Context context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xffffffff);
        // 16 dp by density: at density 3.0 this is 48 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView content = new TextView(context);
        content.setTextColor(0xff333333);
        content.setText(mContent);
        layout.addView(content);
        TextView close = new TextView(context);
        // The button label is the platform's own OK string.
        close.setText(android.R.string.ok);
        close.setTextColor(0xff6da0db);
        close.setGravity(Gravity.CENTER);
        // No bottom padding; the layout's own padding already spaces the button from the edge.
        close.setPadding(padding, padding, padding, 0);
        // The quick-tap filter turns a burst of taps into one dismiss, and no dismiss runs while
        // the activity is finishing.
        close.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        layout.addView(close);
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(mCancelableOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Widens the window to the screen width; its height follows the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private CharSequence mContent;
        private boolean mCancelableOnTouchOutside = true;

        Builder(Context context, FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setContent(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        /**
         * Each call creates and shows a new fragment, so calling it twice gives two sheets.
         */
        public CustomBottomView show() {
            CustomBottomView view = new CustomBottomView();
            view.mContent = mContent;
            view.mCancelableOnTouchOutside = mCancelableOnTouchOutside;
            Bundle args = new Bundle();
            args.putCharSequence("content", mContent);
            args.putBoolean("cancelableOnTouchOutside", mCancelableOnTouchOutside);
            view.setArguments(args);
            // show() commits a fragment transaction, so the FragmentManager must not have saved
            // its state yet.
            view.show(mFragmentManager, "CustomBottomView");
            return view;
        }
    }
}
