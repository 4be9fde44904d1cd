/*
 * Checks that opening a user space for a system account's uid leads to the special space screen,
 * which loads that account's card from the server. open goes through UserSpaceActivity.launch,
 * asserts that the queued intent targets SpecialSpaceActivity, then builds that screen and waits
 * for its name to fill. Uid 10001 accepts messages, while uid 10000 hides the send button.
 */
package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A system account's space: a user space launch for its uid opens its card from the server. */
public class SpecialSpaceActivityTest extends AppTestCase {

    private static SpecialSpaceActivity open(long uid) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserSpaceActivity.launch(from, uid);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // launch picks the target screen from the uid alone, before any screen is built.
        assertEquals(SpecialSpaceActivity.class.getName(), intent.getComponent().getClassName());
        final SpecialSpaceActivity space = Robolectric.buildActivity(SpecialSpaceActivity.class, intent).setup().get();
        // The name stays empty until the card arrives, so its length marks the end of the load.
        waitUntil(() -> ((TextView) space.findViewById(R.id.name)).length() > 0);
        return space;
    }

    @Test
    public void helperAccountShowsItsCardAndTakesMessages() {
        signIn("13800000001");
        SpecialSpaceActivity space = open(10001);
        assertEquals("Petstar Helper", ((TextView) space.findViewById(R.id.name)).getText().toString());
        assertEquals("Help and feedback", ((TextView) space.findViewById(R.id.introduce)).getText().toString());
        space.findViewById(R.id.send_msg_layout).performClick();
        assertEquals(UserMessageActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeAccountTakesNoMessages() {
        signIn("13800000001");
        SpecialSpaceActivity space = open(10000);
        // GONE, not INVISIBLE, so the row takes no space at all.
        assertEquals(View.GONE, space.findViewById(R.id.send_msg_layout).getVisibility());
    }
}
