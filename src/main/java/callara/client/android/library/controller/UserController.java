/*
 * Wraps the account's HttpUserStore, and its HttpAccountStore for sign-in, in controllers. Each
 * public call builds a ControllerRunnable whose run does the request with the controller's tag.
 * Its optional onPostRun updates the Account or a UserBean and then posts an event on the common
 * EventBus. The Account passed in is the one whose store serves the request and whose cached space
 * and user get changed. Two write paths first upload local photos through UploadController's
 * synchronous call and then send the returned URLs. The system-account checks at the end only
 * compare uids with the fixed sets.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.CoverUpdateEvent;
import callara.client.android.library.http.bean.GetMyPostsBean;
import callara.client.android.library.http.bean.GetProfessionalInvitationsBean;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.GetUserFansesBean;
import callara.client.android.library.http.bean.GetUserFriendsBean;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.http.bean.SearchUsersBean;
import callara.client.android.library.http.bean.SysUserInfoBean;
import callara.client.android.library.http.bean.UserCenterBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.store.remote.HttpAccountStore;
import callara.client.android.library.store.remote.HttpUserStore;
import callara.client.android.support.EventBusUtil;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Users: signing in, the user centre and spaces, follows, special care, the blacklist, user
 * lists, a user's posts, collections, the account appeal, and the app's own system accounts; the
 * own details, sign and cover, and notes on users.
 * Reads go through runDataController with a cache key of a name plus the query parameters;
 * writes go through runCommandController and post their EventBus event once the server took them.
 */
public class UserController extends BaseControllers {

    /** The uids of the app's official system accounts. */
    private static final Set<Long> SPECIAL_USERS = new HashSet<>(Arrays.asList(10000L, 10001L, 10002L));
    /** The system account that moderates posts. */
    private static final long SPECIAL_USER_ADMIN = 10002L;
    /** The system accounts that only send notices and cannot be chatted with. */
    private static final Set<Long> SPECIAL_USERS_NOT_CHAT = new HashSet<>(Arrays.asList(10000L));

