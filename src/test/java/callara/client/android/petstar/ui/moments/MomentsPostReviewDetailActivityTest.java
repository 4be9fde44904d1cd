/*
 * Signs in, opens a post, and from a review's "All 4 replies" link opens the review's reply
 * screen, where a blank reply and then a real one are sent. The reply screen's result is then
 * handed back to the post page by hand, after which the review's row on the post shows the new
 * reply and the post's head counts it.
 */
package callara.client.android.petstar.ui.moments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;

import static callara.client.android.petstar.ui.moments.MomentsTestUi.await;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.row;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.rowShowing;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.shows;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.tap;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A review's replies, opened from its post's page by "All n replies", and a reply written there. */
public class MomentsPostReviewDetailActivityTest extends AppTestCase {

    @Test
    public void repliesToAReviewAndHandsItBackToThePost() {
        signIn("13800000001");
        MomentsPostDetailActivity post = MomentsPostDetailActivityTest.openPost(41003);
        RecyclerView list = MomentsPostDetailActivityTest.reviews(post);
        // The earlier reply is not on the post's row yet, so its showing there after the result
        // proves the handed-back data refreshed the row.
        assertFalse(shows(rowShowing(list, "How fast is she?"), "Give him time."));
        tapText(rowShowing(list, "How fast is she?"), "All 4 replies");
        MomentsPostReviewDetailActivity review = startNext(MomentsPostReviewDetailActivity.class);
        View replies = review.findViewById(R.id.simple_list_view);
        await(() -> shows(replies, "Give him time."));

        EditText input = (EditText) review.findViewById(R.id.input);
        // Three spaces are sent first; the stored count checked below is 5, the four replies the
        // link announced plus the one real reply.
        input.setText("   ");
        tap(review.findViewById(R.id.send));
        input.setText("She wins every race");
        tap(review.findViewById(R.id.send));
        await(() -> shows(replies, "She wins every race"));
        // the blank reply was not kept
        assertEquals(5, server.store.where("momentReplies", "reviewId", 43004).size());

        review.finish();
        // Hands the finished review's own intent, result code and result data to the post page, as
        // the system would when the review closes.
        shadowOf(post).receiveResult(review.getIntent(), shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
        View row = rowShowing(list, "How fast is she?");
        assertTrue(shows(row, "Give him time.") && shows(row, "She wins every race"));
        // the post's head counts the reply among its comments
        assertEquals("6", ((TextView) row(list, 0).findViewById(R.id.tv_review_num)).getText().toString());
    }
}
