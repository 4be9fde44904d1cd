package callara.client.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard, and tells when it opens or closes from the height the window
 * content loses to it.
 */
public class KeyBoardUtils {

    /** A drop of the visible area larger than this share of the root's height is the keyboard. */
    private static final float KEYBOARD_MIN_RATIO = 0.15f;

    public interface OnKeyBoardListener {
        void onKeyBoardShow(int keyboardHeight);

        void onKeyBoardHide();
    }

    private KeyBoardUtils() {
    }

    public static void showSoftInput(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard from whatever view of the activity has the focus. */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = getActivityRoot(activity);
        }
        hideSoftInput(activity, view);
    }

    /** The root of the activity's content. */
    public static View getActivityRoot(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** Calls the listener each time the keyboard comes up (with its height) or goes down. */
    public static void listenKeyBoard(final View rootView, final OnKeyBoardListener listener) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mShown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int screenHeight = rootView.getRootView().getHeight();
                int keyboardHeight = screenHeight - visible.bottom;
                boolean shown = screenHeight > 0 && keyboardHeight > screenHeight * KEYBOARD_MIN_RATIO;
                if (shown) {
                    mShown = true;
                    listener.onKeyBoardShow(keyboardHeight);
                } else if (mShown) {
                    mShown = false;
                    listener.onKeyBoardHide();
                }
            }
        });
    }
}
