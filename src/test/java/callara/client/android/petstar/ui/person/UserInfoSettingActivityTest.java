/*
 * Opens another user's details from their space and checks the profile fields and three relations
 * the server keeps: follow, special care and blacklist. row finds a follows or blacks entry by uid
 * and toUid in the server store. confirm taps a switch and accepts the dialog that tap opened.
 * pause idles the main looper one second so one step's pending work finishes before the next tap.
 * The steps build on each other: special care needs the follow, and the blacklist then removes
 * both.
 */
package callara.client.android.petstar.ui.person;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.other.UserInfoSettingActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another user's details, opened from their space: the profile with the city and occupation, and
 * follow, special care and the blacklist set there, each kept by the server.
 */
public class UserInfoSettingActivityTest extends AppTestCase {

    private static JsonObject row(String table, long uid, long toUid) {
        for (JsonObject row : server.store.where(table, "uid", uid)) {
            // Returns the first matching row, or null if the table has none from uid to toUid.
            if (row.get("toUid").getAsLong() == toUid) {
                return row;
            }
        }
        return null;
    }

    private static String text(UserInfoSettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the switch and confirms the question it asks (not an earlier dialog still showing). */
    private static void confirm(View toggle) {
        // Remembering the latest dialog lets the wait tell the new question apart from one still
        // showing.
        Dialog before = ShadowDialog.getLatestDialog();
        toggle.performClick();
        // The wait compares dialog identity, because an earlier dialog may still report showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static void pause() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void detailsWithFollowSpecialCareAndBlacklist() {
        signIn("13800000002");
        final UserSpaceActivity space = Robolectric.buildActivity(UserSpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", 23001L))
                .create().start().postCreate(null).visible().resume().get();
        final TitleBar titleBar = (TitleBar) space.findViewById(R.id.titleBar);
        waitUntil(() -> titleBar.getTitleView().length() > 0);
        // The title bar's right button starts the details screen, whose intent is taken from the
        // application shadow.
        titleBar.getRightView().performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final UserInfoSettingActivity info = Robolectric.buildActivity(UserInfoSettingActivity.class, intent).setup().get();
        assertEquals("23001", text(info, R.id.pet_number));
        assertEquals("Coco", text(info, R.id.nickname));
        // Only the end of the location is checked, so any text before the city does not matter.
        assertTrue(text(info, R.id.location).endsWith("上海"));
        // The occupation row becomes visible only once its value has loaded.
        waitUntil(() -> info.findViewById(R.id.occupation_layout).getVisibility() == View.VISIBLE);
        assertEquals("Veterinarian", text(info, R.id.occupation));

        // follow: Coco already follows Leo
        info.findViewById(R.id.attention).performClick();
        waitUntil(() -> text(info, R.id.attention_text).equals(info.getString(R.string.pet_text_1113)));
        // In these rows, uid 20002 is the signed-in account and 23001 is the user whose details
        // are open.
        assertNotNull(row("follows", 20002, 23001));

        // special care, after the confirmation
        pause();
        confirm(info.findViewById(R.id.special_checkbox));
        // Special care is stored as the special flag on the existing follow row.
        waitUntil(() -> row("follows", 20002, 23001).get("special").getAsBoolean());
        // and the screen has the answer too (it turns the blacklist switch off), before the next tap
        waitUntil(() -> info.getString(R.string.pet_text_602).equals(ShadowToast.getTextOfLatestToast()));

        // the blacklist ends the follows both ways and special care
        pause();
        confirm(info.findViewById(R.id.set_black_contact_checkbox));
        waitUntil(() -> row("blacks", 20002, 23001) != null);
        // The special care switch turns off on its own once the blacklist takes effect.
        waitUntil(() -> !((SwitchButton) info.findViewById(R.id.special_checkbox)).isChecked());
        assertNull(row("follows", 20002, 23001));
        assertNull(row("follows", 23001, 20002));

        // and comes off again
        pause();
        // Taking the blacklist off needs no confirmation, so this is a plain click.
        info.findViewById(R.id.set_black_contact_checkbox).performClick();
        waitUntil(() -> row("blacks", 20002, 23001) == null);
        assertFalse(((SwitchButton) info.findViewById(R.id.set_black_contact_checkbox)).isChecked());
    }
}
