package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.http.protocol.AccountHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * 帐号相关协议访问类。
 */
public interface HttpAccountStore {

    /** Signs a phone number in with the code the SMS service sent it. */
    @ProtocolClazz(AccountHttpProtocol.class)
    LoginBean login(
            @ProtocolTag String tag
            , @ProtocolParam(name = "countryCode") String countryCode
            , @ProtocolParam(name = "phone") String phone
            , @ProtocolParam(name = "code") String code
            ) throws ClientException;
}
