/*
 * Declares the user calls. They read profiles, change the relations named by addFriend, specialAdd
 * and setBlack and their undo calls, and list fans, friends and attentions. They also cover
 * collecting, phone rebinding appeals, search, profile edits, covers and notes. HttpStoreManager's
 * proxy posts each call to the main host under UserHttpProtocol's path plus the method name, with
 * ProtocolParam names as the JSON keys and the tag used only for cancelling. Only addFriend's
 * petId is autoFilter, so everywhere else zeros, empty strings and false are sent as given.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.GetMyPostsBean;
import callara.client.android.library.http.bean.GetProfessionalInvitationsBean;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.GetUserFansesBean;
import callara.client.android.library.http.bean.GetUserFriendsBean;
import callara.client.android.library.http.bean.SearchUsersBean;
import callara.client.android.library.http.bean.SysUserInfoBean;
import callara.client.android.library.http.bean.UserCenterBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.http.protocol.UserHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * The users' calls to the server (UserHttpProtocol).
 */
public interface HttpUserStore {

    /**
     * Sends an empty JSON object; the only identifying data is the uid and token headers that
     * HttpStoreManager adds to every request.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    UserCenterBean userCenter(
            @ProtocolTag String tag
            ) throws ClientException;

    /**
     * getUserInfo and getSysUserInfo post the same {"uid": n} body and differ only in the last URL
     * segment and the bean that is parsed.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoBean getUserInfo(
            @ProtocolTag String tag
            , @ProtocolParam(name = "uid") long uid
            ) throws ClientException;

    @ProtocolClazz(UserHttpProtocol.class)
    SysUserInfoBean getSysUserInfo(
            @ProtocolTag String tag
            , @ProtocolParam(name = "uid") long uid
            ) throws ClientException;

    /**
     * petId is left out when it is 0, so only {"uid": n} is sent in that case; uid itself is
     * always sent.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean addFriend(
            @ProtocolTag String tag
            , @ProtocolParam(name = "uid") long uid
            , @ProtocolParam(name = "petId", autoFilter = true) long petId
            ) throws ClientException;

    /**
     * This call and the four uid-only calls below give false when parseAnswer yields null, as
     * every boolean store method does.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean delFriend(
            @ProtocolTag String tag
            , @ProtocolParam(name = "uid") long uid
            ) throws ClientException;

    @ProtocolClazz(UserHttpProtocol.class)
    boolean specialAdd(
            @ProtocolTag String tag
            , @ProtocolParam(name = "uid") long uid
            ) throws ClientException;

    @ProtocolClazz(UserHttpProtocol.class)
    boolean specialDel(
            @ProtocolTag String tag
            , @ProtocolParam(name = "uid") long uid
            ) throws ClientException;

    @ProtocolClazz(UserHttpProtocol.class)
    boolean setBlack(
            @ProtocolTag String tag
            , @ProtocolParam(name = "uid") long uid
            ) throws ClientException;

    @ProtocolClazz(UserHttpProtocol.class)
    boolean cancelBlack(
            @ProtocolTag String tag
            , @ProtocolParam(name = "uid") long uid
            ) throws ClientException;

    /**
     * Sends uid, pageNextNo, pageNum and pageSize together; the proxy does not choose between the
     * two paging keys.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserFansesBean getUserFanses(
            @ProtocolTag String tag
            , @ProtocolParam(name = "uid") long uid
            , @ProtocolParam(name = "pageNextNo") long pageNextNo
            , @ProtocolParam(name = "pageNum") int pageNum
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;

    @ProtocolClazz(UserHttpProtocol.class)
    GetUserFriendsBean getUserFriends(
            @ProtocolTag String tag
            , @ProtocolParam(name = "uid") long uid
            , @ProtocolParam(name = "pageNextNo") long pageNextNo
            , @ProtocolParam(name = "pageNum") int pageNum
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;

    /**
     * onlySpecial and withPets go out as JSON true or false, alongside all three paging values.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserAttentionsBean getUserAttentions(
            @ProtocolTag String tag
            , @ProtocolParam(name = "uid") long uid
            , @ProtocolParam(name = "onlySpecial") boolean onlySpecial
            , @ProtocolParam(name = "withPets") boolean withPets
            , @ProtocolParam(name = "pageNextNo") long pageNextNo
            , @ProtocolParam(name = "pageNum") int pageNum
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;

    /**
     * Answers with the same bean type as getUserAttentions but takes no onlySpecial or withPets
     * flags.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserAttentionsBean getUserCommonAttentions(
            @ProtocolTag String tag
            , @ProtocolParam(name = "uid") long uid
            , @ProtocolParam(name = "pageNextNo") long pageNextNo
            , @ProtocolParam(name = "pageNum") int pageNum
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;

    /**
     * Pages by pageNextNo and pageSize only, without pageNum.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetMyPostsBean getMyPosts(
            @ProtocolTag String tag
            , @ProtocolParam(name = "uid") long uid
            , @ProtocolParam(name = "pageNextNo") long pageNextNo
            , @ProtocolParam(name = "pageSize") int pageSize
            ) throws ClientException;

    /**
     * type and id are sent as given; collect and cancelCollect post the same body and differ only
     * in the URL's last segment.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean collect(
            @ProtocolTag String tag
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "id") long id
            ) throws ClientException;

    @ProtocolClazz(UserHttpProtocol.class)
    boolean cancelCollect(
            @ProtocolTag String tag
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "id") long id
            ) throws ClientException;

    /**
     * All ten fields go in one JSON body and images becomes a JSON array of strings; none of them
     * is autoFilter, so empty strings are sent as empty strings.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean appealUpdateBindPhone(
            @ProtocolTag String tag
            , @ProtocolParam(name = "countryCode") String countryCode
            , @ProtocolParam(name = "oldMobile") String oldMobile
            , @ProtocolParam(name = "newMobile") String newMobile
            , @ProtocolParam(name = "password") String password
            , @ProtocolParam(name = "newPassword") String newPassword
            , @ProtocolParam(name = "realName") String realName
            , @ProtocolParam(name = "regAddress") String regAddress
            , @ProtocolParam(name = "commonAddress") String commonAddress
            , @ProtocolParam(name = "regTime") String regTime
            , @ProtocolParam(name = "images") List<String> images
            ) throws ClientException;

    /**
     * keyword is sent even when it is empty.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    SearchUsersBean searchUsers(
            @ProtocolTag String tag
            , @ProtocolParam(name = "keyword") String keyword
            ) throws ClientException;

    /**
     * Like userCenter, posts an empty JSON object and relies on the uid and token headers.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetProfessionalInvitationsBean getProfessionalInvitations(
            @ProtocolTag String tag
            ) throws ClientException;

    /** Changes the signed-in user's own details the call names (null ones stay); answers the user. */
    @ProtocolClazz(UserHttpProtocol.class)
    UserBean updateUserInfo(
            @ProtocolTag String tag
            , @ProtocolParam(name = "nickName") String nickName
            , @ProtocolParam(name = "icon") String icon
            , @ProtocolParam(name = "signText") String signText
            ) throws ClientException;

    /** The covers a user may choose for the own space. */
    @ProtocolClazz(UserHttpProtocol.class)
    List<String> getCovers(
            @ProtocolTag String tag
            ) throws ClientException;

    /**
     * cover is sent as given, empty or not; a null answer gives false.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean updateCover(
            @ProtocolTag String tag
            , @ProtocolParam(name = "cover") String cover
            ) throws ClientException;

    /** Keeps the note the signed-in user sees for the user. */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean setUserNote(
            @ProtocolTag String tag
            , @ProtocolParam(name = "uid") long uid
            , @ProtocolParam(name = "note") String note
            ) throws ClientException;
}
