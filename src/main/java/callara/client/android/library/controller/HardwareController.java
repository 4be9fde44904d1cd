/*
 * Reads and writes tracker data through the account's HttpHardwareStore. Each request is wrapped
 * in a ControllerRunnable and run by the inherited runDataController or runCommandController, with
 * no cache params. Three calls also write to HardwarePreferencesStore inside run, before returning
 * their result. Live positions are saved as the last position for the screen that asked, a fence
 * radius is saved once the server accepts it, and the device list saves each positive fence
 * radius. startSession, the route and the history calls only pass on the server's answer.
 */
package callara.client.android.library.controller;

import java.util.List;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.bean.HardwareWalkTimeIntervalBean;
import callara.client.android.library.http.bean.DeviceListBean;
import callara.client.android.library.http.bean.LocationsBean;
import callara.client.android.library.http.bean.PetLocationBean;
import callara.client.android.library.http.bean.PetLocationListBean;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.library.store.remote.HttpHardwareStore;

/**
 * The pet tracker on the server: live positions, the fence, a day's route, the days with routes.
 */
public class HardwareController extends BaseControllers {

    /**
     * One shared instance, created by the holder class on first use.
     */
    public static HardwareController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final HardwareController INSTANCE = new HardwareController();
    }

    private HardwareController() {
    }

    /** type 1: location screen, 2: fence screen. */
    public Controller getDeviceLocation(final Account account, final int type, final List<Long> petIds,
                                        Listener<PetLocationListBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<PetLocationListBean>() {
            @Override
            public PetLocationListBean run(Controller controller) throws ClientException {
                PetLocationListBean result = account.getHttpStoreManager().getStore(HttpHardwareStore.class)
                        .getDeviceLocation(controller.getTag(), type, petIds);
                // With a null list nothing is saved, and the result is still returned.
                if (result.petLocations != null) {
                    for (PetLocationBean location : result.petLocations) {
                        // Any type other than 1 is saved as a walk position, so type 2 and any
                        // unknown value take the same branch.
                        if (type == 1) {
                            HardwarePreferencesStore.saveLastLocaPetLocation(account, location);
                        } else {
                            HardwarePreferencesStore.saveLastWalkPetLocation(account, location);
                        }
                    }
                }
                return result;
            }
        });
    }

    /** Sets the fence radius (m) on the server and keeps it on the device. */
    public Controller setFence(final Account account, final long petId, final int radius, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                boolean done = account.getHttpStoreManager().getStore(HttpHardwareStore.class).setFence(controller.getTag(), petId, radius);
                // The radius is kept on the device only when the server reports success, so a
                // failed call leaves the stored radius as it was.
                if (done) {
                    HardwarePreferencesStore.saveFenceByPetId(account, petId, radius);
                }
                return done;
            }
        });
    }

    public Controller startSession(final Account account, final List<Long> petIds, Listener<HardwareWalkTimeIntervalBean> listener) {
        // Runs as a command and keeps nothing on the device.
        return runCommandController(account, listener, new ControllerRunnable<HardwareWalkTimeIntervalBean>() {
            @Override
            public HardwareWalkTimeIntervalBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpHardwareStore.class).startSession(controller.getTag(), petIds);
            }
        });
    }

    /** The route of the day that holds time (ms). */
    public Controller getPetLocationList(final Account account, final long petId, final long time, Listener<LocationsBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<LocationsBean>() {
            @Override
            public LocationsBean run(Controller controller) throws ClientException {
                // One day per call; petId and time go to the store unchanged.
                return account.getHttpStoreManager().getStore(HttpHardwareStore.class).getPetLocationList(controller.getTag(), petId, time);
            }
        });
    }

    /** The day starts (ms) with a route between the two times of "start,end". */
    public Controller getSportsHistory(final Account account, final long petId, final String times, Listener<List<Long>> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<List<Long>>() {
            @Override
            public List<Long> run(Controller controller) throws ClientException {
                // times is sent as the string it is, and nothing here parses or checks the
                // "start,end" shape.
                return account.getHttpStoreManager().getStore(HttpHardwareStore.class).getSportsHistory(controller.getTag(), petId, times);
            }
        });
    }

    /** The user's trackers; their fence radii are kept on the device. */
    public Controller getDevices(final Account account, Listener<DeviceListBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<DeviceListBean>() {
            @Override
            public DeviceListBean run(Controller controller) throws ClientException {
                DeviceListBean result = account.getHttpStoreManager().getStore(HttpHardwareStore.class).getDevices(controller.getTag());
                if (result.devices != null) {
                    for (DeviceListBean.Device device : result.devices) {
                        // A radius of 0 or below is skipped, so it never overwrites a radius saved
                        // earlier for that pet.
                        if (device.fence > 0) {
                            HardwarePreferencesStore.saveFenceByPetId(account, device.petId, device.fence);
                        }
                    }
                }
                return result;
            }
        });
    }
}
