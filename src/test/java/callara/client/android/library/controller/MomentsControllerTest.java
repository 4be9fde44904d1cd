/*
 * Checks moments rules through MomentsController against the test server: ad placement in the
 * recommend feed, time-cursor paging of a circle, who may delete reviews, replies and posts, and
 * the topic limits on publishing. Three helpers wrap a controller call: call waits for any
 * outcome, ok insists on success and returns the typed answer, and refused reports whether the
 * call failed. Each test signs in its accounts first; the delete test signs in three.
 */
package callara.client.android.library.controller;

import org.junit.Test;

import callara.client.android.AppTestCase;
import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetMomentRecommondPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The moments rules the screen tests don't reach: where the feed's ads go and which are served,
 * paging a circle by the time cursor, who may delete what, and the topic limits of publishing.
 */
public class MomentsControllerTest extends AppTestCase {

    /**
     * One shared controller instance used by every test.
     */
    private static final MomentsController MC = MomentsController.getInstance();

    /** Runs a controller call and waits for its answer, or its error returned as the answer. */
    private static <T> Object call(Function<Listener<T>, Controller> start) {
        // Both onNext and onError write here, so a single reference tells the waiter that the call
        // has ended either way.
        final AtomicReference<Object> answer = new AtomicReference<>();
        start.apply(new Listener<T>() {
            @Override
            public void onNext(Controller controller, T result) {
                // A null result becomes Boolean.TRUE, because waitUntil waits for a non-null
                // answer and would otherwise time out on calls that succeed without data.
                answer.set(result == null ? Boolean.TRUE : result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                answer.set(error);
            }
        });
        waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    @SuppressWarnings("unchecked")
    private static <T> T ok(Function<Listener<T>, Controller> start) {
        Object answer = MomentsControllerTest.<T>call(start);
        if (answer instanceof ClientException) {
            // Turns a failure into a test failure that carries the server's detail, instead of a
            // ClassCastException at the caller.
            throw new AssertionError("failed: " + ((ClientException) answer).getDetail());
        }
        // Unchecked cast: the caller's T must match the controller's result type.
        return (T) answer;
    }

    private static <T> boolean refused(Function<Listener<T>, Controller> start) {
        // True only when the call ended in an error; any success, including a null turned into
        // TRUE, gives false.
        return MomentsControllerTest.<T>call(start) instanceof ClientException;
    }

    @Test
    public void feedPutsRunningAdsAtTheirPositionOnThePagesTheyFallOn() {
        Account account = signIn("13800000001");
        // Page 1 with a page size of 4.
        GetMomentRecommondPostListBean page1 = ok(l -> MC.getMomentsRecommendPostsList(account, false, 1, 4, l));
        // the running ad (position 2) is second; the ended one (position 4) is not served
        assertEquals(5, page1.posts.size());
        assertTrue(page1.posts.get(1).isPostAds);
        // The ad in second place is post 45001.
        assertEquals(45001, page1.posts.get(1).id);
        GetMomentRecommondPostListBean page2 = ok(l -> MC.getMomentsRecommendPostsList(account, false, 2, 4, l));
        // Collects page 1's ids so page 2 can be checked for repeats.
        Set<Long> seen = new HashSet<>();
        for (MomentPostBean post : page1.posts) {
            seen.add(post.id);
        }
        for (MomentPostBean post : page2.posts) {
            assertFalse(post.isPostAds);
            // add returns false for an id already seen, so a post served on both pages fails here;
            // page 2 must also carry no ad.
            assertTrue(seen.add(post.id));
        }
    }

    @Test
    public void aCirclePagesOnByTheLastPostsTimeInEveryCategory() {
        Account account = signIn("13800000002");
        // Categories 0 and 2 are paged separately, each with its own seen set and starting cursor.
        for (final int type : new int[]{0, 2}) {
            Set<Long> seen = new HashSet<>();
            // A cursor of 0 asks for the first page.
            long cursor = 0;
            int total;
            do {
                final long time = cursor;
                GetMomentsPostListBean page = ok(l -> MC.getMomentsPostList(account, false, 40001, type, time, 4, l));
                total = page.count;
                // An empty page ends the loop even when fewer than count posts were seen, and the
                // assertion after the loop then catches the shortfall.
                if (page.posts.isEmpty()) {
                    break;
                }
                for (MomentPostBean post : page.posts) {
                    assertTrue("post " + post.id + " came twice", seen.add(post.id));
                }
                // the cursor the app's PageDataLoader passes: the last post's createTime
                cursor = page.posts.get(page.posts.size() - 1).createTime;
            } while (seen.size() < total);
            // Each category must yield 10 distinct posts; with a page size of 4 that takes at
            // least three pages, such as 4, 4 and 2.
            assertEquals(10, seen.size());
        }
    }

    @Test
    public void onlyTheWritersOrThePostsAuthorDeleteReviewsRepliesAndPosts() {
        Account author = signIn("13800000002");
        Account writer = signIn("13800000001");
        // A third account, neither the post's author nor the writer of the review.
        Account stranger = signIn("13800022903");
        // The writer reviews post 41002 and then replies under that review, naming the review's
        // id.
        ReviewMomentsPostBean review = ok(l -> MC.reviewMomentsPost(writer, 41002, null, "A review to delete", l));
        ReviewMomentsPostBean reply = ok(l -> MC.replyMomentsPost(writer, 41002, review.id, 1, 0, 0, "A reply", l));
        assertTrue(MomentsControllerTest.<Boolean>refused(l -> MC.deleteMomentsPostReply(stranger, 41002, review.id, reply.id, l)));
        assertTrue(MomentsControllerTest.<Boolean>refused(l -> MC.deleteMomentsPostReview(stranger, 41002, review.id, l)));
        // The review's writer may not delete the post itself, which belongs to the author.
        assertTrue(MomentsControllerTest.<Boolean>refused(l -> MC.deleteMomentsPost(writer, 41002, new ArrayList<TopicBean>(), l)));
        // the post's author may remove what others wrote under it
        MomentsControllerTest.<Boolean>ok(l -> MC.deleteMomentsPostReply(author, 41002, review.id, reply.id, l));
        // The author removes the reply first, then the review it was written under.
        MomentsControllerTest.<Boolean>ok(l -> MC.deleteMomentsPostReview(author, 41002, review.id, l));
    }

    @Test
    public void publishingTakesAtMostThreeRunningTopics() {
        Account account = signIn("13800000001");
        List<TopicBean> none = new ArrayList<>();
        // Four topic ids in the comma-separated list exceed the limit of three.
        assertTrue(MomentsControllerTest.<IdBean>refused(l -> MC.addPost(account, 1, 40004, "42001,42002,42003,42005", none, null, null, 0, "Four topics here", l)));
        // A single topic, 42004, that is no longer running is refused as well.
        assertTrue(MomentsControllerTest.<IdBean>refused(l -> MC.addPost(account, 1, 40004, "42004", none, null, null, 0, "An ended topic", l)));
        IdBean three = ok(l -> MC.addPost(account, 1, 40004, "42001,42002,42003", none, null, null, 0, "Three topics here", l));
        // Circle 40004, category 2, read from cursor 0 with a page size of 1, must start with the
        // post just published, carrying its three topics.
        GetMomentsPostListBean circle = ok(l -> MC.getMomentsPostList(account, false, 40004, 2, 0, 1, l));
        assertEquals(three.id, circle.posts.get(0).id);
        assertEquals(3, circle.posts.get(0).topics.size());
    }
}
