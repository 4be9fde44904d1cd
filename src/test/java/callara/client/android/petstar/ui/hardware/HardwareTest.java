/*
 * Runs the tracker screens against the test server's tracker model, which the tests move with
 * setPosition and setBattery. These are HardwareActivity and the HardwareWalkActivity it opens in
 * location, track and fence modes. open() starts HardwareActivity, waits for a tile to show,
 * clicks it and returns the HardwareWalkActivity it started. What the app keeps is read back from
 * HardwarePreferencesStore, whose locations hold coordinates as integers in millionths of a
 * degree. ShadowAMap's positions and markers lists are read back too, and ShadowGeocodeSearch
 * answers reverse geocoding through the server's lookup.
 */
package callara.client.android.petstar.ui.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import callara.client.android.AppTestCase;
import callara.client.android.ShadowAMap;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.PetLocationBean;
import callara.client.android.library.http.bean.RegeocodeBean;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.HardwareWalkActivity;
import callara.client.android.petstar.ui.hardware.beibei.PetCalendarActivity;
import callara.client.android.petstar.ui.hardware.beibei.view.DateSwitchViewPager;
import callara.client.android.uilibrary.publicview.PetListSlideView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.utils.TimeUtils;
import petstar.server.HardwareApi;

/**
 * The tracker from its Services tile: the live location with battery and address, updated by the
 * tracker's pushes and refreshed, or the cached one while the server is out of reach; switching
 * pets; the day's route, replayed, the date strip of days with a route and a day picked in the
 * calendar; the fence on, off and its radius kept by the server, and the phone's fixes followed
 * while its session runs.
 */
public class HardwareTest extends AppTestCase {

    private static HardwareWalkActivity open(int tile) {
        HardwareActivity home = Robolectric.buildActivity(HardwareActivity.class).setup().get();
        waitUntil(() -> home.findViewById(tile).getVisibility() == View.VISIBLE);
        // Lets pending main-thread work run for a second after the tile appears, before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(tile).performClick();
        return startNext(HardwareWalkActivity.class);
    }

    /** AMap's geocoding web service can't be reached here: the server's reverse lookup answers for it. */
    @Implements(GeocodeSearch.class)
    public static class ShadowGeocodeSearch {
        /**
         * The empty constructor keeps the real GeocodeSearch setup from running under Robolectric.
         */
        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected RegeocodeAddress getFromLocation(RegeocodeQuery query) {
            LatLonPoint point = query.getPoint();
            // Degrees become integer millionths before the server lookup: 31.2311 gives 31231100,
            // the same scale the stored pet locations use.
            RegeocodeBean bean = AccountManager.getInstance().getLoginAccount().getHttpStoreManager().getStore(HttpBusinessStore.class)
                    .getRegeocodeAddress(null, Math.round(point.getLatitude() * 1000000), Math.round(point.getLongitude() * 1000000));
            RegeocodeAddress address = new RegeocodeAddress();
            address.setCity(bean.city);
            address.setDistrict(bean.district);
            address.setFormatAddress(bean.formatAddress);
            // Only city, district and formatted address are filled in; the rest of the address is
            // left unset.
            return address;
        }
    }

