/*
 * Wraps HttpBusinessStore calls for the configuration, SMS verify codes, ads and reverse
 * geocoding, each run through the shared BaseControllers helpers. Reads use runDataController,
 * with only the ads passing cache params, while the two verify-code calls use
 * runCommandController. Both reverse lookups take degrees and send millionths of a degree to the
 * server. getRegeocodeAddress also converts the server's RegeocodeBean into the map SDK's
 * RegeocodeAddress, so callers can treat it like a lookup made by the SDK itself.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ConfigureBean;
import callara.client.android.library.http.bean.RegeocodeBean;
import callara.client.android.library.store.remote.HttpBusinessStore;

/**
 * The app's business settings (the launch ad) and the SMS verify codes.
 */
public class BusinessControllers extends BaseControllers {

    /**
     * Lazy holder singleton: the instance is built when getInstance is first called.
     */
    public static BusinessControllers getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final BusinessControllers INSTANCE = new BusinessControllers();
    }

    private BusinessControllers() {
    }

    public Controller getConfigure(final Account account, Listener<ConfigureBean> listener) {
        // No cache params, so the configuration is always read from the server.
        return runDataController(null, account, listener, new ControllerRunnable<ConfigureBean>() {
            @Override
            public ConfigureBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getConfigure(controller.getTag());
            }
        });
    }

    /**
     * All arguments go to the store unchanged. type and accountId select what the code is for on
     * the server side, and the answer is whatever GetVerifyCodeBean the store returns.
     */
    public Controller getVerifyCode(final Account account, final String countryCode, final String phone, final int type, final long accountId,
                                    Listener<GetVerifyCodeBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetVerifyCodeBean>() {
            @Override
            public GetVerifyCodeBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class)
                        .getVerifyCode(controller.getTag(), countryCode, phone, type, accountId);
            }
        });
    }

    /**
     * The result is the store's Boolean answer for this code, phone and type. The same
     * countryCode, phone, type and accountId used to request the code should be passed here.
     */
    public Controller checkVerifyCode(final Account account, final String countryCode, final String phone, final int type, final String code,
                                      final long accountId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class)
                        .checkVerifyCode(controller.getTag(), countryCode, phone, type, code, accountId);
            }
        });
    }

    /**
     * The ads of one place (AdBean.ADS_TYPE_*); readCache answers the cached list first, saveCache
     * keeps the new one.
     */
    public Controller getAdverts(final Account account, boolean readCache, boolean saveCache, final int placeType,
                                 Listener<AdListBean> listener) {
        // The cache key is "Adverts" plus placeType, so each ad place has its own entry. readCache
        // and saveCache are passed separately, so a caller can refresh the cache without reading
        // it, or read it without overwriting it.
        return runDataController(new ControllerCacheParams(readCache, saveCache, "Adverts", placeType), account, listener,
                new ControllerRunnable<AdListBean>() {
                    @Override
                    public AdListBean run(Controller controller) throws ClientException {
                        return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getAdverts(controller.getTag(), placeType);
                    }
                });
    }

    /** The server's reverse lookup of a point (degrees) to its address. */
    public Controller getAddress(final Account account, final double lat, final double lng, Listener<String> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<String>() {
            @Override
            public String run(Controller controller) throws ClientException {
                // Degrees are scaled to millionths and rounded, not truncated. For example, lat
                // 39.9087 times 1000000 may come out as 39908699.999… in floating point;
                // Math.round turns that into 39908700, where a cast would give 39908699.
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class)
                        .getAddress(controller.getTag(), Math.round(lat * 1000000), Math.round(lng * 1000000));
            }
        });
    }

    /** The server's reverse lookup of a point (degrees), as the map SDK's address type. */
    public Controller getRegeocodeAddress(final Account account, final double lat, final double lng,
                                          Listener<com.amap.api.services.geocoder.RegeocodeAddress> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<com.amap.api.services.geocoder.RegeocodeAddress>() {
            @Override
            public com.amap.api.services.geocoder.RegeocodeAddress run(Controller controller) throws ClientException {
                RegeocodeBean bean = account.getHttpStoreManager().getStore(HttpBusinessStore.class)
                        .getRegeocodeAddress(controller.getTag(), Math.round(lat * 1000000), Math.round(lng * 1000000));
                // Only city, district and the formatted address are copied from the server's bean;
                // every other field of the SDK address keeps the default a freshly constructed
                // RegeocodeAddress has.
                com.amap.api.services.geocoder.RegeocodeAddress address = new com.amap.api.services.geocoder.RegeocodeAddress();
                address.setCity(bean.city);
                address.setDistrict(bean.district);
                address.setFormatAddress(bean.formatAddress);
                return address;
            }
        });
    }
}
