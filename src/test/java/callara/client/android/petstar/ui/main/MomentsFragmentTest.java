/*
 * Drives the Show tab's moments page through Robolectric, starting from the launcher. The String
 * overload signs in, sets up LauncherActivity, idles the main looper and passes the next started
 * MainActivity to the MainActivity overload. That overload taps the tab strip's third tab and
 * finds the MomentsFragment among the Show fragment's child fragments. It returns that fragment's
 * RecyclerView only once the Epoxy adapter has a header model and at least one item model, so
 * tests can read rows at once. The tests cover the head row, paging, joining and quitting a circle
 * across stacked activities, and a visitor signing in from the banner.
 */
package callara.client.android.petstar.ui.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.moments.MomentsInfoActivity;
import callara.client.android.petstar.ui.moments.MomentsListActivity;
import callara.client.android.petstar.ui.moments.adaptermodel.MomentAdModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import petstar.server.AccountApi;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.await;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.listShows;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.row;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.rowShowing;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.rowTexts;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.shows;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.tap;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The moments page, the third page of the Show tab, reached as a user would: LauncherActivity,
 * MainActivity, the "Circles" tab of Show; and a visitor signing in from it.
 */
public class MomentsFragmentTest extends AppTestCase {

    /** Signs in, launches the app and opens Show's third page; its feed list. */
    static RecyclerView openMoments(String phone) {
        signIn(phone);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Idling 3000 ms of virtual time lets the launcher's posted and delayed work run before
        // startNext takes the activity it started.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        return openMoments(startNext(MainActivity.class));
    }