    @Test
    @Config(shadows = ShadowGeocodeSearch.class)
    public void livePositionFollowsTheTrackersPushes() {
        Account account = signIn("13800000001");
        HardwareApi.tracker(server).setPosition(30001, 31.2311, 121.4741);
        // Pet 30001 gets a position and 15% battery before the screen opens, so the first load
        // shows them.
        HardwareApi.tracker(server).setBattery(30001, 15);
        HardwareWalkActivity location = open(R.id.hardware_location);
        // Matching 31231100 makes the wait end only once this position, not an older one, is
        // stored.
        waitUntil(() -> HardwarePreferencesStore.getLastLocaPetLocation(account, 30001) != null
                && HardwarePreferencesStore.getLastLocaPetLocation(account, 30001).lat == 31231100);
        // the battery, low, and where the pet is
        waitUntil(() -> location.findViewById(R.id.location_power_layout).getVisibility() == View.VISIBLE);
        // The city field must show the city and district that the server's reverse lookup returns
        // for this point.
        waitUntil(() -> "上海黄浦区".equals(((TextView) location.findViewById(R.id.city)).getText().toString()));
        ImageView battery = (ImageView) location.findViewById(R.id.location_power_icon);
        // At 15% the battery shows location_power_icon1; after the change to 90% the same view
        // must show location_power_icon5.
        assertEquals(R.drawable.location_power_icon1, shadowOf(battery.getDrawable()).getCreatedFromResId());
        // charged: a refresh shows it
        HardwareApi.tracker(server).setBattery(30001, 90);
        // Tapping the pet area reloads the location, which fetches the new battery level.
        location.findViewById(R.id.location_pet_layout).performClick();
        waitUntil(() -> shadowOf(battery.getDrawable()).getCreatedFromResId() == R.drawable.location_power_icon5);
        // the tracker moves: the push reaches the app without asking
        HardwareApi.tracker(server).setPosition(30001, 31.2411, 121.4841);
        // No tap this time: the stored latitude can reach 31241100 only through the pushed update.
        waitUntil(() -> HardwarePreferencesStore.getLastLocaPetLocation(account, 30001).lat == 31241100);
    }

    @Test
    @Config(shadows = ShadowAMap.class)
    public void withTheServerOutOfReachTheCachedPositionIsShown() {
        Account account = signIn("13800000001");
        PetLocationBean cached = new PetLocationBean();
        cached.petId = 30001;
        cached.lat = 31225000;
        cached.lng = 121468000;
        HardwarePreferencesStore.saveLastLocaPetLocation(account, cached);
        HardwareActivity home = Robolectric.buildActivity(HardwareActivity.class).setup().get();
        waitUntil(() -> home.findViewById(R.id.hardware_location).getVisibility() == View.VISIBLE);
        // Port 1 on the loopback address refuses connections, so requests after this fail; finally
        // restores the base URL for later tests.
        HttpProtocolFactory.setBaseUrl("http://127.0.0.1:1");
        try {
            home.findViewById(R.id.hardware_location).performClick();
            HardwareWalkActivity location = startNext(HardwareWalkActivity.class);
            ShadowAMap map = mapOf(location);
            // The cached 31225000 and 121468000 millionths must appear on the map as 31.225,
            // 121.468.
            waitUntil(() -> map.positions.contains(new LatLng(31.225, 121.468)));
            assertEquals("Mimi's position", ((TextView) location.findViewById(R.id.pet_name)).getText().toString());
            assertEquals(View.INVISIBLE, location.findViewById(R.id.type).getVisibility());
        } finally {
            HttpProtocolFactory.setBaseUrl(server.getBaseUrl());
        }
    }

    /** Leo's Bobo (30002) and a second pet of his, a copy of Bobo, both wear a tracker. */
    private static void giveLeoATrackedPet(long id, String name) {
        JsonObject leo = server.store.require("users", 20002);
        // The new pet copies user 20002's first pet and changes only its id and name.
        JsonObject pet = leo.getAsJsonArray("pets").get(0).getAsJsonObject().deepCopy();
        pet.addProperty("id", id);
        pet.addProperty("name", name);
        leo.getAsJsonArray("pets").add(pet);
        // Both 30002 and the new id need a tracker row; existing rows are left alone, and missing
        // ones are cloned from tracker 30001 and given uid 20002.
        for (long tracked : new long[]{30002, id}) {
            if (server.store.get("trackers", tracked) == null) {
                JsonObject tracker = server.store.require("trackers", 30001).deepCopy();
                tracker.addProperty("id", tracked);
                tracker.addProperty("uid", 20002);
                server.store.insert("trackers", tracker);
            }
        }
    }