    public static UserController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final UserController INSTANCE = new UserController();
    }

    private UserController() {
    }

    /** Signs the phone number in with its SMS code; the signed-in account is the listener's result. */
    public Controller login(final Account account, final String countryCode, final String phone, final String code,
                            Listener<Account> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Account>() {
            @Override
            public Account run(Controller controller) throws ClientException {
                // The sign-in uses the passed account's HttpAccountStore, not the user store that
                // the other calls share.
                LoginBean result = account.getHttpStoreManager().getStore(HttpAccountStore.class)
                        .login(controller.getTag(), countryCode, phone, code);
                // A null answer is a failed sign-in: a ClientException with no message ends the
                // command.
                if (result == null) {
                    throw new ClientException();
                }
                // The server's uid, token, code, disable flag and user go to AccountManager. The
                // Account it returns, not the one passed in, is the listener's result.
                return AccountManager.getInstance().login(result.uid, result.token, result.code, result.disable, result.user);
            }
        });
    }

    /** The signed-in user's summary for the Me tab (cached, then from the server). */
    public Controller userCenter(final Account account, Listener<UserCenterBean> listener) {
        // The key is the name alone, since the call has no parameters. Both flags are fixed true
        // here, while the paged reads below take the first one from the caller's needCache.
        return runDataController(new ControllerCacheParams(true, true, "UserCenter"), account, listener,
                new ControllerRunnable<UserCenterBean>() {
                    @Override
                    public UserCenterBean run(Controller controller) throws ClientException {
                        // The controller's tag goes with every request, as in all the calls below.
                        return store(account).userCenter(controller.getTag());
                    }
                });
    }

    /** A user's space as the signed-in user sees it (cached, then from the server). */
    public Controller getUserInfo(final Account account, final long uid, Listener<UserInfoBean> listener) {
        // The uid is part of the key, so each user's space is cached on its own.
        return runDataController(new ControllerCacheParams(true, true, "UserInfo", uid), account, listener,
                new ControllerRunnable<UserInfoBean>() {
                    @Override
                    public UserInfoBean run(Controller controller) throws ClientException {
                        UserInfoBean info = store(account).getUserInfo(controller.getTag(), uid);
                        // Only the own space is kept on the account, as fetched; another user's
                        // space is just returned.
                        if (uid == account.getUid()) {
                            account.setSpace(info);
                        }
                        return info;
                    }
                });
    }

    /** The card of a system account. */
    public Controller getSysUserInfo(final Account account, boolean needCache, final long uid, Listener<SysUserInfoBean> listener) {
        // Here the caller decides needCache, unlike for the user centre and spaces above.
        return runDataController(new ControllerCacheParams(needCache, true, "SysUserInfo", uid), account, listener,
                new ControllerRunnable<SysUserInfoBean>() {
                    @Override
                    public SysUserInfoBean run(Controller controller) throws ClientException {
                        // No account side effect here, unlike getUserInfo for the own uid.
                        return store(account).getSysUserInfo(controller.getTag(), uid);
                    }
                });
    }

    /** Follows the user; posts UserAttentionEvent. */
    public Controller addFriend(Account account, UserBean user, Listener<Boolean> listener) {
        // No pet here, so the overload below sends pet id 0.
        return addFriend(account, user, null, listener);
    }

    /** Follows the user, seen through the pet (may be null); posts UserAttentionEvent. */
    public Controller addFriend(final Account account, final UserBean user, final PetBean pet, Listener<Boolean> listener) {
        // The listener gets the server's Boolean answer unchanged.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                // A null pet becomes id 0 in the request; with a pet, its id goes along with the
                // user's uid.
                return store(account).addFriend(controller.getTag(), user.uid, pet == null ? 0 : pet.id);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // The event carries the caller's own UserBean, so screens holding that bean can
                // match it; the Boolean result is not read here.
                EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
            }
        });
    }

    /**
     * Unfollows the user (and ends special care); posts UnAttentionEvent. The bean's special flag
     * is cleared first, as the server cleared it: the screens only clear the follow.
     */
    public Controller delFriend(final Account account, final UserBean user, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return store(account).delFriend(controller.getTag(), user.uid);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // Cleared before the post, so any UnAttentionEvent handler already reads the bean
                // as not special.
                user.setSpecial(false);
                EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
            }
        });
    }

    /** Puts the user under special care, following them if not yet; posts SpecialAttentionEvent. */
    public Controller specialAdd(final Account account, final UserBean user, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return store(account).specialAdd(controller.getTag(), user.uid);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // The bean is posted as it is; its special flag is not set here.
                EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
            }
        });
    }

    /** Takes the user off special care (still followed); posts AttentionUnSpecialEvent. */
    public Controller specialDel(final Account account, final UserBean user, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return store(account).specialDel(controller.getTag(), user.uid);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // Unlike in delFriend, the bean's special flag is not touched here.
                EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));
            }
        });
    }

    /** Blacklists the user, which ends the follows both ways; posts BlackUserSetEvent. */
    public Controller setBlack(final Account account, final UserBean user, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return store(account).setBlack(controller.getTag(), user.uid);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // The same bean goes out; none of its flags are changed here.
                EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserSetEvent(user));
            }
        });
    }

    /** Takes the user off the blacklist. */
    public Controller cancelBlack(final Account account, final UserBean user, Listener<Boolean> listener) {
        // Unlike setBlack, this posts no event, so the listener is the only one told.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return store(account).cancelBlack(controller.getTag(), user.uid);
            }
        });
    }

    public Controller getUserFanses(final Account account, boolean needCache, final long uid, final long pageNextNo, final int pageNum,
                                    final int pageSize, Listener<GetUserFansesBean> listener) {
        // The uid and all three paging values are in the key, so every page of every user's fans
        // is cached on its own.
        return runDataController(new ControllerCacheParams(needCache, true, "UserFanses", uid, pageNextNo, pageNum, pageSize), account,
                listener, new ControllerRunnable<GetUserFansesBean>() {
                    @Override
                    public GetUserFansesBean run(Controller controller) throws ClientException {
                        return store(account).getUserFanses(controller.getTag(), uid, pageNextNo, pageNum, pageSize);
                    }
                });
    }

    public Controller getUserFriends(final Account account, boolean needCache, final long uid, final long pageNextNo, final int pageNum,
                                     final int pageSize, Listener<GetUserFriendsBean> listener) {
        // Same key shape and paging as the fans list, under its own name.
        return runDataController(new ControllerCacheParams(needCache, true, "UserFriends", uid, pageNextNo, pageNum, pageSize), account,
                listener, new ControllerRunnable<GetUserFriendsBean>() {
                    @Override
                    public GetUserFriendsBean run(Controller controller) throws ClientException {
                        // The store gets the same uid and paging values that make up the key.
                        return store(account).getUserFriends(controller.getTag(), uid, pageNextNo, pageNum, pageSize);
                    }
                });
    }

    /**
     * @param onlySpecial only the users under special care
     * @param withPets    each user with the pets
     */
    public Controller getUserAttentions(final Account account, boolean needCache, final boolean onlySpecial, final boolean withPets,
                                        final long uid, final long pageNextNo, final int pageNum, final int pageSize,
                                        Listener<GetUserAttentionsBean> listener) {
        // Both flags come first in the key, so the special-only list, the list with pets and the
        // plain list of the same page are each cached apart.
        return runDataController(new ControllerCacheParams(needCache, true, "UserAttentions", onlySpecial, withPets, uid, pageNextNo,
                pageNum, pageSize), account, listener, new ControllerRunnable<GetUserAttentionsBean>() {
            @Override
            public GetUserAttentionsBean run(Controller controller) throws ClientException {
                // The store takes onlySpecial and withPets after uid, while the key puts them
                // before it.
                return store(account).getUserAttentions(controller.getTag(), uid, onlySpecial, withPets, pageNextNo, pageNum, pageSize);
            }
        });
    }

    /** The users both the signed-in user and uid follow. */
    public Controller getUserCommonAttentions(final Account account, boolean needCache, final long uid, final long pageNextNo,
                                              final int pageNum, final int pageSize, Listener<GetUserAttentionsBean> listener) {
        // Only the other user's uid is in the key, next to the paging values.
        return runDataController(new ControllerCacheParams(needCache, true, "UserCommonAttentions", uid, pageNextNo, pageNum, pageSize),
                account, listener, new ControllerRunnable<GetUserAttentionsBean>() {
                    @Override
                    public GetUserAttentionsBean run(Controller controller) throws ClientException {
                        return store(account).getUserCommonAttentions(controller.getTag(), uid, pageNextNo, pageNum, pageSize);
                    }
                });
    }

    /** A user's posts of every kind, newest first. */
    public Controller getMyPosts(final Account account, boolean needCache, final long uid, final long pageNextNo, final int pageSize,
                                 Listener<GetMyPostsBean> listener) {
        // This list pages by pageNextNo and pageSize only, with no page number in either the key
        // or the request.
        return runDataController(new ControllerCacheParams(needCache, true, "MyPosts", uid, pageNextNo, pageSize), account, listener,
                new ControllerRunnable<GetMyPostsBean>() {
                    @Override
                    public GetMyPostsBean run(Controller controller) throws ClientException {
                        return store(account).getMyPosts(controller.getTag(), uid, pageNextNo, pageSize);
                    }
                });
    }

    /** Collects the item of the type (7 a circle post). */
    public Controller collect(final Account account, final int type, final long id, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                // The type code is passed through unchecked, so the caller picks it.
                return store(account).collect(controller.getTag(), type, id);
            }
        });
    }

    public Controller cancelCollect(final Account account, final int type, final long id, Listener<Boolean> listener) {
        // Takes back a collection of the same type and id; like collect, it posts no event and has
        // no cache.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return store(account).cancelCollect(controller.getTag(), type, id);
            }
        });
    }

    /**
     * Appeals to bind the account of oldMobile to newMobile: uploads the photos (local file
     * uris) one after the other, then sends the appeal with their URLs.
     */
    public Controller appealUpdateBindPhone(final Account account, final String countryCode, final String oldMobile, final String newMobile,
                                            final String password, final String newPassword, final String realName,
                                            final String regAddress, final String commonAddress, final String regTime,
                                            final LinkedList<Uri> imageUris, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                // The list starts empty, so a null or empty imageUris sends the appeal with no
                // images.
                List<String> images = new ArrayList<>();
                if (imageUris != null) {
                    for (Uri uri : imageUris) {
                        // Each photo is uploaded as an image (type 1, duration 0) on this same
                        // worker thread and in list order, so the URLs keep the order of
                        // imageUris. A failed upload throws, and the appeal is then never sent.
                        images.add(UploadController.getInstance().uploadFileSync(account, 1, 0, uri.getPath()).url);
                    }
                }
                // Every text field goes to the server as given, with the image URLs last.
                return store(account).appealUpdateBindPhone(controller.getTag(), countryCode, oldMobile, newMobile, password, newPassword,
                        realName, regAddress, commonAddress, regTime, images);
            }
        });
    }

    /** The users whose nickname contains the keyword or whose Petstar number is it. */
    public Controller searchUsers(final Account account, final String keyword, Listener<SearchUsersBean> listener) {
        // Runs as a command with no cache key, unlike the other reads here, so no search result is
        // keyed by its keyword.
        return runCommandController(account, listener, new ControllerRunnable<SearchUsersBean>() {
            @Override
            public SearchUsersBean run(Controller controller) throws ClientException {
                return store(account).searchUsers(controller.getTag(), keyword);
            }
        });
    }

    /** The invitations to answer posts the signed-in professional user received (cached, then from the server). */
    public Controller getProfessionalInvitations(final Account account, boolean needCache, Listener<GetProfessionalInvitationsBean> listener) {
        // The key is the name alone; the list comes from whichever account runs the request.
        return runDataController(new ControllerCacheParams(needCache, true, "ProfessionalInvitations"), account, listener,
                new ControllerRunnable<GetProfessionalInvitationsBean>() {
                    @Override
                    public GetProfessionalInvitationsBean run(Controller controller) throws ClientException {
                        return store(account).getProfessionalInvitations(controller.getTag());
                    }
                });
    }

    /**
     * Changes the signed-in user's nickname, avatar (a local photo, uploaded first) and sign; a
     * null one stays. Posts AccountInfoChangeEvent once the account has them.
     */
    public Controller updateUserInfo(final Account account, final String nickName, final String iconPath, final String signText,
                                     Listener<UserBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<UserBean>() {
            @Override
            public UserBean run(Controller controller) throws ClientException {
                // The photo is uploaded first as an image (type 1, duration 0). A null iconPath
                // skips the upload and sends a null icon, and a failed upload ends the command
                // before the profile request.
                String icon = iconPath == null ? null : UploadController.getInstance().uploadFileSync(account, 1, 0, iconPath).url;
                // nickName and signText go as given, null included.
                return store(account).updateUserInfo(controller.getTag(), nickName, icon, signText);
            }

            @Override
            public void onPostRun(Controller controller, UserBean result) {
                // The returned bean goes into the account before the event, so handlers of
                // AccountInfoChangeEvent read the new details.
                AccountManager.getInstance().updateUser(account, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
            }
        });
    }

    /** The covers the signed-in user may choose for the own space. */
    public Controller getCovers(final Account account, Listener<List<String>> listener) {
        // Both flags are fixed true with a bare name key, as for the user centre.
        return runDataController(new ControllerCacheParams(true, true, "Covers"), account, listener,
                new ControllerRunnable<List<String>>() {
                    @Override
                    public List<String> run(Controller controller) throws ClientException {
                        return store(account).getCovers(controller.getTag());
                    }
                });
    }

    /** Sets the cover of the own space; posts CoverUpdateEvent. */
    public Controller updateCover(final Account account, final String cover, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                // The cover string is sent as given; the account is changed only in onPostRun.
                return store(account).updateCover(controller.getTag(), cover);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // The account's space is built as a bean, given the new cover and stored back, so
                // the account carries the cover without a new fetch of the space.
                UserInfoBean space = account.makeUserInfoBean();
                space.cover = cover;
                account.setSpace(space);
                // The event carries the cover string itself rather than a bean.
                EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(cover));
            }
        });
    }

    /** Keeps the note the signed-in user sees for the user. */
    public Controller setUserNote(final Account account, final long uid, final String note, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                // The note goes to the server as given; nothing local is changed and no event is
                // posted.
                return store(account).setUserNote(controller.getTag(), uid, note);
            }
        });
    }

    /**
     * Each call looks the store up again from the passed account rather than keeping it, so one
     * controller serves any account.
     */
    private static HttpUserStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpUserStore.class);
    }

    public boolean isSpecialUser(long uid) {
        // The uid is boxed to Long for the lookup. For example, 10001 is special but is neither
        // the admin nor a notice-only account.
        return SPECIAL_USERS.contains(uid);
    }

    public boolean isSpecialUserAdmin(long uid) {
        // A plain compare with the one admin uid, 10002.
        return uid == SPECIAL_USER_ADMIN;
    }

    public boolean isSpecialUserNotChat(long uid) {
        // Only 10000 is in this set, so 10001 and 10002 are special yet can be chatted with.
        return SPECIAL_USERS_NOT_CHAT.contains(uid);
    }
}
