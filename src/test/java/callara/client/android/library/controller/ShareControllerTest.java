/*
 * Drives ShareController and PartyController against the test server as a signed-in account and
 * checks the answers and HTTP error codes the server returns. Every call goes through the nested
 * Result listener, which stores either the bean or the ClientException in one slot. ok() then
 * unwraps a success and errorCode() a failed HttpException, and both block until the answer
 * arrives. The share helper fetches a share's detail this way, both to get the bean to act on and
 * to read its counters back afterwards.
 */
package callara.client.android.library.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import callara.client.android.AppTestCase;
import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.bean.ChoiceSharesBean;
import callara.client.android.library.http.bean.GetShareReviewsBean;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The server's rules under the Show tab that its screens don't reach: a like counts once, only the
 * owner may delete a share, only its author or the share's owner a review, a blank review is
 * refused, an unknown party is not found, and the choice list filters by tag.
 */
public class ShareControllerTest extends AppTestCase {

    /** A listener that keeps the answer, or the error. */
    private static class Result<T> extends Listener<T> {
        /**
         * Holds the result, the string "null" for a null result, or the ClientException; its type
         * is Object so both kinds fit in one slot.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onNext(Controller controller, T result) {
            // A null result is stored as a string so that get(), which waits for a non-null value,
            // still sees that an answer came.
            value.set(result == null ? "null" : result);
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            value.set(error);
        }

        Object get() {
            // Nothing resets value, so each Result serves exactly one call; a second answer would
            // overwrite it unseen.
            waitUntil(() -> value.get() != null);
            return value.get();
        }

        @SuppressWarnings("unchecked")
        T ok() {
            Object result = get();
            if (result instanceof ClientException) {
                // A failure becomes an AssertionError carrying the server's detail, so a test
                // expecting success fails with the reason.
                throw new AssertionError("failed: " + ((ClientException) result).getDetail());
            }
            return (T) result;
        }

        int errorCode() {
            Object result = get();
            // Only an HttpException carries a status code; a success or any other ClientException
            // fails here, with the answer in the message.
            assertTrue("expected an error, got " + result, result instanceof HttpException);
            return ((HttpException) result).getCode();
        }
    }

    private static ShareBean share(Account account, long id) {
        // A fresh Result on each call, since a Result keeps whatever answer it got first.
        Result<ShareBean> result = new Result<>();
        ShareController.getInstance().getShareDetail(account, false, id, result);
        return result.ok();
    }

    @Test
    public void aSecondLikeCountsOnce() {
        Account account = signIn("13800000001");
        ShareBean s = share(account, 51002);
        Result<Boolean> first = new Result<>();
        ShareController.getInstance().likeShare(account, s, first);
        // Calling ok() on the first like sends the second request only after the first has been
        // answered.
        first.ok();
        Result<Boolean> second = new Result<>();
        ShareController.getInstance().likeShare(account, s, second);
        second.ok();
        // The count is read from a freshly fetched detail rather than from s, and two likes by one
        // account must leave it at 1.
        assertEquals(1, share(account, 51002).likeNum);
    }

    @Test
    public void onlyTheOwnerDeletesAShareAndOnlyTheAuthorOrOwnerAReview() {
        Account account = signIn("13800000001");
        ShareBean others = share(account, 51001);
        Result<Boolean> deleteShare = new Result<>();
        ShareController.getInstance().deleteShare(account, others, deleteShare);
        // Share 51001 is not the signed-in account's, so the delete must be refused with 403.
        assertEquals(403, deleteShare.errorCode());

        Result<GetShareReviewsBean> reviews = new Result<>();
        // Fetches page 1 with up to 30 reviews of share 51001; the first review is the one whose
        // delete must be refused.
        ShareController.getInstance().getShareReviews(account, false, 51001, 1, 30, reviews);
        Result<Boolean> deleteReview = new Result<>();
        ShareController.getInstance().deleteShareReview(account, others, reviews.ok().reviews.get(0), deleteReview);
        assertEquals(403, deleteReview.errorCode());
        // The refused delete must leave the share's reviewNum unchanged at 3.
        assertEquals(3, share(account, 51001).reviewNum);

        Result<IdBean> blank = new Result<>();
        // Text of only three spaces counts as blank and must be refused with 400.
        ShareController.getInstance().reviewShare(account, others, 1, null, "   ", blank);
        assertEquals(400, blank.errorCode());
    }

    @Test
    public void anUnknownPartyIsNotFoundAndTheChoiceListFiltersByTag() {
        Account account = signIn("13800000001");
        Result<PartyBean> party = new Result<>();
        PartyController.getInstance().getPartyDetail(account, false, 1, party);
        // No party 1 exists on the server, so the detail request must fail with 404.
        assertEquals(404, party.errorCode());

        Result<ChoiceSharesBean> cats = new Result<>();
        ShareController.getInstance().getChoiceShares(account, false, 2, 0, 20, cats);
        // At least one share must come back, so that the loop below checks something.
        assertTrue(cats.ok().shares.size() > 0);
        for (ShareBean s : cats.ok().shares) {
            // Every share in the filtered list must be by user 21002 or 20001.
            assertTrue(s.user.uid == 21002 || s.user.uid == 20001);
        }
    }
}
