/*
 * Declares the single statistics call, which HttpStoreManager posts under StatisticsHttpProtocol's
 * path.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.http.protocol.StatisticsHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Sends statistics events to the server: a numbered event (eventId) or a named one (eventName).
 */
public interface HttpStatisticsStore {

    /**
     * eventId 0, a null or empty eventName and a null or empty keyValues are left out of the JSON,
     * so a call with eventId 0 sends only the name; time and eventUid are always sent.
     */
    @ProtocolClazz(StatisticsHttpProtocol.class)
    boolean addEvent(
            @ProtocolTag String tag
            , @ProtocolParam(name = "eventId", autoFilter = true) long eventId
            , @ProtocolParam(name = "eventName", autoFilter = true) String eventName
            , @ProtocolParam(name = "keyValues", autoFilter = true) String keyValues
            , @ProtocolParam(name = "time") long time
            , @ProtocolParam(name = "eventUid") long eventUid
            ) throws ClientException;
}
