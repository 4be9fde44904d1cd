/*
 * Robolectric tests of the Me tab and the screens it opens: its own space, the friends list and
 * the invitations list. openMe() signs in, passes the launcher's delay and waits until the tab's
 * uid text has been filled from the server. The other tests read rows through the static helpers:
 * showNext() starts the next activity with its window visible before resume, rowText() reads one
 * view of a bound row, and text() and countShown() gather the text of whole rows through
 * collect().
 */
package callara.client.android.petstar.ui.main;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.taskmanager.TaskManagerActivity;
import callara.client.android.petstar.ui.users.UsersListActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab, reached as a signed-in user would: LauncherActivity, then MainActivity, then Me.
 */
public class MeFragmentTest extends AppTestCase {

    /** Signs the phone in, launches the app and opens the Me tab once its summary has loaded. */
    public static MainActivity openMe(String phone) {
        // Signs in before the launcher is built, so the launcher opens MainActivity instead of the
        // start screen.
        signIn(phone);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        final MainActivity main = startNext(MainActivity.class);
        main.findViewById(R.id.tab_me).performClick();
        // The uid field is filled only when the server's summary arrives, so a non-empty uid shows
        // that loading has finished.
        waitUntil(() -> main.findViewById(R.id.uid) != null && ((TextView) main.findViewById(R.id.uid)).length() > 0);
        return main;
    }

    @Test
    public void summaryComesFromTheServerAndOpensMySpace() {
        MainActivity main = openMe("13800000001");
        assertEquals("20001", ((TextView) main.findViewById(R.id.uid)).getText().toString());
        assertEquals("Momo", ((TextView) main.findViewById(R.id.nickname)).getText().toString());
        assertEquals("120", ((TextView) main.findViewById(R.id.diamond)).getText().toString());
        main.findViewById(R.id.account_info_layout).performClick();
        // showNext rather than startNext, so the space renders before the server replies, as on a
        // device.
        UserSpaceActivity space = showNext(UserSpaceActivity.class);
        // The activity key of a user's space is the uid it shows.
        assertEquals("20001", space.getActivityKey());
        // my own space has no follow bar
        waitUntil(() -> ((TitleBar) space.findViewById(R.id.titleBar)).getTitleView().length() > 0);
        assertEquals(View.GONE, space.findViewById(R.id.bottom_layout).getVisibility());
    }

    @Test
    public void theMainScreenComesBackAfterARowOfMeWithItsTabsAsTheyWere() {
        signIn("13800000001");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Builds MainActivity from the intent the launcher started and keeps the controller, so
        // the test can drive the lifecycle by hand.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_me).performClick();
        waitUntil(() -> main.findViewById(R.id.uid) != null && ((TextView) main.findViewById(R.id.uid)).length() > 0);
        PagerAdapter showPages = ((ViewPager) main.findViewById(R.id.view_pager_shared)).getAdapter();
        // a row's screen goes over the main screen, then Back: Me stays registered once, Show keeps its pages
        controller.pause().stop().restart().start().resume();
        // Compares by identity: the Show pager must keep the same adapter instance, not a rebuilt
        // one.
        assertSame(showPages, ((ViewPager) main.findViewById(R.id.view_pager_shared)).getAdapter());
    }

    @Test
    public void friendsEntryListsMyFriends() {
        MainActivity main = openMe("13800000001");
        main.findViewById(R.id.friend_layout).performClick();
        final UsersListActivity list = startNext(UsersListActivity.class);
        assertEquals(main.getString(R.string.users_title_friends), ((TextView) list.findViewById(R.id.title)).getText().toString());
        // 20001 and 23001 follow each other; 20001 only follows 20002, and 23002 only follows 20001
        final RecyclerView users = (RecyclerView) list.findViewById(R.id.users_recycler_view);
        // Waits until the first row is bound and filled, since the list loads from the server.
        waitUntil(() -> users.findViewHolderForAdapterPosition(0) != null && text(users, 0).contains("Coco"));
        // Across the rows on screen the three names appear once in all, and only Coco, because the
        // first row has Coco; so only the mutual follow is listed.
        assertEquals(1, countShown(users, "Leo") + countShown(users, "Coco") + countShown(users, "Ray"));
    }

    @Test
    public void professionalOpensTheInvitations() {
        // Signs in with the professional account, which has the invitations entry.
        MainActivity main = openMe("13800023001");
        RecyclerView me = (RecyclerView) main.findViewById(R.id.recycle_view);
        // The entry sits at the end of the list, so it must be scrolled to and laid out by idling
        // the looper before findViewById can reach it.
        me.scrollToPosition(me.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.task_manager_layout).performClick();
        final TaskManagerActivity tasks = startNext(TaskManagerActivity.class);
        final RecyclerView list = (RecyclerView) tasks.findViewById(R.id.recycler_view);
        // Three invitations are expected, and the first row must be bound before rowText can read
        // it.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        // newest first, each with its asker; the one without an asker shows its title there
        assertEquals("How long should a Shiba walk each day?", rowText(list, 0, R.id.titleTextView));
        assertEquals("Leo", rowText(list, 0, R.id.userName));
        assertEquals("Momo", rowText(list, 1, R.id.userName));
        // Row 2 may lie off screen, where it has no view holder, until the list is scrolled to it
        // and laid out.
        list.scrollToPosition(2);
        shadowOf(getMainLooper()).idle();
        assertEquals("Best first food for a rescued kitten", rowText(list, 2, R.id.titleTextView));
        // The invitation without an asker shows its title in the name field as well.
        assertEquals("Best first food for a rescued kitten", rowText(list, 2, R.id.userName));
    }

    /**
     * Starts the activity the last one started with its window shown before it resumes, as on a
     * device, where the first frame is drawn before any answer from the server arrives.
     */
    static <T extends android.app.Activity> T showNext(Class<T> expected) {
        // Takes the intent most recently started through the application and fails unless it
        // targets the expected class.
        android.content.Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Calls visible() before resume(), unlike setup(), so the window is attached before the
        // activity resumes.
        return Robolectric.buildActivity(expected, intent).create().start().postCreate(null).visible().resume().get();
    }

    static String rowText(RecyclerView list, int position, int id) {
        // Fails with a NullPointerException if the position has no bound view holder, for example
        // when it is off screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** All the text of a row. */
    static String text(RecyclerView list, int position) {
        // Each TextView's text is followed by a newline, in depth-first order of the row's views.
        StringBuilder text = new StringBuilder();
        collect(list.findViewHolderForAdapterPosition(position).itemView, text);
        return text.toString();
    }

    /**
     * Visits subclasses of TextView, such as EditText, as text; views that are neither TextViews
     * nor groups add nothing.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The rows shown whose text has the name. */
    static int countShown(RecyclerView list, String name) {
        // Looks only at the rows attached to the list, so off-screen rows are not counted, and a
        // row counts once however often the name appears in it.
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder text = new StringBuilder();
            collect(list.getChildAt(i), text);
            if (text.toString().contains(name)) {
                count++;
            }
        }
        return count;
    }
}
