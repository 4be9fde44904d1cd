/*
 * Sets a note on another user through the settings screens and checks where the note appears
 * afterwards. The test goes from that user's space through the title bar to
 * UserInfoSettingActivity, then to UserNoteSettingActivity, which is started for a result.
 * Activities built one by one under Robolectric don't pass results to each other, so each result
 * code and intent is copied back with receiveResult. The note must then appear on the info screen,
 * in the space's title and list, and in the server's "userNotes" table. A newly built space must
 * also show it.
 */
package callara.client.android.petstar.ui.person.other;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivityTest;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A note on another user, set from their details: shown by the space on return and kept by the
 * server, so a reloaded space shows it.
 */
public class UserNoteSettingActivityTest extends AppTestCase {

    /**
     * Builds and sets up a space for the uid, and returns only once the title bar has text,
     * meaning that user's profile has been applied.
     */
    private static UserSpaceActivity openSpace(long uid) {
        UserSpaceActivity space = Robolectric.buildActivity(UserSpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", uid)).setup().get();
        waitUntil(() -> title(space).length() > 0);
        return space;
    }

    /**
     * Reads the title bar text, which holds the user's name and, once a note is set, the note.
     */
    private static String title(UserSpaceActivity space) {
        return ((TitleBar) space.findViewById(R.id.titleBar)).getTitleView().getText().toString();
    }

    @Test
    public void theNoteShowsInTheSpaceAndStaysAfterAReload() {
        signIn("13800000002");
        UserSpaceActivity space = openSpace(23001);
        // Before any note, the title holds the seeded name of user 23001.
        assertEquals("Coco", title(space));
        ((TitleBar) space.findViewById(R.id.titleBar)).getRightView().performClick();
        UserInfoSettingActivity info = startNext(UserInfoSettingActivity.class);
        info.findViewById(R.id.set_user_note).performClick();
        Intent noteIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        // Built from the captured intent, so it carries whatever extras the info screen passed.
        UserNoteSettingActivity note = Robolectric.buildActivity(UserNoteSettingActivity.class, noteIntent).setup().get();
        ((EditText) note.findViewById(R.id.note_edit)).setText("Coco next door");
        note.findViewById(R.id.note_save).performClick();
        waitUntil(note::isFinishing);
        // Copies the note screen's result code and data to the info screen, which updates its note
        // row from them.
        shadowOf(info).receiveResult(noteIntent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        assertEquals("Coco next door", ((TextView) info.findViewById(R.id.user_note)).getText().toString());
        // back in the space, its title and header show the note
        info.onBackPressed();
        // The space gets whatever result the info screen had set when the back press happened.
        shadowOf(space).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals("Coco next door", title(space));
        waitUntil(() -> UserSpaceActivityTest.shows(space.findViewById(R.id.recycle_view), "Coco next door"));

        // The first "userNotes" row for uid 20002 must hold the note text.
        assertEquals("Coco next door", server.store.where("userNotes", "uid", 20002).get(0).get("note").getAsString());
        // A second, newly built space for the same user can show the note in its title only if it
        // loads the note from the server.
        UserSpaceActivity reloaded = openSpace(23001);
        waitUntil(() -> "Coco next door".equals(title(reloaded)));
    }
}
