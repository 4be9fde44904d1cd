/*
 * Drives MainActivity's Services tab through Robolectric. openServices sets up LauncherActivity
 * and idles the looper; when visitor is true it taps StartActivity's visitor button first. It then
 * clicks the services tab and returns the root view of the fragment tagged "tab" + TAB_SERVICES.
 * recorded scans the statistics events the server fixture has received for a field with a given
 * value. The tests cover the banner and tiles with their statistics, an entry the server switched
 * off for the account, and a visitor being sent to sign in.
 */
package callara.client.android.petstar.ui.main;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.HardwareActivity;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopMainActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import petstar.server.StatisticsApi;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Services tab, reached as a new user would: LauncherActivity, then MainActivity, then
 * Services.
 */
public class ServicesFragmentTest extends AppTestCase {

    private static void idle() {
        // Advances the main looper one second of virtual time, called between taps so work posted
        // by the previous tap runs first.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Launches the app (as whoever is signed in) and opens the Services tab. */
    private static View openServices(boolean visitor) {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        MainActivity main;
        // Without an account the launcher is expected to start StartActivity; otherwise it is
        // expected to start MainActivity directly, so the caller must sign in first.
        if (visitor) {
            StartActivity start = startNext(StartActivity.class);
            start.findViewById(R.id.visitor).performClick();
            main = startNext(MainActivity.class);
        } else {
            main = startNext(MainActivity.class);
        }
        main.findViewById(R.id.tab_services).performClick();
        // The tab's fragment is looked up only after getCurrentTab confirms the switch.
        assertEquals(MainActivity.TAB_SERVICES, main.getCurrentTab());
        return main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_SERVICES).getView();
    }

    private static JsonObject recorded(String field, String value) {
        for (JsonObject row : StatisticsApi.events(server)) {
            // Rows without the field or with a JSON null are skipped, since Gson's JsonNull throws
            // on getAsString; the first match is returned, else null.
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void bannerAndTilesShowAndOpenTheirScreensWithTheirStatistics() throws Exception {
        signIn("13800000001");
        View tab = openServices(false);
        final View ads = tab.findViewById(R.id.ad_view);
        waitUntil(() -> ads.getVisibility() == View.VISIBLE);
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) ads).getChildAt(0);
        // The banner pager holds two banners.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.help_hot_icon).getVisibility());

        // tapping the banner opens its page and tells the server which banner it was
        pager.getChildAt(0).performClick();
        PublicWebViewActivity page = startNext(PublicWebViewActivity.class);
        // The first banner's page is the one the web view last loaded.
        assertEquals(server.getBaseUrl() + "/files/web_commonweal.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        waitUntil(() -> recorded("eventName", "banner_click") != null);
        // keyValues arrives as a JSON string inside the event and is parsed with org.json.
        JSONObject keyValues = new JSONObject(recorded("eventName", "banner_click").get("keyValues").getAsString());
        assertEquals(74001L, keyValues.getLong("bannerId"));
        assertEquals(2, keyValues.getInt("place"));

        idle();
        tab.findViewById(R.id.city_service_layout).performClick();
        startNext(ShopMainActivity.class);
        // A city-service tile click is recorded under event id "12220" together with the caller's
        // uid.
        waitUntil(() -> recorded("eventId", "12220") != null);
        assertEquals(20001L, recorded("eventId", "12220").get("callerUid").getAsLong());

        idle();
        tab.findViewById(R.id.hardware_layout).performClick();
        startNext(HardwareActivity.class);

        idle();
        tab.findViewById(R.id.helper_layout).performClick();
        startNext(ExpertHelpActivity.class);
        // Once the help screen has been opened, the help tile's hot icon is hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.help_hot_icon).getVisibility());
    }

    @Test
    public void theEntriesTheServerSwitchedOffForTheAccountAreHidden() {
        // The disable property is set on the account before sign-in, and with the value "2" the
        // commonweal entry is hidden.
        server.store.get("users", 20002).addProperty("disable", "2");
        signIn("13800000002");
        assertEquals(View.GONE, openServices(false).findViewById(R.id.commonweal_layout).getVisibility());
    }

    @Test
    public void visitorIsStoppedAtTheTrackerAndMerchantTilesButBrowsesHelp() {
        View tab = openServices(true);
        tab.findViewById(R.id.hardware_layout).performClick();
        // A visitor tapping the hardware tile gets StartActivity instead.
        startNext(StartActivity.class);

        idle();
        tab.findViewById(R.id.merchant_entering_layout).performClick();
        startNext(StartActivity.class);
        // After StartActivity, nothing else has been started by the merchant tile.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        idle();
        tab.findViewById(R.id.helper_layout).performClick();
        // The help tile opens ExpertHelpActivity even for a visitor.
        assertNotNull(startNext(ExpertHelpActivity.class));
    }
}
