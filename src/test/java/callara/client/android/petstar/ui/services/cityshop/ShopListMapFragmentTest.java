/*
 * Runs the city shop screen with ShadowAMap, which records the marker positions and the camera
 * listener. The first test grants location permissions and injects a GPS fix, then waits for the
 * user's own marker. It then fires the recorded camera listener, and compares the markers with the
 * category-1 shops in the store, both rounded to four decimals. The second test opens the screen
 * twice, letting background work finish each time, and checks that the first category is still
 * selected on the second visit.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.LinearLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import callara.client.android.AppTestCase;
import callara.client.android.ShadowAMap;
import callara.client.android.petstar.R;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city shops map: the first category's shops around the user, as markers on the AMap.
 */
@Config(shadows = ShadowAMap.class)
public class ShopListMapFragmentTest extends AppTestCase {

    /**
     * The store's shops and the markers are rounded alike to four decimals. The fixed US locale
     * keeps the decimal point a dot, so 31.23 becomes "31.2300" in any locale.
     */
    private static String place(double lat, double lng) {
        return String.format(java.util.Locale.US, "%.4f,%.4f", lat, lng);
    }

    private static Set<String> shopsOf(long categoryId) {
        Set<String> positions = new HashSet<>();
        for (JsonObject shop : server.store.where("shops", "categoryId", categoryId)) {
            // The store keeps coordinates as integer millionths of a degree, so dividing by 1e6
            // gives degrees: 31230000 becomes 31.23.
            positions.add(place(shop.get("lat").getAsLong() / 1e6, shop.get("lng").getAsLong() / 1e6));
        }
        return positions;
    }

    @Test
    public void theFirstCategorysShopsAroundMeAreMarkers() {
        signIn("13800000001");
        // Both permissions are granted before the activity is built, so it can ask for the
        // location at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2300);
        fix.setLongitude(121.4700);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix);

        ShopMainActivity shops = Robolectric.buildActivity(ShopMainActivity.class).setup().get();
        final ShadowAMap map = mapOf(shops);
        // located: my marker is on the map, and the camera goes to me
        waitUntil(() -> map.positions.size() == 1);
        // The first marker must be the user's own, at the latitude of the fix.
        assertEquals(31.2300, map.positions.get(0).latitude, 1e-9);

        // Calls the recorded listener as if the camera had settled on the user at zoom 15. More
        // markers are then expected to appear.
        map.cameraListener.onCameraChangeFinish(new CameraPosition(new LatLng(31.2300, 121.4700), 15, 0, 0));
        waitUntil(() -> map.positions.size() > 1);
        Set<String> hospitals = shopsOf(1);
        Set<String> shown = new HashSet<>();
        for (LatLng marker : map.positions) {
            shown.add(place(marker.latitude, marker.longitude));
        }
        // besides mine
        assertTrue(shown.remove(place(31.2300, 121.4700)));
        // containsAll together with equal sizes means the shown set equals the set of category-1
        // shops. Shops at the same rounded place count once.
        assertTrue(shown.toString(), hospitals.containsAll(shown));
        assertEquals(hospitals.size(), shown.size());
    }
    @Test
    public void theShownCategoryStaysMarkedWhenTheListArrivesAgain() throws Exception {
        signIn("13900004219");
        // the first visit keeps the category list, so the next one shows it at once and then again
        // as the server sends it
        ActivityController<ShopMainActivity> first = Robolectric.buildActivity(ShopMainActivity.class).setup();
        // Lets the first visit finish loading and keep the category list before it is destroyed.
        finishBackgroundWork();
        first.pause().stop().destroy();
        ShopMainActivity shops = Robolectric.buildActivity(ShopMainActivity.class).setup().get();
        finishBackgroundWork();
        LinearLayout categories = (LinearLayout) shops.findViewById(R.id.category_layout);
        assertTrue(categories.getChildCount() > 1);
        // The first category must still be selected after the list is shown again from the server.
        assertTrue(categories.getChildAt(0).isSelected());
    }
}