    @Test
    public void switchingPetsShowsTheOtherPetsPosition() {
        giveLeoATrackedPet(30003, "Coco");
        Account account = signIn("13800000002");
        HardwareApi.tracker(server).setPosition(30002, 39.9050, 116.4100);
        HardwareApi.tracker(server).setPosition(30003, 39.9150, 116.4200);
        HardwareWalkActivity location = open(R.id.hardware_location);
        TextView name = (TextView) location.findViewById(R.id.pet_name);
        // The screen opens on pet 30002, whose name starts with Bobo.
        waitUntil(() -> name.getText().toString().startsWith("Bobo"));
        location.findViewById(R.id.public_pet_icon).performClick();
        PetListSlideView pets = (PetListSlideView) location.findViewById(R.id.pet_choice_view);
        assertTrue(pets.isShowing());
        // Child 1 of the pet list is the added second pet, so the name switches to Coco and its
        // stored location fills in.
        pets.getChildAt(1).performClick();
        waitUntil(() -> name.getText().toString().startsWith("Coco"));
        waitUntil(() -> HardwarePreferencesStore.getLastLocaPetLocation(account, 30003) != null
                && HardwarePreferencesStore.getLastLocaPetLocation(account, 30003).lat == 39915000);
        // The choice is remembered as this account's last chosen pet.
        assertEquals(30003, HardwarePreferencesStore.getLastChoiceLocationPet(account));
    }

    @Test
    public void tappingTheShownPetAgainKeepsItsLivePosition() {
        // the rows are taken out again
        JsonObject leo = server.store.require("users", 20002);
        // Records whether 30002 already had a tracker, so finally removes only a row this test
        // added.
        boolean boboHadOne = server.store.get("trackers", 30002) != null;
        giveLeoATrackedPet(30013, "Kiki");
        try {
            Account account = signIn("13800000002");
            HardwareApi.tracker(server).setPosition(30002, 39.9050, 116.4100);
            HardwareWalkActivity location = open(R.id.hardware_location);
            waitUntil(() -> HardwarePreferencesStore.getLastLocaPetLocation(account, 30002) != null
                    && HardwarePreferencesStore.getLastLocaPetLocation(account, 30002).lat == 39905000);
            location.findViewById(R.id.public_pet_icon).performClick();
            PetListSlideView pets = (PetListSlideView) location.findViewById(R.id.pet_choice_view);
            assertTrue(pets.isShowing());
            // Child 0 is the pet already shown; picking it again must not stop its live updates.
            pets.getChildAt(0).performClick();
            // Bobo moves: the push still reaches the app
            HardwareApi.tracker(server).setPosition(30002, 39.9060, 116.4110);
            waitUntil(() -> HardwarePreferencesStore.getLastLocaPetLocation(account, 30002).lat == 39906000);
            assertTrue(((TextView) location.findViewById(R.id.pet_name)).getText().toString().startsWith("Bobo"));
        } finally {
            // Drops the last pet, the 30013 copy appended by giveLeoATrackedPet.
            leo.getAsJsonArray("pets").remove(leo.getAsJsonArray("pets").size() - 1);
            server.store.remove("trackers", 30013);
            if (!boboHadOne) {
                server.store.remove("trackers", 30002);
            }
        }
    }

