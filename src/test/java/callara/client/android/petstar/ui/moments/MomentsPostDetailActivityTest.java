/*
 * Opens a post's page by intent and drives its reviews: filtering to the author's reviews, adding
 * one with a picture, commenting on a post with more reviews than a page, replying, deleting, and
 * deleting the post from a circle's list. openPost waits for the reviews to load, so each test
 * starts from a loaded page. Where a change must be stored, the test checks the open list and then
 * a freshly opened page.
 */
package callara.client.android.petstar.ui.moments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.picker.PickerTestUi;
import callara.client.android.uilibrary.titlebar.TitleBar;


import static callara.client.android.petstar.ui.moments.MomentsTestUi.await;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.listShows;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.row;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.rowShowing;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.shows;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.tap;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.tapInDialog;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post's page with its reviews, opened by its launch intent. */
public class MomentsPostDetailActivityTest extends AppTestCase {

    static MomentsPostDetailActivity openPost(long postId) {
        MomentsPostDetailActivity post = Robolectric.buildActivity(MomentsPostDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsPostDetailActivity.class).putExtra("momentsPostId", postId))
                .setup().get();
        // The post's own text shows in this list, so more than one item means at least one review
        // arrived; the empty message covers a post with none.
        await(() -> reviews(post).getAdapter().getItemCount() > 1 || listShows(reviews(post), "No comments yet"));
        return post;
    }

    static RecyclerView reviews(MomentsPostDetailActivity post) {
        return (RecyclerView) post.findViewById(R.id.reviews_list_view);
    }

    /** Types into the comment bar and sends. */
    private static void send(MomentsPostDetailActivity post, String text) {
        // Writes straight into the bar's content field and taps the publish layout, skipping the
        // keyboard.
        View bar = post.findViewById(R.id.input_bar);
        ((EditText) bar.findViewById(R.id.content)).setText(text);
        tap(bar.findViewById(R.id.publish_layout));
    }

    @Test
    public void showsAllReviewsOrOnlyTheAuthors() {
        signIn("13800000001");
        MomentsPostDetailActivity post = openPost(41001);
        RecyclerView list = reviews(post);
        assertTrue(listShows(list, "So cute!"));
        assertTrue(listShows(list, "Mine prefers the sink."));
        // the first replies show under their review
        assertTrue(listShows(list, "Agreed, very cute."));

        // Tapping Author only toggles the filter; the second tap below brings all reviews back.
        tapText(post.findViewById(R.id.titleBar), "Author only");
        await(() -> !listShows(list, "So cute!") && listShows(list, "She sleeps there every day now."));
        assertFalse(listShows(list, "Mine prefers the sink."));
        tapText(post.findViewById(R.id.titleBar), "Author only");
        await(() -> listShows(list, "So cute!"));
    }

    @Test
    public void addsAReviewWithAPicture() throws Exception {
        signIn("13800022961");
        MomentsPostDetailActivity post = openPost(41004);
        // The face icon starts the media picker for a result, which pickFor answers with the
        // placed photo.
        tap(post.findViewById(R.id.input_bar).findViewById(R.id.face_icon));
        PickerTestUi.pickFor(post, PickerTestUi.placePhoto("Camera/IMG_1.png"));
        // The chosen picture shows in the bar's img view before sending.
        assertEquals(View.VISIBLE, post.findViewById(R.id.input_bar).findViewById(R.id.img).getVisibility());
        send(post, "Kittens grow so fast");
        await(() -> listShows(reviews(post), "Kittens grow so fast"));

        // opened again, the review comes from the server with its picture
        MomentsPostDetailActivity again = openPost(41004);
        await(() -> listShows(reviews(again), "Kittens grow so fast"));
        View mine = rowShowing(reviews(again), "Kittens grow so fast");
        // The reloaded row's img view must be visible, so the picture came back from the server
        // with the review.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.img).getVisibility());
    }

    @Test
    public void aReviewBeyondTheShownPageIsCountedAndConfirmed() {
        // post 41006 gets 21 more reviews, so a page of 20 leaves more to load
        for (int i = 0; i < 21; i++) {
            // Each inserted review takes a new store id, and reviewTime and cell rise by one per
            // review.
            JsonObject review = new JsonObject();
            review.addProperty("id", server.store.newId());
            review.addProperty("postId", 41006);
            review.addProperty("uid", 20002);
            review.addProperty("type", 1);
            review.addProperty("content", "Review " + i);
            review.add("imageUrls", new JsonArray());
            review.addProperty("reviewTime", 1717239600000L + i);
            review.addProperty("cell", 100 + i);
            server.store.insert("momentReviews", review);
        }
        signIn("13800022961");
        MomentsPostDetailActivity post = openPost(41006);
        TextView count = (TextView) post.findViewById(R.id.tv_review_num);
        // Reads the shown count before sending, so the check does not depend on how many reviews
        // the post had.
        int before = Integer.parseInt(count.getText().toString());
        send(post, "One more for the pile");
        await(() -> "Your comment is posted".equals(ShadowToast.getTextOfLatestToast()));
        // The count rises by one even though the new review lies beyond the loaded page.
        assertEquals(String.valueOf(before + 1), count.getText().toString());
    }

    @Test
    public void repliesToAReviewAndToAReply() {
        signIn("13800000001");
        MomentsPostDetailActivity post = openPost(41001);
        RecyclerView list = reviews(post);
        // Tapping a review's text makes it the reply target, and the bar's hint then names that
        // review's author.
        tapText(rowShowing(list, "Mine prefers the sink."), "Mine prefers the sink.");
        assertTrue(((EditText) post.findViewById(R.id.input_bar).findViewById(R.id.content)).getHint().toString().contains("Kai"));
        send(post, "Ours too, every morning");
        await(() -> listShows(list, "Ours too, every morning"));

        // Tapping a reply's text makes the reply itself the target.
        tapText(rowShowing(list, "Agreed, very cute."), "Agreed, very cute.");
        send(post, "Cutest cat in the circle");
        await(() -> listShows(list, "Cutest cat in the circle"));

        // A fresh page must show both replies, so they were stored on the server.
        MomentsPostDetailActivity again = openPost(41001);
        await(() -> listShows(reviews(again), "Ours too, every morning") && listShows(reviews(again), "Cutest cat in the circle"));
    }

    @Test
    public void deletesMyOwnReplyAndReview() {
        signIn("13800022962");
        MomentsPostDetailActivity post = openPost(41005);
        RecyclerView list = reviews(post);
        // The test creates its own review and a reply to it, so the deletes touch only data it
        // made.
        send(post, "A comment I take back");
        await(() -> listShows(list, "A comment I take back"));
        tapText(rowShowing(list, "A comment I take back"), "A comment I take back");
        send(post, "And a reply to it");
        await(() -> listShows(list, "And a reply to it"));

        // Tapping my own reply offers Delete in a dialog; the review is deleted through its delete
        // view and confirmed with OK.
        tapText(rowShowing(list, "And a reply to it"), "And a reply to it");
        tapInDialog("Delete");
        await(() -> !listShows(list, "And a reply to it"));
        tap(rowShowing(list, "A comment I take back").findViewById(R.id.delete));
        tapInDialog("OK");
        await(() -> !listShows(list, "A comment I take back"));

        MomentsPostDetailActivity again = openPost(41005);
        await(() -> !listShows(reviews(again), "A comment I take back") && listShows(reviews(again), "No comments yet"));
    }

    @Test
    public void deletesMyOwnPost() {
        signIn("13800022001");
        // The post is reached through the circle's list, so the same list can be checked after the
        // post is deleted.
        MomentsDetailActivity circle = MomentsDetailActivityTest.openCircle(40003);
        RecyclerView posts = (RecyclerView) circle.findViewById(R.id.post_list_view);
        await(() -> listShows(posts, "A rabbit eating a carrot"));
        tap(rowShowing(posts, "A rabbit eating a carrot"));
        MomentsPostDetailActivity post = startNext(MomentsPostDetailActivity.class);
        await(() -> listShows(reviews(post), "A rabbit eating a carrot"));
        // The title bar's right view opens the post's delete dialog, and confirming finishes the
        // page at once.
        tap(((TitleBar) post.findViewById(R.id.titleBar)).getRightView());
        tapInDialog("Delete");
        assertTrue(post.isFinishing());
        // The circle's list, still open underneath, must drop the post without being reopened.
        await(() -> !listShows(posts, "A rabbit eating a carrot"));

        // opened again (first from the cache), the circle has no post left
        RecyclerView reopened = (RecyclerView) MomentsDetailActivityTest.openCircle(40003).findViewById(R.id.post_list_view);
        // Row 0 of the reopened circle must report 0 posts.
        await(() -> row(reopened, 0) != null && shows(row(reopened, 0), "0 posts") && !listShows(reopened, "A rabbit eating a carrot"));
    }
}