    static RecyclerView openMoments(final MainActivity main) {
        // Right after start the strip or its third tab view (index 2, zero-based) may not exist
        // yet, so both are waited for before tapping.
        waitUntil(() -> main.findViewById(R.id.pager_tabstrip_shared) != null
                && ((PagerSlidingTabStrip) main.findViewById(R.id.pager_tabstrip_shared)).getTabView(2) != null);
        tap(((PagerSlidingTabStrip) main.findViewById(R.id.pager_tabstrip_shared)).getTabView(2));
        // The Show tab is found by its "tab" + TAB_SHOW tag; the moments page is one of its child
        // fragments, not a fragment of the activity.
        Fragment show = main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_SHOW);
        MomentsFragment moments = null;
        // If no child is a MomentsFragment, moments stays null and getView throws a
        // NullPointerException below.
        for (Fragment page : show.getChildFragmentManager().getFragments()) {
            if (page instanceof MomentsFragment) {
                moments = (MomentsFragment) page;
            }
        }
        final RecyclerView feed = (RecyclerView) moments.getView().findViewById(R.id.recycler_view);
        // Waiting for both the header model and an item model guarantees row 0 (the head) and the
        // first post exist for the callers.
        await(() -> feed.getAdapter() != null && ((YCEpoxyAdapter) feed.getAdapter()).hasHeaderModel()
                && ((YCEpoxyAdapter) feed.getAdapter()).getItemModelsCount() > 0);
        return feed;
    }

    @Test
    public void feedShowsBannersMyCirclesAndRecommendedPostsWithTheirAdAndPagesOn() {
        final RecyclerView feed = openMoments("13800000001");
        View head = row(feed, 0);
        // Row 0 is the head row, holding the banner, the ad view and the user's circles.
        assertEquals(View.VISIBLE, head.findViewById(R.id.banner_layout).getVisibility());
        assertTrue(((AdsView) head.findViewById(R.id.ad_view)).getChildCount() > 0);
        assertTrue(shows(head, "Cat lovers"));
        assertTrue(shows(head, "Dog park"));
        // "Small pets" is not among this account's circles, so the head must not list it.
        assertFalse(shows(head, "Small pets"));
        // newest recommended first, the running position ad second
        assertTrue(shows(row(feed, 1), "Puff found a new place to sleep"));
        List<EpoxyModel<?>> rows = ((YCEpoxyAdapter) feed.getAdapter()).getItemModels();
        // Index 1 holds the ad model, directly after the newest recommended post at index 0.
        assertTrue(rows.get(1) instanceof MomentAdModel);
        // The 21 models on the first page are 20 posts plus the one ad; the second page adds one
        // post, giving the 22 awaited below.
        assertEquals(21, rows.size());
        // the 21st post is on the second page, loaded when the list is scrolled to its end
        await(() -> row(feed, feed.getAdapter().getItemCount() - 1) != null
                && ((YCEpoxyAdapter) feed.getAdapter()).getItemModelsCount() == 22);
        // listShows searches the whole list, not one row, for the text.
        assertTrue(listShows(feed, "Food tip number 14"));
    }

    @Test
    public void aNewUserJoinsACircleFromAllCirclesAndQuitsItFromItsInfo() {
        RecyclerView feed = openMoments("13800022951");
        // Tapping the head's "My circles" text opens MomentsListActivity.
        tapText(row(feed, 0), "My circles");
        MomentsListActivity all = startNext(MomentsListActivity.class);
        final RecyclerView circles = (RecyclerView) all.findViewById(R.id.moments_recycler_view);
        waitUntil(() -> listShows(circles, "Small pets"));
        // Before the join, the first row of the circles list reads "All circles".
        assertEquals("All circles", rowTexts(circles).get(0));

        tapText(rowShowing(circles, "Small pets"), "Small pets");
        MomentsDetailActivity circle = startNext(MomentsDetailActivity.class);
        final RecyclerView posts = (RecyclerView) circle.findViewById(R.id.post_list_view);
        waitUntil(() -> row(posts, 0) != null && shows(row(posts, 0), "Small pets") && listShows(posts, "A rabbit eating a carrot"));
        // The join button sits in the detail list's first row, the circle's own head.
        tap(row(posts, 0).findViewById(R.id.join_btn));
        // the list of all circles, still open below, has it among mine
        await(() -> rowTexts(circles).get(0).equals("My circles"));
        // After the join, row 1 of the still-open list holds the newly joined circle.
        assertTrue(rowTexts(circles).get(1).contains("Small pets"));

        // Tapping the head's top layout opens the circle's info screen.
        tap(row(posts, 0).findViewById(R.id.top_layout));
        MomentsInfoActivity info = startNext(MomentsInfoActivity.class);
        // On the info screen, the view with the join_btn id carries the quit label once the circle
        // is joined.
        TextView quit = (TextView) info.findViewById(R.id.join_btn);
        assertEquals("Quit the circle", quit.getText().toString());
        tap(quit);
        // Quitting from the info screen reverts the list underneath to its "All circles" heading.
        await(() -> rowTexts(circles).get(0).equals("All circles"));
        assertTrue(listShows(circles, "Small pets"));
    }

    @Test
    public void aVisitorWhoSignsInFromTheFeedSeesTheirCirclesThere() {
        // No signIn here, so the launcher leads to StartActivity, whose visitor button enters the
        // app without an account.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        tap(startNext(StartActivity.class).findViewById(R.id.visitor));
        RecyclerView feed = openMoments(startNext(MainActivity.class));
        // A visitor has no circles, so the head lacks "Cat lovers".
        assertFalse(shows(row(feed, 0), "Cat lovers"));
        // the banner is for members: the sign-in screen opens over the feed
        tap(((ViewPager) ((ViewGroup) row(feed, 0).findViewById(R.id.ad_view)).getChildAt(0)).getChildAt(0));
        StartActivity start = startNext(StartActivity.class);
        ((EditText) start.findViewById(R.id.phone)).setText("13800000001");
        tap(start.findViewById(R.id.get_code));
        // The login code is read from the server fixture's SMS record once it exists, and then
        // typed in.
        waitUntil(() -> server.sms.lastCode("86", "13800000001", AccountApi.TYPE_LOGIN) != null);
        ((EditText) start.findViewById(R.id.verify_code)).setText(server.sms.lastCode("86", "13800000001", AccountApi.TYPE_LOGIN));
        tap(start.findViewById(R.id.login));
        // The sign-in screen finishing marks the login as done.
        waitUntil(start::isFinishing);
        // back to the one main screen, whose feed now shows my circles
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP must be set so the existing MainActivity is brought back rather
        // than a second one stacked.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The same feed instance, not a new one, is expected to update with the account's circles.
        await(() -> shows(row(feed, 0), "Cat lovers"));
    }
}
