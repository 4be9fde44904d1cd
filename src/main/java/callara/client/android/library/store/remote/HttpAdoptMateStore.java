/*
 * Declares the adoption and mate requests as annotated interface methods: each names
 * AdoptMateHttpProtocol as its protocol class, takes a tag as its first argument and marks every
 * other argument with its request parameter name. The parameters whose 0 stands for no filter or
 * an unknown position carry autoFilter = true, while sortId, pageNum, pageSize, petId and the ids
 * picking one post do not. Every method declares ClientException for a failed call.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.http.protocol.AdoptMateHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Adoption and mate calls.
 */
public interface HttpAdoptMateStore {

    /**
     * A 0 city, province, race or sex filters nothing; sortId 1 is newest first, 2 nearest first;
     * lat and lng are in millionths of a degree (0 when unknown).
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    GetMateListBean getMatePetsList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "cityId", autoFilter = true) int cityId
            , @ProtocolParam(name = "provinceId", autoFilter = true) int provinceId
            , @ProtocolParam(name = "raceId", autoFilter = true) int raceId
            , @ProtocolParam(name = "sexId", autoFilter = true) int sexId
            , @ProtocolParam(name = "sortId") int sortId
            , @ProtocolParam(name = "lat", autoFilter = true) long lat
            , @ProtocolParam(name = "lng", autoFilter = true) long lng
            , @ProtocolParam(name = "pageNum") int pageNum
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;

    /**
     * A mate post of the user's pet, where the user is: the area, the address ("" when unknown)
     * and lat, lng in millionths of a degree (0 when unknown).
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    MateDetailBean publishMate(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petId") long petId
            , @ProtocolParam(name = "content") String content
            , @ProtocolParam(name = "provinceId", autoFilter = true) int provinceId
            , @ProtocolParam(name = "cityId", autoFilter = true) int cityId
            , @ProtocolParam(name = "address") String address
            , @ProtocolParam(name = "lat", autoFilter = true) long lat
            , @ProtocolParam(name = "lng", autoFilter = true) long lng
            ) throws ClientException;

    /**
     * Fetches one mate post by its mateId; it answers with the same MateDetailBean type
     * publishMate returns, so a just-published post and a fetched one can be handled alike.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    MateDetailBean getMateDetail(
            @ProtocolTag String tag
            , @ProtocolParam(name = "mateId") long mateId
            ) throws ClientException;

    /**
     * Deletes the mate post with this id and answers with a plain boolean rather than a bean.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    boolean deleteMate(
            @ProtocolTag String tag
            , @ProtocolParam(name = "mateId") long mateId
            ) throws ClientException;

    /**
     * The adoption side has only a detail call and a delete call here, both keyed by adoptId
     * instead of mateId.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    AdoptDetailBean getAdoptDetail(
            @ProtocolTag String tag
            , @ProtocolParam(name = "adoptId") long adoptId
            ) throws ClientException;

    /**
     * Mirrors deleteMate for adoption posts; adoptId and mateId are separate parameter names, so
     * an id of one kind must not be passed to the other call.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    boolean deleteAdopt(
            @ProtocolTag String tag
            , @ProtocolParam(name = "adoptId") long adoptId
            ) throws ClientException;
}
