/*
 * Declares the one home request, bound to HomeHttpProtocol, that returns a WeatherInfoBean for a
 * point.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.http.bean.WeatherInfoBean;
import callara.client.android.library.http.protocol.HomeHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Home calls: the walking weather at a point (millionths of a degree).
 */
public interface HttpHomeStore {

    /**
     * lat and lng are longs, so a degree value must be scaled first: 31.230416° is sent as
     * 31230416.
     */
    @ProtocolClazz(HomeHttpProtocol.class)
    WeatherInfoBean getWeather(
            @ProtocolTag String tag
            , @ProtocolParam(name = "lat") long lat
            , @ProtocolParam(name = "lng") long lng
            ) throws ClientException;
}
