/*
 * Declares the expert recommendation call. HttpStoreManager turns it into a POST to the main host
 * under ProfessionalHttpProtocol's path, ending in getRecommendList.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.http.bean.ProfessionalListBean;
import callara.client.android.library.http.protocol.ProfessionalHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Expert (professional) calls.
 */
public interface HttpProfessionalStore {

    /**
     * The body is {"type": n}; type is not autoFilter, so 0 is sent as it is.
     */
    @ProtocolClazz(ProfessionalHttpProtocol.class)
    ProfessionalListBean getRecommendList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "type") int type
            ) throws ClientException;
}
