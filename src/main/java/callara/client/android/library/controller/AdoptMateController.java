package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.store.remote.HttpAdoptMateStore;

/**
 * Adoption and mate posts.
 */
public class AdoptMateController extends BaseControllers {

    public static AdoptMateController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final AdoptMateController INSTANCE = new AdoptMateController();
    }

    private AdoptMateController() {
    }

    /**
     * The mate posts of an area, race and sex, newest first (sortId 1) or nearest first (2), with
     * their distance from lat, lng (millionths of a degree). Only the first page is cached.
     */
    public Controller getMatePetsList(final Account account, boolean needCache, final int cityId, final int provinceId, final int raceId,
                                      final int sexId, final int sortId, final long lat, final long lng, final int pageNum,
                                      final int pageSize, long pageNextNo, Listener<GetMateListBean> listener) {
        ControllerCacheParams cacheParams = pageNum <= 1
                ? new ControllerCacheParams(needCache, true, "getMatePetsList", cityId, provinceId, raceId, sexId, sortId, pageSize) : null;
        return runDataController(cacheParams, account, listener, new ControllerRunnable<GetMateListBean>() {
            @Override
            public GetMateListBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getMatePetsList(controller.getTag(), cityId,
                        provinceId, raceId, sexId, sortId, lat, lng, pageNum, pageSize);
            }
        });
    }
}
