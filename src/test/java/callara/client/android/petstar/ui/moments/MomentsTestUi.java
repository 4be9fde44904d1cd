package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the moments screen tests do as a user: read the texts shown, tap a text, scroll a list. */
public final class MomentsTestUi {

    private MomentsTestUi() {
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Whether a shown text under the view holds the words. */
    public static boolean shows(View view, String words) {
        for (String text : texts(view)) {
            if (text.contains(words)) {
                return true;
            }
        }
        return false;
    }

    /** The shown TextView under the view whose text holds the words, or null. */
    public static TextView find(View view, String words) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(words)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds (at most 10 s of real
     * time): some answers are handed on after a delay.
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** Taps the view a second after the last tap (taps closer than 500 ms are dropped). */
    public static void tap(View view) {
        assertNotNull("nothing to tap", view);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the text's view (or the parent that takes the tap). */
    public static void tapText(View root, String words) {
        View view = find(root, words);
        assertNotNull("no \"" + words + "\" shown", view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Taps a text in the dialog (or action sheet) shown last. */
    public static void tapInDialog(String words) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        tapText(dialog.getWindow().getDecorView(), words);
    }

    /** The row at the adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The first row (scrolling through the list) that shows the words, or null. */
    public static View rowShowing(RecyclerView list, String words) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row != null && shows(row, words)) {
                return row;
            }
        }
        return null;
    }

    /** The texts of all rows, scrolling through the list. */
    public static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.addAll(texts(row(list, i)));
        }
        return texts;
    }

    /** Whether a text of some row holds the words. */
    public static boolean listShows(RecyclerView list, String words) {
        return rowShowing(list, words) != null;
    }
}
