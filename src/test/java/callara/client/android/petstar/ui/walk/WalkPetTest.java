/*
 * Runs walks end to end under Robolectric, with ShadowAMap in place of the map. The walk screen
 * starts a walk, and location points and a photo are fed in through ClientLocationStore and result
 * intents. Finishing the walk hands over to the track screen, whose map load stores the walk on
 * the test server. Other tests check a stored walk's replay, the pet choice limits, when an
 * unfinished walk may be resumed, and the clustering of nearby walkers, where ShadowProjection
 * gives a fixed screen-to-map scale. The location saved in ClientLocationStore is shared state
 * that tests set before opening the screens that read it.
 */
package callara.client.android.petstar.ui.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import callara.client.android.AppTestCase;
import callara.client.android.ShadowAMap;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.MeFragmentTest;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

/**
 * A walk from the walk screen: started with a pet, points and a photo added, finished, drawn with
 * its start and end and stored on the server, where others see it nearby; the walkers on the map,
 * clustered, open their spaces.
 */
public class WalkPetTest extends AppTestCase {

    /** The screen shows central Shanghai: 0.0005 degrees a pixel from 31.30 N, 121.40 E. */
    @Implements(Projection.class)
    public static class ShadowProjection {
        /**
         * Maps pixels linearly. The point (100, 200) gives 31.30 - 200 × 0.0005 = 31.20 N and
         * 121.40 + 100 × 0.0005 = 121.45 E, so 50 pixels span 0.025 degrees.
         */
        @Implementation
        protected LatLng fromScreenLocation(Point point) {
            return new LatLng(31.30 - point.y * 0.0005, 121.40 + point.x * 0.0005);
        }
    }

