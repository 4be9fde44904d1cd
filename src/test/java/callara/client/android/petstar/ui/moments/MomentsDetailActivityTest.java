/*
 * Opens a circle's page by intent with its id and checks its post list in the first listing, then
 * under Essence and Newest, and finally opens one post. Categories are switched by tapping the
 * title view's parent and then the matching text in the latest popup window. Each list check waits
 * until rows show the given text, because the posts appear only after the page is set up.
 */
package callara.client.android.petstar.ui.moments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ui.moments.MomentsTestUi.await;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.listShows;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.row;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.rowShowing;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.shows;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.tap;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A circle's page, opened by its launch intent. */
public class MomentsDetailActivityTest extends AppTestCase {

    /**
     * Puts the id under the momentsId extra and runs the activity through setup; the post tests
     * reuse this to reach a circle.
     */
    public static MomentsDetailActivity openCircle(long circleId) {
        return Robolectric.buildActivity(MomentsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsDetailActivity.class).putExtra("momentsId", circleId))
                .setup().get();
    }

    private static void pickCategory(MomentsDetailActivity circle, String category) {
        // Tapping the title view's parent opens the category menu as the latest popup window,
        // where the item with that text is tapped.
        tap((View) ((TitleBar) circle.findViewById(R.id.titleBar)).getTitleView().getParent());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapText(menu.getContentView(), category);
    }

    @Test
    public void listsItsPostsByAllEssenceAndNewAndOpensOne() {
        signIn("13800000002");
        MomentsDetailActivity circle = openCircle(40001);
        final RecyclerView posts = (RecyclerView) circle.findViewById(R.id.post_list_view);
        // The posts load after setup, so the test waits for the first one before checking the
        // rest.
        await(() -> listShows(posts, "Which toy does your cat never get tired of?"));
        assertTrue(shows(row(posts, 0), "Cat lovers"));
        assertTrue(listShows(posts, "Cat note number 6"));

        pickCategory(circle, "Essence");
        // Waits on both conditions, the old post gone and an essence post shown, so the check
        // cannot pass on the list from before the switch.
        await(() -> !listShows(posts, "Which toy does your cat never get tired of?") && listShows(posts, "Our first week with a kitten"));
        assertTrue(listShows(posts, "Puff found a new place to sleep"));
        assertFalse(listShows(posts, "Cat note number"));

        pickCategory(circle, "Newest");
        await(() -> listShows(posts, "Which toy does your cat never get tired of?"));

        tap(rowShowing(posts, "Which toy does your cat never get tired of?"));
        // Tapping the row starts the post page, whose activity key is the post id as a string.
        MomentsPostDetailActivity post = startNext(MomentsPostDetailActivity.class);
        assertEquals("41002", post.getActivityKey());
        // The post's own text in the reviews list shows that the post page has loaded.
        await(() -> shows(post.findViewById(R.id.reviews_list_view), "Which toy does your cat never get tired of?"));
    }
}
