/*
 * Calls UserController and BusinessControllers against the test server, signing in as different
 * seeded accounts. It checks the relation, paging and appeal rules the server enforces. call()
 * wraps an asynchronous controller method in a listener and blocks until the listener stores the
 * bean or the ClientException. ok() turns a failure into an AssertionError, and errorCode() reads
 * the HTTP code of an expected failure. user() builds a UserBean that holds only a uid, enough to
 * name the other user, and info() fetches a user's profile as one account sees it.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import org.junit.Test;

import callara.client.android.AppTestCase;
import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.bean.GetMyPostsBean;
import callara.client.android.library.http.bean.GetUserFansesBean;
import callara.client.android.library.http.bean.UserInfoBean;
import petstar.server.AccountApi;
import petstar.server.UserApi;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the user jobs rest on, kept by the server: follows against the blacklist, paging of a
 * user's posts and lists, and the appeal's code and required photo.
 */
public class UserControllerTest extends AppTestCase {

    /**
     * start receives the listener and must pass it to the controller method; the returned Object
     * is either the value or the error.
     */
    private static <T> Object call(Consumer<Listener<T>> start) {
        final AtomicReference<Object> result = new AtomicReference<>();
        start.accept(new Listener<T>() {
            @Override
            public void onNext(Controller controller, T value) {
                // A null value would leave result empty and waitUntil waiting, so call() fits only
                // methods that answer with a non-null value.
                result.set(value);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                result.set(error);
            }
        });
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    @SuppressWarnings("unchecked")
    public static <T> T ok(Consumer<Listener<T>> start) {
        Object result = call(start);
        if (result instanceof ClientException) {
            throw new AssertionError("failed: " + ((ClientException) result).getDetail());
        }
        return (T) result;
    }

    private static int errorCode(Object result) {
        assertTrue("expected an error, got " + result, result instanceof HttpException);
        return ((HttpException) result).getCode();
    }

    public static UserBean user(long uid) {
        UserBean user = new UserBean();
        user.uid = uid;
        return user;
    }

    private static UserInfoBean info(Account account, long uid) {
        // The explicit type argument fixes T, which the lambda alone does not give the compiler.
        return UserControllerTest.<UserInfoBean>ok(l -> UserController.getInstance().getUserInfo(account, uid, l));
    }

    @Test
    public void blacklistEndsFollowsAndKeepsTheBlacklistedUserFromFollowing() {
        Account coco = signIn("13800023001");
        UserController users = UserController.getInstance();
        // Coco and Momo are friends; Coco blacklists Momo
        assertTrue(info(coco, 20001).user.isFriend());
        UserControllerTest.<Boolean>ok(l -> users.setBlack(coco, user(20001), l));
        UserInfoBean momo = info(coco, 20001);
        // After the blacklist, 20001 must be marked black and have no follow relation left.
        assertTrue(momo.isBlack());
        assertTrue(momo.user.isNoRelation());

        Account momoAccount = signIn("13800000001");
        // Both an ordinary follow and a special-care follow of the account that blacklisted them
        // are refused with BLACKED.
        assertEquals(UserApi.BLACKED, errorCode(UserControllerTest.<Boolean>call(l -> users.addFriend(momoAccount, user(23001), l))));
        assertEquals(UserApi.BLACKED, errorCode(UserControllerTest.<Boolean>call(l -> users.specialAdd(momoAccount, user(23001), l))));
        // Following oneself gets the separate SELF code, which also shows that 20001 is the
        // signed-in uid here.
        assertEquals(UserApi.SELF, errorCode(UserControllerTest.<Boolean>call(l -> users.addFriend(momoAccount, user(20001), l))));

        // following the blacklisted user takes them off the blacklist
        Account cocoAgain = signIn("13800023001");
        UserControllerTest.<Boolean>ok(l -> users.addFriend(cocoAgain, user(20001), l));
        momo = info(cocoAgain, 20001);
        // After the follow, 20001 must be off the blacklist and shown as followed.
        assertFalse(momo.isBlack());
        assertTrue(momo.user.isAttention());
    }

    @Test
    public void unfollowEndsSpecialCare() {
        Account momo = signIn("13800000001");
        UserBean leo = info(momo, 20002).user;
        // User 20002 starts under special care by 20001.
        assertTrue(leo.isSpecial());
        UserControllerTest.<Boolean>ok(l -> UserController.getInstance().delFriend(momo, leo, l));
        // The same bean is checked right after delFriend, so the controller must clear the flag on
        // the bean it was given.
        assertFalse(leo.isSpecial());
        UserControllerTest.<Boolean>ok(l -> UserController.getInstance().addFriend(momo, leo, l));
        // Following again does not restore special care; a freshly fetched profile must show it
        // off.
        assertFalse(info(momo, 20002).user.isSpecial());
    }

    @Test
    public void postsPageByOffsetAndListsByPageNumber() {
        Account leo = signIn("13800000002");
        // Posts page by offset: 0 and then 20, with 20 per page.
        GetMyPostsBean first = ok(l -> UserController.getInstance().getMyPosts(leo, false, 23001, 0, 20, l));
        GetMyPostsBean second = ok(l -> UserController.getInstance().getMyPosts(leo, false, 23001, 20, 20, l));
        // There are 25 posts in all: 20 on the first page and the remaining 5 on the second.
        assertEquals(25, first.count);
        assertEquals(20, first.postList.size());
        assertEquals(5, second.postList.size());
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (callara.client.android.library.bean.PosterBean poster : first.postList) {
            // post.toString() serves as a post's identity, and no post may appear on both pages.
            shown.add(poster.post.toString());
        }
        for (callara.client.android.library.bean.PosterBean poster : second.postList) {
            assertFalse(shown.contains(poster.post.toString()));
        }

        // Followers page by page number instead: pages 1 and 2 with one entry each, out of a count
        // of 2, must name different users.
        GetUserFansesBean page1 = ok(l -> UserController.getInstance().getUserFanses(leo, false, 20001, 0, 1, 1, l));
        GetUserFansesBean page2 = ok(l -> UserController.getInstance().getUserFanses(leo, false, 20001, 0, 2, 1, l));
        assertEquals(2, page1.count);
        assertTrue(page1.fans.get(0).user.uid != page2.fans.get(0).user.uid);
    }

    @Test
    public void appealNeedsTheRightCodeOnceAndTheIdPhoto() {
        Account momo = signIn("13800000001");
        BusinessControllers business = BusinessControllers.getInstance();
        // Requests a code of type 9 for the number; the test server's SMS record then reveals it.
        UserControllerTest.<callara.client.android.library.bean.GetVerifyCodeBean>ok(l -> business.getVerifyCode(momo, "86", "13900000009", 9, 20001, l));
        String code = server.sms.lastCode("86", "13900000009", 9);
        // The wrong code adds 1 and wraps to four digits: 0042 gives 0043, and 9999 gives 0000.
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        // A wrong code is refused with WRONG_CODE without using up the right one, since the next
        // check with the right code passes.
        assertEquals(AccountApi.WRONG_CODE, errorCode(UserControllerTest.<Boolean>call(l -> business.checkVerifyCode(momo, "86", "13900000009", 9, wrong, 20001, l))));
        UserControllerTest.<Boolean>ok(l -> business.checkVerifyCode(momo, "86", "13900000009", 9, code, 20001, l));
        // a code is good for one check only
        assertEquals(AccountApi.WRONG_CODE, errorCode(UserControllerTest.<Boolean>call(l -> business.checkVerifyCode(momo, "86", "13900000009", 9, code, 20001, l))));

        // An appeal with an empty photo list is refused as APPEAL_INCOMPLETE.
        assertEquals(UserApi.APPEAL_INCOMPLETE, errorCode(UserControllerTest.<Boolean>call(l -> UserController.getInstance().appealUpdateBindPhone(momo, "86",
                "13800000001", "13900000009", "secret1", "secret1", "Momo Li", "Shanghai", "Shanghai", "2019-1-1",
                new LinkedList<Uri>(), l))));
        // The refused appeal must store nothing, so the appeals table stays empty.
        assertTrue(server.store.table("appeals").isEmpty());
    }
}
