package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.store.remote.HttpCityServiceStore;

/**
 * City services: the shop categories and the shops of a category on the map.
 */
public class CityServiceController extends BaseControllers {

    public static CityServiceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final CityServiceController INSTANCE = new CityServiceController();
    }

    private CityServiceController() {
    }

    /** The shop categories of a city (lat, lng in millionths of a degree). */
    public Controller getCategoryList(final Account account, boolean needCache, final int cityId, final long lat, final long lng,
                                      Listener<CityCategoryListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, true, "getCityCategoryList", cityId), account, listener,
                new ControllerRunnable<CityCategoryListBean>() {
                    @Override
                    public CityCategoryListBean run(Controller controller) throws ClientException {
                        return account.getHttpStoreManager().getStore(HttpCityServiceStore.class)
                                .getCategoryList(controller.getTag(), cityId, lat, lng);
                    }
                });
    }

    /**
     * The shops of a category nearest the map point lat, lng, with their distance from the user at
     * userLat, userLng (all in millionths of a degree); a cityId of 0 or less is any city.
     */
    public Controller getBusinessMapInfo(final Account account, boolean needCache, final long categoryId, final int cityId, final long lat,
                                         final long lng, final long userLat, final long userLng, final int pageSize,
                                         Listener<BusinessListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "getBusinessMapInfo", categoryId, cityId, lat, lng),
                account, listener, new ControllerRunnable<BusinessListBean>() {
                    @Override
                    public BusinessListBean run(Controller controller) throws ClientException {
                        return account.getHttpStoreManager().getStore(HttpCityServiceStore.class).getBusinessMapInfo(controller.getTag(),
                                categoryId, cityId, lat, lng, userLat, userLng, pageSize);
                    }
                });
    }
}
