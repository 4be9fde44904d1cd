package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.http.bean.ConfigureBean;
import callara.client.android.library.http.protocol.BusinessHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * 业务相关协议访问类。
 */
public interface HttpBusinessStore {

    @ProtocolClazz(BusinessHttpProtocol.class)
    ConfigureBean getConfigure(
            @ProtocolTag String tag
            ) throws ClientException;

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
}
