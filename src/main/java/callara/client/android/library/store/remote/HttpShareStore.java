/*
 * Declares the share calls as annotated methods that HttpStoreManager's proxy carries out. Each
 * call posts its ProtocolParam values as JSON keys to the main host under ShareHttpProtocol's
 * path, ending in the method's own name, since no method here has ProtocolHost or ProtocolMethod.
 * The tag argument is never sent; it only registers the connection so that cancel(tag) can break
 * it off. autoFilter drops atUid, attachment, partyId and petId from the body when they are 0 or
 * empty. Answers are parsed into each method's generic return type, and a boolean method gives
 * false when parsing yields null.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.http.bean.ChoiceSharesBean;
import callara.client.android.library.http.bean.GetPartyShareListBean;
import callara.client.android.library.http.bean.GetRecommendPetList;
import callara.client.android.library.http.bean.GetShareLikesBean;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.http.protocol.ShareHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/** The share calls: the choice and recommend lists, a share with its reviews and likes, parties' shares. */
public interface HttpShareStore {

    /**
     * tagType, pageNextNo and pageSize are always sent, zeros included, because none of them is
     * autoFilter.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    ChoiceSharesBean getChoiceShares(
            @ProtocolTag String tag
            , @ProtocolParam(name = "tagType") int tagType
            , @ProtocolParam(name = "pageNextNo") long pageNextNo
            , @ProtocolParam(name = "pageSize") int pageSize
    ) throws ClientException;

    /**
     * Posts an empty JSON object; the generic List<TagBean> return type reaches parseAnswer, so
     * the elements can be built as TagBean.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    List<TagBean> getChoiceTags(
            @ProtocolTag String tag
    ) throws ClientException;

    /**
     * Takes lat before lng, while getRecommendPetList takes lng first; the JSON keys come out the
     * same either way, so swapped arguments pass the proxy unnoticed.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    AttentionsBean getRecommendAttentions(
            @ProtocolTag String tag
            , @ProtocolParam(name = "lat") long lat
            , @ProtocolParam(name = "lng") long lng
    ) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    GetRecommendPetList getRecommendPetList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "lng") long lng
            , @ProtocolParam(name = "lat") long lat
    ) throws ClientException;

    /**
     * likeShare and unlikeShare give false both on a false answer and when parseAnswer yields
     * null.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    boolean likeShare(
            @ProtocolTag String tag
            , @ProtocolParam(name = "shareId") long shareId
    ) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    boolean unlikeShare(
            @ProtocolTag String tag
            , @ProtocolParam(name = "shareId") long shareId
    ) throws ClientException;

    /**
     * Answers with ShareBean, the same type that addShare returns.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    ShareBean getShareDetail(
            @ProtocolTag String tag
            , @ProtocolParam(name = "shareId") long shareId
    ) throws ClientException;

    /**
     * Pages by pageNum, while getShareLikes below pages by pageNextNo.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetShareReviewsBean getShareReviews(
            @ProtocolTag String tag
            , @ProtocolParam(name = "shareId") long shareId
            , @ProtocolParam(name = "pageNum") int pageNum
            , @ProtocolParam(name = "pageSize") int pageSize
    ) throws ClientException;

    /** type 1 reviews the share, type 2 replies to atUid. */
    @ProtocolClazz(ShareHttpProtocol.class)
    IdBean reviewShare(
            @ProtocolTag String tag
            , @ProtocolParam(name = "shareId") long shareId
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "atUid", autoFilter = true) long atUid
            , @ProtocolParam(name = "content") String content
    ) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    boolean deleteShare(
            @ProtocolTag String tag
            , @ProtocolParam(name = "shareId") long shareId
    ) throws ClientException;

    /**
     * Both shareId and reviewId are always sent; neither is filtered, so a 0 reviewId still goes
     * out.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    boolean deleteShareReview(
            @ProtocolTag String tag
            , @ProtocolParam(name = "shareId") long shareId
            , @ProtocolParam(name = "reviewId") long reviewId
    ) throws ClientException;

    /** type 1 newest first, 2 most liked first. */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetPartyShareListBean getPartyShares(
            @ProtocolTag String tag
            , @ProtocolParam(name = "partyId") long partyId
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "pageNextNo") long pageNextNo
            , @ProtocolParam(name = "pageNum") int pageNum
            , @ProtocolParam(name = "pageSize") int pageSize
    ) throws ClientException;

    /**
     * Sends pageNextNo and pageSize only; no pageNum key is added.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetShareLikesBean getShareLikes(
            @ProtocolTag String tag
            , @ProtocolParam(name = "shareId") long shareId
            , @ProtocolParam(name = "pageNextNo") long pageNextNo
            , @ProtocolParam(name = "pageSize") int pageSize
    ) throws ClientException;

    /**
     * Adds a share: type 1 a photo at url, 3 a video at url with its thumbnail as attachment;
     * imageSize "width,height"; into the party and for the pet when they are not 0.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    ShareBean addShare(
            @ProtocolTag String tag
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "content") String content
            , @ProtocolParam(name = "url") String url
            , @ProtocolParam(name = "attachment", autoFilter = true) String attachment
            , @ProtocolParam(name = "imageSize") String imageSize
            , @ProtocolParam(name = "partyId", autoFilter = true) long partyId
            , @ProtocolParam(name = "petId", autoFilter = true) long petId
    ) throws ClientException;
}
