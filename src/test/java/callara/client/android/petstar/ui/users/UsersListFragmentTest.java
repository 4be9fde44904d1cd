/*
 * Opens user spaces under Robolectric and follows their follow and fan buttons into the list
 * screens, comparing the names shown with what the test server holds. space waits until a space
 * has loaded, next builds each screen from the intent the click started, and names reads the
 * user_name views of the rows laid out in a list. Names are sorted before comparing, so the
 * server's order does not matter.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.AppTestCase;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.UserControllerTest;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.OtherAttentionListActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static callara.client.android.petstar.ui.moments.MomentsTestUi.shows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user lists a space opens: a user's follows (with the follows in common on another user's
 * list) and fans, as the server keeps them.
 */
public class UsersListFragmentTest extends AppTestCase {

    /**
     * Builds the space with the uid extra and waits for both the title and the fans button,
     * because the tests click the follow and fans buttons straight after.
     */
    private static UserSpaceActivity space(long uid) {
        final UserSpaceActivity space = Robolectric.buildActivity(UserSpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", uid))
                .create().start().postCreate(null).visible().resume().get();
        waitUntil(() -> ((TitleBar) space.findViewById(R.id.titleBar)).getTitleView().length() > 0
                && space.findViewById(R.id.fans_layout) != null);
        return space;
    }

    /**
     * Fails unless the intent last started names the expected class, then builds that activity
     * from it.
     */
    private static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The names the list shows, sorted, once it has the number of rows. */
    private static List<String> names(Activity activity, int count) {
        // Waits until exactly count rows are laid out, then reads them again. Only rows attached
        // to the list are seen, so the expected count must fit on one screen.
        waitUntil(() -> names((RecyclerView) activity.findViewById(R.id.users_recycler_view)).size() == count);
        return names((RecyclerView) activity.findViewById(R.id.users_recycler_view));
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a user_name view are skipped.
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.user_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void myFollowsAndFans() {
        Account me = signIn("13800000001");
        UserSpaceActivity space = space(20001);
        space.findViewById(R.id.attention_layout).performClick();
        OtherAttentionListActivity follows = next(OtherAttentionListActivity.class);
        // The user's own follows list has no tabs.
        assertEquals(android.view.View.GONE, follows.findViewById(R.id.tabs).getVisibility());
        assertEquals(list("Coco", "Leo"), names(follows, 2));
        waitUntil(() -> shows(follows.getWindow().getDecorView(), "2 follows"));
        space.findViewById(R.id.fans_layout).performClick();
        UsersListActivity fans = next(UsersListActivity.class);
        assertEquals(space.getString(R.string.users_title_fans), ((TextView) fans.findViewById(R.id.title)).getText().toString());
        assertEquals(list("Coco", "Ray"), names(fans, 2));
        waitUntil(() -> shows(fans.getWindow().getDecorView(), "2 fans"));

        // Coco, a fan I follow, put under special care and taken off it again still follows me
        UserBean coco = UserControllerTest.user(23001);
        // Adding Coco to special care and removing it again must leave the fans list unchanged,
        // still Coco and Ray.
        UserControllerTest.<Boolean>ok(l -> UserController.getInstance().specialAdd(me, coco, l));
        UserControllerTest.<Boolean>ok(l -> UserController.getInstance().specialDel(me, coco, l));
        assertEquals(list("Coco", "Ray"), names(fans, 2));
    }

    @Test
    public void anotherUsersFollowsAndTheFollowsInCommon() {
        signIn("13800000001");
        UserSpaceActivity space = space(23001);
        space.findViewById(R.id.attention_layout).performClick();
        OtherAttentionListActivity follows = next(OtherAttentionListActivity.class);
        assertEquals(list("Leo", "Momo"), names(follows, 2));
        // The list screen gets a simulated second before the common tab is clicked, so the first
        // list has finished loading.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        follows.findViewById(R.id.tab_common_attentions).performClick();
        // Coco follows Momo (me) and Leo; I follow Coco and Leo: Leo is the follow in common
        assertEquals(list("Leo"), names(follows, 1));
    }

    @Test
    public void likersOfMyOwnShareTellMeSoWhenThereAreNone() {
        signIn("13800000001");
        // The likers fragment is added straight onto a plain host with commitNow so it is attached
        // at once. For share 51004, the loading title must end on pet_text_423.
        PetstarActivity host = Robolectric.buildActivity(PetstarActivity.class).setup().get();
        // share 51004 is Momo's and nobody liked it
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, UsersListFragment.newLikeShareUsersInstance(51004, 20001)).commitNow();
        // the loading text shows first, then the empty text
        waitUntil(() -> host.findViewById(R.id.loading_title) != null
                && host.getString(R.string.pet_text_423).contentEquals(((TextView) host.findViewById(R.id.loading_title)).getText()));
        assertEquals(host.getString(R.string.pet_text_423), ((TextView) host.findViewById(R.id.loading_title)).getText().toString());
    }

    /**
     * Builds a List of the given names in order, for comparison with what names returns.
     */
    private static List<String> list(String... names) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, names);
        return list;
    }
}
