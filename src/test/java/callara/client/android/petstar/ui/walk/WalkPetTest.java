package callara.client.android.petstar.ui.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import callara.client.android.AppTestCase;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.R;

/**
 * A walk from the walk screen: started with a pet, points added, finished and stored on the
 * server, where others see it nearby.
 */
public class WalkPetTest extends AppTestCase {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aWalkIsStartedGrowsAndIsStoredWithItsRoute() {
        Account account = signIn("13800000001");
        WalkPetManager.getInstance().clearLastWalkPetBean(account);
        ClientLocation here = new ClientLocation();
        here.latitude = 31.2300;
        here.longitude = 121.4730;
        ClientLocationStore.getInstance().saveLastClientLocation(here);
        WalkNearListActivity near = Robolectric.buildActivity(WalkNearListActivity.class).setup().get();
        // the walking weather where the user is, and the walkers around
        waitUntil(() -> "18°C".equals(((TextView) near.findViewById(R.id.temperature)).getText().toString()));
        assertEquals("\u2605\u2605\u2605\u2605\u2606", ((TextView) near.findViewById(R.id.stars_view)).getText().toString());
        RecyclerView walkers = (RecyclerView) near.findViewById(R.id.recycle_view);
        waitUntil(() -> walkers.getAdapter().getItemCount() == 2);
        assertEquals(1, ((RecyclerView) near.findViewById(R.id.pets_recycler_view)).getAdapter().getItemCount());
        near.findViewById(R.id.start).performClick();
        WalkingPetActivity walking = startNext(WalkingPetActivity.class);
        assertEquals(30001, walking.getWalkPetCacheBean().pets.get(0).id);

        ClientLocationStore.getInstance().saveLastClientLatLng(new ClientLatLng(31.2304, 121.4737));
        walking.findViewById(R.id.location_me).performClick();
        idle();
        ClientLocationStore.getInstance().saveLastClientLatLng(new ClientLatLng(31.2314, 121.4757));
        walking.findViewById(R.id.location_me).performClick();
        idle();
        WalkBean walk = walking.getWalkPetCacheBean();
        assertEquals(2, walk.getTrackLocationList().size());
        assertTrue(walk.walkDistance > 150);
        assertTrue(WalkPetManager.getInstance().isValidWalk(walk));

        walking.findViewById(R.id.finish_walk).performClick();
        WalkTrackActivity track = startNext(WalkTrackActivity.class);
        // what the map's picture of the route hands on once drawn
        track.stopWalk(null);
        waitUntil(() -> track.getWalkBean().walkId > 0);
        JsonObject stored = server.store.get("walks", track.getWalkBean().walkId);
        assertEquals("31230400,121473700|31231400,121475700", stored.get("locations").getAsString());
        assertEquals(null, WalkPetManager.getInstance().getWalkingCacheBean(account));
    }

    @Test
    public void anOldOrFarWalkIsNotResumed() {
        Account account = signIn("13800000002");
        WalkBean walk = WalkPetManager.getInstance().startWalk(account, account.getPets());
        assertTrue(WalkPetManager.getInstance().isValidWalking(walk, null));
        walk.startTime = walk.lastAddTime = 1;
        walk.addLocation(31.2304, 121.4737);
        assertTrue(WalkPetManager.getInstance().isValidWalking(walk, new ClientLatLng(31.2305, 121.4737)));
        assertFalse(WalkPetManager.getInstance().isValidWalking(walk, new ClientLatLng(31.3, 121.4737)));
        walk.lastAddTime = System.currentTimeMillis() - WalkPetManager.RESUME_MILLIS - 1000;
        assertFalse(WalkPetManager.getInstance().isValidWalking(walk, null));
        // a single point is no walk worth storing
        assertFalse(WalkPetManager.getInstance().isValidWalk(walk));
    }
}
