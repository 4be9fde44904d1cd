package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.http.protocol.PartyHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/** The party calls. */
public interface HttpPartyStore {

    /** @param type 0 all parties, 1 those the user took part in */
    @ProtocolClazz(PartyHttpProtocol.class)
    List<PartyBean> getPartyList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "type") int type
    ) throws ClientException;

    @ProtocolClazz(PartyHttpProtocol.class)
    PartyBean getPartyDetail(
            @ProtocolTag String tag
            , @ProtocolParam(name = "partyId") long partyId
    ) throws ClientException;

    /** The number of new shares in the parties the user subscribed to. */
    @ProtocolClazz(PartyHttpProtocol.class)
    long myActivityDynamic(
            @ProtocolTag String tag
    ) throws ClientException;
}