    /**
     * Lets one simulated second of main-looper work run between steps.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    @Config(shadows = ShadowAMap.class)
    public void aWalkIsStartedGrowsAndIsStoredWithItsRouteAndPhotos() throws Exception {
        // The last location is saved before the screens open, so the weather and the nearby
        // walkers are asked for around this point.
        ClientLocation here = new ClientLocation();
        here.latitude = 31.2300;
        here.longitude = 121.4730;
        ClientLocationStore.getInstance().saveLastClientLocation(here);
        // from the app's start, Me, walk
        MainActivity main = MeFragmentTest.openMe("13800000001");
        Account account = AccountManager.getInstance().getLoginAccount();
        main.findViewById(R.id.walk_layout).performClick();
        WalkNearListActivity near = startNext(WalkNearListActivity.class);
        // the walking weather where the user is, and the walkers around
        waitUntil(() -> "18°C".equals(((TextView) near.findViewById(R.id.temperature)).getText().toString()));
        assertEquals("\u2605\u2605\u2605\u2605\u2606", ((TextView) near.findViewById(R.id.stars_view)).getText().toString());
        RecyclerView walkers = (RecyclerView) near.findViewById(R.id.recycle_view);
        waitUntil(() -> walkers.getAdapter().getItemCount() == 2);
        assertEquals(1, ((RecyclerView) near.findViewById(R.id.pets_recycler_view)).getAdapter().getItemCount());
        near.findViewById(R.id.start).performClick();
        WalkingPetActivity walking = startNext(WalkingPetActivity.class);
        // The walk starts with the signed-in user's one pet, 30001.
        assertEquals(30001, walking.getWalkPetCacheBean().pets.get(0).id);

        // Each saved point is picked up when location_me is clicked. The two points are about
        // 0.001 degrees of latitude apart (about 111 m) and 0.002 degrees of longitude apart
        // (about 190 m at this latitude), around 220 m in all, which is why the distance is above
        // 150.
        ClientLocationStore.getInstance().saveLastClientLatLng(new ClientLatLng(31.2304, 121.4737));
        walking.findViewById(R.id.location_me).performClick();
        idle();
        ClientLocationStore.getInstance().saveLastClientLatLng(new ClientLatLng(31.2314, 121.4757));
        walking.findViewById(R.id.location_me).performClick();
        idle();
        // a photo on the way
        walking.findViewById(R.id.take_photo).performClick();
        // The photo comes back as a file Uri in the result of the activity that the take_photo
        // click started.
        Intent pick = shadowOf(walking).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("walk", ".png");
        shadowOf(walking).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        WalkBean walk = walking.getWalkPetCacheBean();
        assertEquals(2, walk.getTrackLocationList().size());
        assertEquals(1, walk.getImageUrls().size());
        assertTrue(walk.walkDistance > 150);
        assertTrue(WalkPetManager.getInstance().isValidWalk(walk));

        walking.findViewById(R.id.finish_walk).performClick();
        WalkTrackActivity track = startNext(WalkTrackActivity.class);
        ShadowAMap map = mapOf(track);
        // the map loads: the route is drawn, and its picture goes with the walk to the server
        map.loadedListener.onMapLoaded();
        waitUntil(() -> track.getWalkBean().walkId > 0);
        assertEquals(Arrays.asList(new LatLng(31.2304, 121.4737), new LatLng(31.2314, 121.4757)), map.positions);
        JsonObject stored = server.store.get("walks", track.getWalkBean().walkId);
        // Points are stored as latitude and longitude times one million, joined by a comma, with
        // points separated by a bar; for example, 31.2304 becomes 31230400.
        assertEquals("31230400,121473700|31231400,121475700", stored.get("locations").getAsString());
        assertTrue(stored.get("imageUrl").getAsString().startsWith("http"));
        assertEquals(1, stored.getAsJsonArray("imageUrls").size());
        // Once the walk is stored, no walk is left cached as in progress for the account.
        assertEquals(null, WalkPetManager.getInstance().getWalkingCacheBean(account));
        // the photos, as a slideshow
        track.findViewById(R.id.entertain_mode).performClick();
        idle();
        assertEquals(1, ((ViewPager) track.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertTrue(track.findViewById(R.id.viewPager).isShown());
    }

    @Test
    @Config(shadows = ShadowAMap.class)
    public void aStoredWalkShowsItsRouteAndPhotos() {
        signIn("13800000001");
        // launchToDetail starts the track screen for walk 45002 from a plain host, and startNext
        // picks it up.
        WalkTrackActivity.launchToDetail(Robolectric.buildActivity(Activity.class).setup().get(), 45002, null);
        WalkTrackActivity track = startNext(WalkTrackActivity.class);
        ShadowAMap map = mapOf(track);
        map.loadedListener.onMapLoaded();
        waitUntil(() -> map.positions.size() == 2);
        assertEquals(Arrays.asList(new LatLng(31.2294, 121.4727), new LatLng(31.2299, 121.4742)), map.positions);
        assertEquals(View.VISIBLE, track.findViewById(R.id.entertain_mode).getVisibility());
        assertEquals(1, ((ViewPager) track.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void oneToThreePetsGoOnAWalk() {
        // Three copies of Leo's first pet, with ids 30101 to 30103, are added to the server's user
        // record before signing in, so the account loads four pets.
        JsonObject leo = server.store.require("users", 20002);
        for (int i = 1; i <= 3; i++) {
            JsonObject pet = leo.getAsJsonArray("pets").get(0).getAsJsonObject().deepCopy();
            pet.addProperty("id", 30100 + i);
            leo.getAsJsonArray("pets").add(pet);
        }
        signIn("13800000002");
        WalkNearListActivity near = Robolectric.buildActivity(WalkNearListActivity.class).setup().get();
        RecyclerView pets = (RecyclerView) near.findViewById(R.id.pets_recycler_view);
        waitUntil(() -> pets.getAdapter().getItemCount() == 4);
        // the first pet, chosen, can't be left out alone; a fourth is one too many
        for (int i = 0; i < 4; i++) {
            // Each click gets a simulated second first. The first pet stays chosen, the second and
            // third are added, and the fourth is refused with the choose_pet_max toast, so the
            // walk starts with 30002, 30101 and 30102.
            idle();
            pets.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        assertEquals(near.getString(R.string.choose_pet_max), ShadowToast.getTextOfLatestToast());
        near.findViewById(R.id.start).performClick();
        WalkingPetActivity walking = startNext(WalkingPetActivity.class);
        List<Long> ids = new ArrayList<>();
        for (PetBean pet : walking.getWalkPetCacheBean().pets) {
            ids.add(pet.id);
        }
        assertEquals(Arrays.asList(30002L, 30101L, 30102L), ids);
    }

    @Test
    public void anOldOrFarWalkIsNotResumed() {
        Account account = signIn("13800000002");
        WalkBean walk = WalkPetManager.getInstance().startWalk(account, account.getPets());
        // A walk that has just started can be resumed when there is no location to compare.
        assertTrue(WalkPetManager.getInstance().isValidWalking(walk, null));
        // startTime and lastAddTime are set to 1 and one point is added. A point about 0.0001
        // degrees away still counts as near, while 31.3 N, some 7.7 km north, does not.
        walk.startTime = walk.lastAddTime = 1;
        walk.addLocation(31.2304, 121.4737);
        assertTrue(WalkPetManager.getInstance().isValidWalking(walk, new ClientLatLng(31.2305, 121.4737)));
        assertFalse(WalkPetManager.getInstance().isValidWalking(walk, new ClientLatLng(31.3, 121.4737)));
        // A last point older than RESUME_MILLIS by one second means the walk can no longer be
        // resumed.
        walk.lastAddTime = System.currentTimeMillis() - WalkPetManager.RESUME_MILLIS - 1000;
        assertFalse(WalkPetManager.getInstance().isValidWalking(walk, null));
        // a single point is no walk worth storing
        assertFalse(WalkPetManager.getInstance().isValidWalk(walk));
    }

    /** The marker put on a Shanghai walker (the others are mine), or null. */
    private static Marker clusterAt(ShadowAMap map) {
        // Reads positions and markers as parallel lists and returns the marker at the index of the
        // first matching position. Latitudes are compared within 1e-6 to allow for floating-point
        // error.
        for (int i = 0; i < map.positions.size(); i++) {
            double lat = map.positions.get(i).latitude;
            if (Math.abs(lat - 31.2314) < 1e-6 || Math.abs(lat - 31.2299) < 1e-6) {
                return map.markers.get(i);
            }
        }
        return null;
    }

