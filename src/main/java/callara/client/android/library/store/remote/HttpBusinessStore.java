/*
 * Declares the general business requests, each bound to BusinessHttpProtocol: the app
 * configuration, SMS verification codes and their check, the adverts for a placement, and turning
 * a point into an address. Each method takes a tag first and declares ClientException for a failed
 * call. The two address calls take the same lat and lng and differ only in how much of the address
 * they return.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.http.bean.ConfigureBean;
import callara.client.android.library.http.bean.RegeocodeBean;
import callara.client.android.library.http.protocol.BusinessHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * 业务相关协议访问类。
 */
public interface HttpBusinessStore {

    /**
     * Takes nothing but the tag; its ConfigureBean is the same type SystemPreferencesStore saves
     * as the launch ad.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    ConfigureBean getConfigure(
            @ProtocolTag String tag
            ) throws ClientException;

    /**
     * checkVerifyCode takes the same countryCode, phone, type and accountId as this call, plus the
     * code that was received, so the values used here are the ones to pass back there.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    GetVerifyCodeBean getVerifyCode(
            @ProtocolTag String tag
            , @ProtocolParam(name = "countryCode") String countryCode
            , @ProtocolParam(name = "phone") String phone
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "accountId", autoFilter = true) long accountId
            ) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    boolean checkVerifyCode(
            @ProtocolTag String tag
            , @ProtocolParam(name = "countryCode") String countryCode
            , @ProtocolParam(name = "phone") String phone
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "code") String code
            , @ProtocolParam(name = "accountId", autoFilter = true) long accountId
            ) throws ClientException;

    /**
     * placeType picks which advert placement is asked for; all its adverts come back in one
     * AdListBean.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    AdListBean getAdverts(
            @ProtocolTag String tag
            , @ProtocolParam(name = "placeType") int placeType
            ) throws ClientException;

    /** The address at a point (millionths of a degree). */
    @ProtocolClazz(BusinessHttpProtocol.class)
    String getAddress(
            @ProtocolTag String tag
            , @ProtocolParam(name = "lat") long lat
            , @ProtocolParam(name = "lng") long lng
            ) throws ClientException;

    /** The city, district and full address at a point (millionths of a degree). */
    @ProtocolClazz(BusinessHttpProtocol.class)
    RegeocodeBean getRegeocodeAddress(
            @ProtocolTag String tag
            , @ProtocolParam(name = "lat") long lat
            , @ProtocolParam(name = "lng") long lng
            ) throws ClientException;
}
