/*
 * Exercises the hardware, walk and geocoding controllers against the test server. Each test signs
 * in a phone number, starts a call with a Result listener and waits on the main looper until an
 * answer or an error arrives. Tests then check the returned beans and, where the controller
 * caches, what HardwarePreferencesStore holds afterwards. Device 30001 gets its position and
 * battery through the server's tracker API before it is queried.
 */
package callara.client.android.library.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import callara.client.android.AppTestCase;
import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetWalkListBean;
import callara.client.android.library.http.bean.LocationsBean;
import callara.client.android.library.http.bean.PetLocationListBean;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import petstar.server.HardwareApi;

/**
 * The tracker, nearby-walker and reverse-lookup calls the walk and tracker screens rest on,
 * against the server and its tracker stand-in.
 */
public class HardwareControllerTest extends AppTestCase {

    /** Collects a controller's answer or error. */
    private static class Result<T> extends Listener<T> {
        /**
         * Stays null when the call ends in an error, so value and error together show which way
         * the call ended.
         */
        final AtomicReference<T> value = new AtomicReference<>();
        final AtomicReference<ClientException> error = new AtomicReference<>();

        @Override
        public void onNext(Controller controller, T result) {
            value.set(result);
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            error.set(e);
        }

        /**
         * Waits up to waitUntil's 10 s for either outcome, then returns the value, which is null
         * after an error; error tests therefore call await and then read error.
         */
        T await() {
            waitUntil(() -> value.get() != null || error.get() != null);
            return value.get();
        }
    }

    @Test
    public void trackerPositionBatteryAndAddressReachTheAppAndAreCachedForErrors() {
        Account account = signIn("13800000001");
        // Position and battery are set on the tracker before the request, so the answer should
        // carry exactly these values.
        HardwareApi.tracker(server).setPosition(30001, 31.2311, 121.4741);
        HardwareApi.tracker(server).setBattery(30001, 15);
        Result<PetLocationListBean> result = new Result<>();
        // Asks for a single device, 30001, with the signed-in account.
        HardwareController.getInstance().getDeviceLocation(account, 1, Arrays.asList(30001L), result);
        PetLocationListBean bean = result.await();
        assertEquals(1, bean.petLocations.size());
        assertEquals(15, bean.petLocations.get(0).electricity);
        assertEquals(31.2311, bean.petLocations.get(0).getLat(), 1e-6);
        // The reverse-lookup address must begin with the city name expected for these coordinates.
        assertTrue(bean.petLocations.get(0).address.startsWith("上海"));
        // The reading must be flagged as new data.
        assertTrue(bean.petLocations.get(0).isNewdata());
        // the fallback a location error shows
        assertEquals(121.4741, HardwarePreferencesStore.getLastLocaPetLocation(account, 30001).getLng(), 1e-6);
    }

    @Test
    public void someoneElsesPetHasNoTracker() {
        Account account = signIn("13800000002");
        Result<PetLocationListBean> result = new Result<>();
        // A second account asks for the same device 30001; await returns null here, and the error
        // is what the test checks.
        HardwareController.getInstance().getDeviceLocation(account, 1, Arrays.asList(30001L), result);
        result.await();
        assertNotNull(result.error.get());
    }

    @Test
    public void fenceRadiusIsKeptAndMustBePositive() {
        Account account = signIn("13800000001");
        Result<Boolean> set = new Result<>();
        // A radius of 300 is accepted and stored locally for the pet.
        HardwareController.getInstance().setFence(account, 30001, 300, set);
        assertTrue(set.await());
        assertEquals(300, HardwarePreferencesStore.getFenceByPetId(account, 30001));
        Result<Boolean> bad = new Result<>();
        // A radius of 0 is refused, and the stored value is still 300 afterwards, so a failed set
        // leaves the local copy untouched.
        HardwareController.getInstance().setFence(account, 30001, 0, bad);
        bad.await();
        assertNotNull(bad.error.get());
        assertEquals(300, HardwarePreferencesStore.getFenceByPetId(account, 30001));
    }

    @Test
    public void dayRouteAndDaysWithData() {
        Account account = signIn("13800000001");
        long day = 1700006400000L; // a day start in the JVM's zone is computed by the server
        // Two fixes, one hour (3,600,000 ms) and two hours (7,200,000 ms) after the day start.
        HardwareApi.tracker(server).setPosition(30001, 31.20, 121.40, day + 3600000);
        HardwareApi.tracker(server).setPosition(30001, 31.21, 121.41, day + 7200000);
        Result<LocationsBean> route = new Result<>();
        // Asks for the route up to the later fix's time; both fixes must be in it, and the
        // assertion allows more.
        HardwareController.getInstance().getPetLocationList(account, 30001, day + 7200000, route);
        assertTrue(route.await().getTrackLocationList().size() >= 2);
        Result<List<Long>> days = new Result<>();
        // The range is a "start,end" string of milliseconds: from 30 days (30 × 86,400,000 ms)
        // before the day start to one day after, which covers the fixes set above.
        HardwareController.getInstance().getSportsHistory(account, 30001, (day - 86400000L * 30) + "," + (day + 86400000L), days);
        assertTrue(days.await().size() >= 1);
    }

    @Test
    public void walkersAreFoundOnlyInsideTheBox() {
        Account account = signIn("13800000001");
        Result<GetWalkListBean> shanghai = new Result<>();
        // Both boxes pass their corners in the same argument order; the box named for Shanghai
        // must hold exactly two walkers and the far one none.
        WalkPetController.getInstance().getWalkMaps(account, 31300000, 121400000, 31200000, 121500000, 0, 0, 40, shanghai);
        assertEquals(2, shanghai.await().walkList.size());
        Result<GetWalkListBean> nowhere = new Result<>();
        WalkPetController.getInstance().getWalkMaps(account, 10100000, 10000000, 10000000, 10100000, 0, 0, 40, nowhere);
        assertEquals(0, nowhere.await().walkList.size());
    }

    @Test
    public void reverseLookupNamesTheNearestCity() {
        Account account = signIn("13800000001");
        Result<com.amap.api.services.geocoder.RegeocodeAddress> address = new Result<>();
        // Coordinates in Beijing must resolve to the expected city name.
        BusinessControllers.getInstance().getRegeocodeAddress(account, 39.905, 116.41, address);
        assertEquals("北京", address.await().getCity());
        Result<String> far = new Result<>();
        // The point at 0.5, 0.5 must end in an error; await returns null here, so the error is
        // what is asserted.
        BusinessControllers.getInstance().getAddress(account, 0.5, 0.5, far);
        far.await();
        assertNotNull(far.error.get());
    }
}
