/*
 * Offers three pet-walk server calls as one shared instance: walkers inside a map box, storing a
 * finished walk, and reading one walk back. Each method wraps its request in a ControllerRunnable
 * and hands it to BaseControllers, which runs it on a worker thread and delivers the listener
 * callbacks on the main thread. The runnable gets the HttpWalkStore from the account and passes
 * the controller's tag, so cancelling the controller can break off the HTTP call. Only getWalkInfo
 * uses the cache: it is keyed by "WalkInfo" plus the walk id.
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
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.http.bean.GetWalkListBean;
import callara.client.android.library.store.remote.HttpWalkStore;

/**
 * Pet walks on the server: walkers near a map box, a finished walk stored, one walk read back.
 */
public class WalkPetController extends BaseControllers {

    /**
     * The holder class is initialized on the first call here, and class initialization makes sure
     * the one instance is created once, even across threads.
     */
    public static WalkPetController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final WalkPetController INSTANCE = new WalkPetController();
    }

    /**
     * Private, so getInstance is the only way to obtain a controller.
     */
    private WalkPetController() {
    }

    /** Walkers in the box from (leftUpLat, leftUpLng) to (rightDownLat, rightDownLng), with their distance to (avgLat, avgLon). */
    public Controller getWalkMaps(final Account account, final long leftUpLat, final long leftUpLng, final long rightDownLat,
                                  final long rightDownLng, final long avgLat, final long avgLon, final int pageSize,
                                  Listener<GetWalkListBean> listener) {
        // With null cache params there is no cache read or save, so every map query goes to the
        // server.
        return runDataController(null, account, listener, new ControllerRunnable<GetWalkListBean>() {
            @Override
            public GetWalkListBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpWalkStore.class).getWalkMaps(controller.getTag(),
                        leftUpLat, leftUpLng, rightDownLat, rightDownLng, avgLat, avgLon, pageSize);
            }
        });
    }

    /** Stores a finished walk; answers its id. */
    public Controller addWalk(final Account account, final WalkBean walk, Listener<Long> listener) {
        // A write goes through runCommandController: there is no cache, and a RuntimeException
        // reaches the listener as a ClientException with the default failure message.
        return runCommandController(account, listener, new ControllerRunnable<Long>() {
            @Override
            public Long run(Controller controller) throws ClientException {
                // Joins the pet ids with commas and no leading separator: pets 3 and 7 give "3,7",
                // and an empty pet list gives "".
                StringBuilder petIds = new StringBuilder();
                for (PetBean pet : walk.pets) {
                    petIds.append(petIds.length() == 0 ? "" : ",").append(pet.id);
                }
                IdBean id = account.getHttpStoreManager().getStore(HttpWalkStore.class).addWalk(controller.getTag(),
                        petIds.toString(), walk.startTime, walk.walkTime, walk.walkDistance, walk.getLocations(),
                        walk.address, walk.imageUrl, walk.getImageUrls());
                // Only the numeric id of the server's IdBean reply is handed to the listener.
                return id.id;
            }
        });
    }

    /**
     * Reads one walk. When readCache is true, the listener first gets onCacheComplete or
     * onCacheFail, then the server's result. Saving is always on, so each non-null result replaces
     * the cached copy.
     */
    public Controller getWalkInfo(final Account account, boolean readCache, final long walkId, Listener<WalkBean> listener) {
        return runDataController(new ControllerCacheParams(readCache, true, "WalkInfo", walkId), account, listener,
                new ControllerRunnable<WalkBean>() {
                    @Override
                    public WalkBean run(Controller controller) throws ClientException {
                        return account.getHttpStoreManager().getStore(HttpWalkStore.class).getWalkInfo(controller.getTag(), walkId);
                    }
                });
    }
}
