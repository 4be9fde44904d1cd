/*
 * Gives adoption and mate posts their list, detail, publish and delete calls, each wrapping one
 * HttpAdoptMateStore request in a ControllerRunnable. Reads go through runDataController and
 * writes through runCommandController, always passing the caller's Account and Listener. Each
 * write also overrides onPostRun to post an event on the common event bus, so other screens can
 * react to a published or deleted post. Only the mate list passes cache params; every other read
 * passes null. All state lives in the account's store manager; the controller itself holds none.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDeleteEvent;
import callara.client.android.library.events.MateDeleteEvent;
import callara.client.android.library.events.MatePublishCompleteEvent;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.store.remote.HttpAdoptMateStore;
import callara.client.android.support.EventBusUtil;

/**
 * Adoption and mate posts.
 */
public class AdoptMateController extends BaseControllers {

    /**
     * The holder class is initialized by the JVM only on first access, so the single instance is
     * created lazily and thread-safely on the first getInstance call.
     */
    public static AdoptMateController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final AdoptMateController INSTANCE = new AdoptMateController();
    }

    /**
     * With the constructor private, SingletonHolder.INSTANCE stays the only instance.
     */
    private AdoptMateController() {
    }

    /**
     * The mate posts of an area, race and sex, newest first (sortId 1) or nearest first (2), with
     * their distance from lat, lng (millionths of a degree). Only the first page is cached.
     */
    public Controller getMatePetsList(final Account account, boolean needCache, final int cityId, final int provinceId, final int raceId,
                                      final int sexId, final int sortId, final long lat, final long lng, final int pageNum,
                                      final int pageSize, long pageNextNo, Listener<GetMateListBean> listener) {
        // Only a pageNum of 0 or 1 gets cache params, so page 2 and later always go to the server.
        // The key is "getMatePetsList" with cityId, provinceId, raceId, sexId, sortId and
        // pageSize; lat and lng are not part of it. needCache only decides whether the cached copy
        // is read, and the result is always saved.
        ControllerCacheParams cacheParams = pageNum <= 1
                ? new ControllerCacheParams(needCache, true, "getMatePetsList", cityId, provinceId, raceId, sexId, sortId, pageSize) : null;
        return runDataController(cacheParams, account, listener, new ControllerRunnable<GetMateListBean>() {
            @Override
            public GetMateListBean run(Controller controller) throws ClientException {
                // The controller's tag goes with each store request; this line looks the store up
                // inline, which is equivalent to the store helper below.
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getMatePetsList(controller.getTag(), cityId,
                        provinceId, raceId, sexId, sortId, lat, lng, pageNum, pageSize);
            }
        });
    }

    /**
     * Publishes a mate post of the user's pet where the user is (location null when unknown).
     * Posts MatePublishCompleteEvent.
     */
    public Controller publishMate(final Account account, final long petId, final String content, final ClientLocation location,
                                  Listener<MateDetailBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<MateDetailBean>() {
            @Override
            public MateDetailBean run(Controller controller) throws ClientException {
                // Every location-derived argument falls back separately when location is null:
                // province and city become 0, the address text becomes "", and both coordinates
                // become 0. Otherwise the address text is location.toString() and the coordinates
                // come from getLongLat and getLongLng.
                return store(account).publishMate(controller.getTag(), petId, content,
                        location == null ? 0 : location.getProvinceId(), location == null ? 0 : location.getCityId(),
                        location == null ? "" : location.toString(), location == null ? 0 : location.getLongLat(),
                        location == null ? 0 : location.getLongLng());
            }

            @Override
            public void onPostRun(Controller controller, MateDetailBean result) {
                // The event carries no data, so receivers only learn that some mate post was
                // published and must reload whatever they show.
                EventBusUtil.getInstance().getCommonEventBus().post(new MatePublishCompleteEvent());
            }
        });
    }

    public Controller getMateDetail(final Account account, final long mateId, Listener<MateDetailBean> listener) {
        // Null cache params, so the mate detail is always fetched fresh and never stored.
        return runDataController(null, account, listener, new ControllerRunnable<MateDetailBean>() {
            @Override
            public MateDetailBean run(Controller controller) throws ClientException {
                return store(account).getMateDetail(controller.getTag(), mateId);
            }
        });
    }

    /** Deletes the user's own mate post. Posts MateDeleteEvent. */
    public Controller deleteMate(final Account account, final long mateId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return store(account).deleteMate(controller.getTag(), mateId);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // The event carries mateId, so a list can drop exactly that post without
                // reloading.
                EventBusUtil.getInstance().getCommonEventBus().post(new MateDeleteEvent(mateId));
            }
        });
    }

    public Controller getAdoptDetail(final Account account, final long adoptId, Listener<AdoptDetailBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<AdoptDetailBean>() {
            @Override
            public AdoptDetailBean run(Controller controller) throws ClientException {
                return store(account).getAdoptDetail(controller.getTag(), adoptId);
            }
        });
    }

    /** Deletes the user's own adoption post. Posts AdoptDeleteEvent. */
    public Controller deleteAdopt(final Account account, final long adoptId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return store(account).deleteAdopt(controller.getTag(), adoptId);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // Unlike the mate delete, this event carries no id, so receivers cannot tell which
                // adoption post was removed.
                EventBusUtil.getInstance().getCommonEventBus().post(new AdoptDeleteEvent());
            }
        });
    }

    /**
     * Shared lookup of the account's adoption/mate store, used by every method except the list.
     */
    private static HttpAdoptMateStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class);
    }
}
