/*
 * Drives friend search and follow through the screens' own clicks under Robolectric and checks the
 * follow in the test server's store. next takes each screen from the intent the last click
 * started.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Adding a friend: search a user by name from the add-friends screen, open the space, follow. */
public class AddFriendActivityTest extends AppTestCase {

    /**
     * Takes the next intent the application was asked to start and fails if it names another
     * class. It then builds that activity from the intent through its lifecycle up to resume, so
     * the intent's extras reach it.
     */
    private static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).create().start().postCreate(null).visible().resume().get();
    }

    @Test
    public void searchAUserAndFollowThem() {
        signIn("13800000002");
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        add.findViewById(R.id.title_search_layout).performClick();
        final SearchUserActivity search = next(SearchUserActivity.class);
        ((EditText) search.findViewById(R.id.search_keyword)).setText("mi");
        search.findViewById(R.id.search_button).performClick();
        final LinearLayout results = (LinearLayout) search.findViewById(R.id.search_results);
        waitUntil(() -> results.getChildCount() > 0);
        // "mi" is in Mia and Mimi is a pet, not a user: one user found
        assertEquals(1, results.getChildCount());
        // Each result row reads as the user's name, two spaces and the id in brackets.
        assertEquals("Mia  (23003)", ((TextView) results.getChildAt(0)).getText().toString());
        results.getChildAt(0).performClick();
        final UserSpaceActivity space = next(UserSpaceActivity.class);
        waitUntil(() -> ((TitleBar) space.findViewById(R.id.titleBar)).getTitleView().length() > 0);
        // One more simulated second lets the space's posted work finish before the follow button
        // is clicked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View follow = space.findViewById(R.id.bottom_layout).findViewById(R.id.attention_layout);
        follow.performClick();
        // The follow row is keyed by the follower's uid, 20002 for the account signed in above,
        // and must point at the found user, 23003.
        waitUntil(() -> server.store.where("follows", "uid", 20002).size() == 1);
        assertEquals(23003, server.store.where("follows", "uid", 20002).get(0).get("toUid").getAsLong());
    }
}
