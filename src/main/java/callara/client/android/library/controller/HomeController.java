/*
 * Asks the account's HttpHomeStore for the weather at a coordinate, through the inherited
 * runDataController with cache params named "Weather".
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.WeatherInfoBean;
import callara.client.android.library.store.remote.HttpHomeStore;

/**
 * Home data: the walking weather where the user is.
 */
public class HomeController extends BaseControllers {

    /**
     * One shared instance, created by the holder class on first use.
     */
    public static HomeController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final HomeController INSTANCE = new HomeController();
    }

    private HomeController() {
    }

    /** lat/lng in millionths of a degree; readCache answers the last weather first. */
    public Controller getWeather(final Account account, boolean readCache, final long lat, final long lng,
                                 Listener<WeatherInfoBean> listener) {
        // The cache params hold only the name, with no coordinate, so one entry serves every
        // position.
        return runDataController(new ControllerCacheParams(readCache, true, "Weather"), account, listener,
                new ControllerRunnable<WeatherInfoBean>() {
                    @Override
                    public WeatherInfoBean run(Controller controller) throws ClientException {
                        // lat and lng go to the store unchanged; for example, 39.9 degrees is
                        // passed as 39900000.
                        return account.getHttpStoreManager().getStore(HttpHomeStore.class).getWeather(controller.getTag(), lat, lng);
                    }
                });
    }
}
