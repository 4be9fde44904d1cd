/*
 * Robolectric tests that show each of two popup tip windows twice on a bare Activity, click one
 * button in it, and check that the popup is gone and what the click left behind. For the ad window
 * that is a recycled bitmap on close and a started PublicWebViewActivity from its panel. For the
 * notification window it is the statistics events the test server received on cancel and the
 * app-details settings intent on go. Each round runs show, shown(), click, then shown(activity).
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.AppTestCase;
import callara.client.android.library.bean.AdBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import petstar.server.StatisticsApi;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-account ad window and the notification tip window: shown, acted on and closed. */
public class TipWindowsTest extends AppTestCase {

    /**
     * Idling one second of looper time lets the tasks that show() posted run before the popup is
     * looked up. Only the latest popup is read, so the second round of each test sees its own
     * window.
     */
    private static PopupWindow shown() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** The keyValues of the statistics events of the id the server received. */
    private static String eventValues(long eventId) {
        // Values of matching events are joined, not kept apart, so events carrying "1" and "0"
        // give "10". Callers therefore use contains, and an empty result means no matching event
        // with a value came in.
        StringBuilder values = new StringBuilder();
        for (JsonObject event : StatisticsApi.events(server)) {
            if (event.get("eventId").getAsLong() == eventId) {
                values.append(event.get("keyValues").getAsString());
            }
        }
        return values.toString();
    }

    @Test
    public void newAccountWindowOpensItsAdOrCloses() {
        signIn("13800000001");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdBean ad = new AdBean();
        ad.openType = 1;
        ad.redirectUrl = server.fileUrl("launch_ad.html");
        // An 8x8 bitmap suffices, since the test only checks whether the window recycles it on
        // close.
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        new NewAccountTipWindow(activity, ad, image).show(activity.getWindow().getDecorView());
        shown().getContentView().findViewById(R.id.close).performClick();
        assertFalse(shown(activity));
        assertTrue(image.isRecycled());

        // A new bitmap is needed because the first one is already recycled.
        new NewAccountTipWindow(activity, ad, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
                .show(activity.getWindow().getDecorView());
        shown().getContentView().findViewById(R.id.pannel).performClick();
        assertFalse(shown(activity));
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is read once.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), web.getComponent().getClassName());
    }

    @Test
    public void notificationWindowOpensTheSettingsOrCloses() {
        signIn("13800000001");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new NotifyOpenTipWindow(activity).show(activity.getWindow().getDecorView());
        shown().getContentView().findViewById(R.id.button_cancle).performClick();
        assertFalse(shown(activity));
        // the cancel counts as the notification window's, not as an ad click
        waitUntil(() -> eventValues(36029001).contains("1"));
        // The ad click id must have no event at all, which is checked here as an empty join.
        assertEquals("", eventValues(36029002));

        new NotifyOpenTipWindow(activity).show(activity.getWindow().getDecorView());
        shown().getContentView().findViewById(R.id.button_goto).performClick();
        assertFalse(shown(activity));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // the settings opened: no failure toast
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * There is no looper idling here, so the dismissal has to have happened within performClick; a
     * null popup counts as not shown.
     */
    private static boolean shown(Activity activity) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing();
    }
}