    @Test
    @Config(shadows = ShadowAMap.class)
    public void theDaysRouteReplaysAndTheDateStripMarksDaysWithARoute() {
        signIn("13800000001");
        long now = System.currentTimeMillis();
        long today = TimeUtils.getDayMills(now);
        // The first point is a minute ago but never before today's start: run at 00:00:30, now -
        // 60000 falls yesterday, so first becomes today, keeping all three points on today's
        // route.
        long first = Math.max(today, now - 60000);
        // north, then east
        HardwareApi.tracker(server).setPosition(30001, 31.2300, 121.4700, first);
        // Points 1 ms apart: 0.001 degrees north, then 0.0012 degrees east.
        HardwareApi.tracker(server).setPosition(30001, 31.2310, 121.4700, first + 1);
        HardwareApi.tracker(server).setPosition(30001, 31.2310, 121.4712, first + 2);
        HardwareWalkActivity track = open(R.id.hardware_track);
        DateSwitchViewPager strip = (DateSwitchViewPager) track.findViewById(R.id.date_switch);
        // Today's cell in the strip, tagged by its day start, must be activated for having a route
        // and selected as the shown day.
        waitUntil(() -> {
            View cell = strip.findViewWithTag(today);
            return cell != null && cell.isActivated() && cell.isSelected();
        });
        // the route's start and end, and the pet on its first point
        ShadowAMap map = mapOf(track);
        // Three markers are expected: the route's start, its end, then the pet.
        waitUntil(() -> map.markers.size() == 3);
        LatLng start = map.positions.get(0);
        LatLng end = map.positions.get(1);
        Marker pet = map.markers.get(2);
        assertEquals(start, pet.getPosition());
        assertEquals(new LatLng(31.2310, 121.4712), end);
        // the replay walks the pet along the route and puts it back on the start
        TextView button = (TextView) track.findViewById(R.id.track_text);
        track.findViewById(R.id.track_layout).performClick();
        Set<LatLng> visited = new HashSet<>();
        // The pet's positions are sampled until the button reads Pause, then until it reads Replay
        // again, covering the whole replay.
        waitUntil(() -> {
            visited.add(pet.getPosition());
            return "Pause".equals(button.getText().toString());
        });
        waitUntil(() -> {
            visited.add(pet.getPosition());
            return "Replay".equals(button.getText().toString());
        });
        boolean north = false;
        boolean east = false;
        for (LatLng at : visited) {
            // Each counts only a point strictly inside its leg, so the ends of the route don't
            // count and the replay must have shown in-between positions on both legs.
            north |= at.longitude == 121.4700 && at.latitude > 31.2301 && at.latitude < 31.2309;
            east |= Math.abs(at.latitude - 31.2310) < 1e-9 && at.longitude > 121.4701 && at.longitude < 121.4712;
        }
        assertTrue(visited.toString(), north && east);
        // Once the replay ends, the pet must return to the route's start.
        waitUntil(() -> start.equals(pet.getPosition()));
    }

    @Test
    @Config(shadows = ShadowAMap.class)
    public void aDayPickedInTheCalendarShowsThatDaysRoute() {
        signIn("13800000001");
        // One hour into yesterday, so the day is fixed whatever time the test runs.
        long yesterday = TimeUtils.getDayMills(System.currentTimeMillis() - 86400000L) + 3600000L;
        HardwareApi.tracker(server).setPosition(30001, 39.9000, 116.4000, yesterday);
        HardwareApi.tracker(server).setPosition(30001, 39.9010, 116.4010, yesterday + 60000);
        HardwareWalkActivity track = open(R.id.hardware_track);
        ShadowAMap map = mapOf(track);
        LatLng end = new LatLng(39.9010, 116.4010);
        ((TitleBar) track.findViewById(R.id.hardware_content).findViewById(R.id.titleBar)).getRightView().performClick();
        PetCalendarActivity calendar = startNext(PetCalendarActivity.class);
        // Before the calendar answers, yesterday's end point is not on the map.
        assertFalse(map.positions.contains(end));
        // what the calendar answers for the day tapped
        shadowOf(track).receiveResult(calendar.getIntent(), 1, new Intent().putExtra("time", yesterday));
        waitUntil(() -> map.positions.contains(end));
        // The strip's cell tagged with yesterday's day start must become the selected one.
        View day = ((DateSwitchViewPager) track.findViewById(R.id.date_switch)).findViewWithTag(TimeUtils.getDayMills(yesterday));
        assertTrue(day.isSelected());
    }

    @Test
    @Config(shadows = ShadowAMap.class)
    public void aPausedReplayGoesOnFromWhereItWasPaused() throws Exception {
        signIn("13800000001");
        // a walk due east along one street, three days ago
        long day = TimeUtils.getDayMills(System.currentTimeMillis() - 3 * 86400000L) + 7200000L;
        HardwareApi.tracker(server).setPosition(30001, 31.2320, 121.4700, day);
        HardwareApi.tracker(server).setPosition(30001, 31.2320, 121.4900, day + 60000);
        HardwareWalkActivity track = open(R.id.hardware_track);
        ShadowAMap map = mapOf(track);
        ((TitleBar) track.findViewById(R.id.hardware_content).findViewById(R.id.titleBar)).getRightView().performClick();
        PetCalendarActivity calendar = startNext(PetCalendarActivity.class);
        shadowOf(track).receiveResult(calendar.getIntent(), 1, new Intent().putExtra("time", day));
        LatLng start = new LatLng(31.2320, 121.4700);
        // the start mark and the pet on it
        waitUntil(() -> Collections.frequency(map.positions, start) == 2);
        View button = track.findViewById(R.id.track_layout);
        button.performClick();
        AtomicReference<Marker> pet = new AtomicReference<>();
        waitUntil(() -> {
            for (Marker marker : map.markers) {
                // on its way, past the first third; the end mark lies at 121.4900
                if (marker.getPosition().longitude > 121.4760 && marker.getPosition().longitude < 121.4890) {
                    pet.set(marker);
                }
            }
            return pet.get() != null;
        });
        // The replay advances for a second of looper time before the pause tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.performClick();
        // Real time is also allowed to pass after each tap, besides looper time.
        Thread.sleep(300);
        double paused = pet.get().getPosition().longitude;
        assertTrue(paused < 121.4900);
        // played on, then paused again a moment later: further east, not back near the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.performClick();
        Thread.sleep(300);
        // A resume that restarted from the start would leave the pet west of the first paused
        // longitude.
        assertTrue(paused + " then " + pet.get().getPosition().longitude, pet.get().getPosition().longitude > paused);
    }