    @Test
    @Config(shadows = {ShadowAMap.class, ShadowProjection.class})
    public void aClusterOfWalkersNearbyOpensTheirSpaces() {
        signIn("13800000001");
        ClientLocation here = new ClientLocation();
        here.latitude = 31.2300;
        here.longitude = 121.4730;
        ClientLocationStore.getInstance().saveLastClientLocation(here);
        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        ActivityController<WalkNearListActivity> screen = Robolectric.buildActivity(WalkNearListActivity.class).setup();
        WalkNearListActivity near = screen.get();
        ((TitleBar) near.findViewById(R.id.titleBar)).getRightView().performClick();
        ShadowAMap map = mapOf(near);
        // the camera rests, then moves on by some km: the walkers in the screen's box are asked for
        map.stopCamera(31.26, 121.47);
        map.stopCamera(31.23, 121.47);
        // the two Shanghai walks lie within 50 px of each other: one cluster
        waitUntil(() -> clusterAt(map) != null);
        map.markerListener.onMarkerClick(clusterAt(map));
        ViewPager cards = (ViewPager) near.findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(2, cards.getAdapter().getCount());
        // each card opens its walker's space
        Set<Long> opened = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            idle();
            // instantiateItem gives each card's view without the pager being laid out. The uids
            // from the started intents are gathered in a set, so card order does not matter.
            View card = (View) cards.getAdapter().instantiateItem(cards, i);
            card.findViewById(R.id.root_layout).performClick();
            Intent space = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(UserSpaceActivity.class.getName(), space.getComponent().getClassName());
            opened.add(space.getLongExtra("uid", 0));
        }
        assertEquals(new HashSet<>(Arrays.asList(25001L, 25002L)), opened);
        // closing the screen stops the ripples around me
        screen.pause().stop().destroy();
    }
}
