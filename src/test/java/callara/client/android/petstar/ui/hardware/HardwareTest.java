package callara.client.android.petstar.ui.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import callara.client.android.AppTestCase;
import callara.client.android.library.account.Account;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.HardwareWalkActivity;
import callara.client.android.petstar.ui.hardware.beibei.view.DateSwitchViewPager;
import petstar.server.HardwareApi;

/**
 * The tracker from its Services tile: the live location updated by the tracker's pushes, the date
 * strip of the route, and the fence on, off and its radius kept by the server.
 */
public class HardwareTest extends AppTestCase {

    private static HardwareWalkActivity open(int tile) {
        HardwareActivity home = Robolectric.buildActivity(HardwareActivity.class).setup().get();
        waitUntil(() -> home.findViewById(tile).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(tile).performClick();
        return startNext(HardwareWalkActivity.class);
    }

    @Test
    public void livePositionFollowsTheTrackersPushes() {
        Account account = signIn("13800000001");
        HardwareApi.tracker(server).setPosition(30001, 31.2311, 121.4741);
        open(R.id.hardware_location);
        waitUntil(() -> HardwarePreferencesStore.getLastLocaPetLocation(account, 30001) != null
                && HardwarePreferencesStore.getLastLocaPetLocation(account, 30001).lat == 31231100);
        // the tracker moves: the push reaches the app without asking
        HardwareApi.tracker(server).setPosition(30001, 31.2411, 121.4841);
        waitUntil(() -> HardwarePreferencesStore.getLastLocaPetLocation(account, 30001).lat == 31241100);
    }

    @Test
    public void theDateStripMarksDaysWithARoute() {
        signIn("13800000001");
        HardwareApi.tracker(server).setPosition(30001, 31.2311, 121.4741);
        HardwareWalkActivity track = open(R.id.hardware_track);
        DateSwitchViewPager strip = (DateSwitchViewPager) track.findViewById(R.id.date_switch);
        long today = callara.client.android.utils.TimeUtils.getDayMills(System.currentTimeMillis());
        waitUntil(() -> {
            View cell = strip.findViewWithTag(today);
            return cell != null && cell.isActivated() && cell.isSelected();
        });
    }

    @Test
    public void theFenceTurnsOnAndItsRadiusIsKeptByTheServer() {
        Account account = signIn("13800000001");
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        HardwareWalkActivity fence = open(R.id.hardware_fence);
        fence.findViewById(R.id.setting_layout).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Switch on = (Switch) popup.findViewById(R.id.fence_switch);
        on.setChecked(!HardwarePreferencesStore.getFenceEnableByPetId(account, 30001));
        assertEquals(on.isChecked(), HardwarePreferencesStore.getFenceEnableByPetId(account, 30001));
        ((RadioGroup) popup.findViewById(R.id.fence_radius)).check(2);
        waitUntil(() -> HardwareApi.tracker(server).require(30001).get("fence").getAsInt() == 50);
        // kept on the device once the server's answer is in
        waitUntil(() -> HardwarePreferencesStore.getFenceByPetId(account, 30001) == 50);
        on.setChecked(false);
        assertFalse(HardwarePreferencesStore.getFenceEnableByPetId(account, 30001));
        assertTrue(fence.getCurrentMode() == HardwareWalkActivity.MODE_FENCE);
    }
}