    private static Location fix(double lat, double lng) {
        // Fixes come from the GPS provider, the one the tests enable on the shadow
        // LocationManager.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    @Test
    @Config(shadows = ShadowAMap.class)
    public void thePhonesFixesMoveItsMarkerWhileTheFenceSessionRuns() {
        signIn("13800000001");
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known fix places the phone's first marker at 31.2304, 121.4737.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.2304, 121.4737));
        HardwareWalkActivity fence = open(R.id.hardware_fence);
        ShadowAMap map = mapOf(fence);
        waitUntil(() -> map.positions.contains(new LatLng(31.2304, 121.4737)));
        // The phone's marker is the one at the index where its position was recorded.
        Marker me = map.markers.get(map.positions.indexOf(new LatLng(31.2304, 121.4737)));
        fence.findViewById(R.id.setting_layout).performClick();
        // The fence switch sits in the popup opened by the settings button.
        Switch on = (Switch) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fence_switch);
        on.setChecked(true);
        // the fence session runs: the phone's next fix moves my marker
        waitUntil(() -> {
            // A new fix is sent on every poll, so a fix that arrives before the session listens
            // doesn't stall the wait.
            shadowOf(manager).simulateLocation(fix(31.2310, 121.4740));
            return new LatLng(31.2310, 121.4740).equals(me.getPosition());
        });
        // the session ends with the fence: fixes no longer come
        on.setChecked(false);
        shadowOf(manager).simulateLocation(fix(31.2320, 121.4750));
        // Idling delivers anything pending; the marker must stay at the last fix received while
        // the fence was on.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(31.2310, 121.4740), me.getPosition());
    }

    @Test
    public void theFenceTurnsOnAndItsRadiusIsKeptByTheServer() {
        Account account = signIn("13800000001");
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.2304, 121.4737));
        HardwareWalkActivity fence = open(R.id.hardware_fence);
        fence.findViewById(R.id.setting_layout).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Switch on = (Switch) popup.findViewById(R.id.fence_switch);
        // Flips the switch from whatever state is stored, so the test works from either start; the
        // stored flag must follow at once.
        on.setChecked(!HardwarePreferencesStore.getFenceEnableByPetId(account, 30001));
        assertEquals(on.isChecked(), HardwarePreferencesStore.getFenceEnableByPetId(account, 30001));
        // tapped as a user would: RadioGroup.check() also reports the button it unchecks (100 m),
        // whose request could reach the server after the 50 m ones
        popup.findViewById(2).performClick();
        // The server's tracker record must end with the 50 m radius.
        waitUntil(() -> HardwareApi.tracker(server).require(30001).get("fence").getAsInt() == 50);
        // kept on the device once the server's answer is in
        waitUntil(() -> HardwarePreferencesStore.getFenceByPetId(account, 30001) == 50);
        on.setChecked(false);
        // Turning the fence off updates the stored flag at once, and the screen stays in fence
        // mode.
        assertFalse(HardwarePreferencesStore.getFenceEnableByPetId(account, 30001));
        assertTrue(fence.getCurrentMode() == HardwareWalkActivity.MODE_FENCE);
    }
}
