/*
 * Declares the walk calls that HttpStoreManager posts under WalkHttpProtocol's path: a map query
 * by bounding box, adding a walk, and reading one walk back by id.
 */
package callara.client.android.library.store.remote;

import java.util.List;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.bean.WalkpetImageUrlBean;
import callara.client.android.library.http.bean.GetWalkListBean;
import callara.client.android.library.http.protocol.WalkHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Pet walk calls. Coordinates are in millionths of a degree.
 */
public interface HttpWalkStore {

    /**
     * Sends the two corner points, an average point and pageSize. The keys come from the
     * annotations as written, so the average longitude travels as avgLon while the corners use
     * Lng.
     */
    @ProtocolClazz(WalkHttpProtocol.class)
    GetWalkListBean getWalkMaps(
            @ProtocolTag String tag
            , @ProtocolParam(name = "leftUpLat") long leftUpLat
            , @ProtocolParam(name = "leftUpLng") long leftUpLng
            , @ProtocolParam(name = "rightDownLat") long rightDownLat
            , @ProtocolParam(name = "rightDownLng") long rightDownLng
            , @ProtocolParam(name = "avgLat") long avgLat
            , @ProtocolParam(name = "avgLon") long avgLon
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;

    /**
     * address and imageUrl are left out when null or empty. petIds and locations are plain strings
     * whose format the proxy does not check, and Gson writes imageUrls as a JSON array of bean
     * objects.
     */
    @ProtocolClazz(WalkHttpProtocol.class)
    IdBean addWalk(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petIds") String petIds
            , @ProtocolParam(name = "startTime") long startTime
            , @ProtocolParam(name = "walkTime") long walkTime
            , @ProtocolParam(name = "walkDistance") int walkDistance
            , @ProtocolParam(name = "locations") String locations
            , @ProtocolParam(name = "address", autoFilter = true) String address
            , @ProtocolParam(name = "imageUrl", autoFilter = true) String imageUrl
            , @ProtocolParam(name = "imageUrls") List<WalkpetImageUrlBean> imageUrls
            ) throws ClientException;

    /**
     * walkId is always sent, 0 included.
     */
    @ProtocolClazz(WalkHttpProtocol.class)
    WalkBean getWalkInfo(
            @ProtocolTag String tag
            , @ProtocolParam(name = "walkId") long walkId
            ) throws ClientException;
}
