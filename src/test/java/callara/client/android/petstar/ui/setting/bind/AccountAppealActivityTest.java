/*
 * Runs the account appeal in two steps against the fake server. First the new-phone screen asks
 * for an SMS code for NEW_PHONE and opens the appeal form only after the right code. The form then
 * takes the old phone, password, name, places, a registration date and an ID photo, and the
 * server's appeals table must hold them. A second test picks a country through a faked activity
 * result and recreates the form to check that the choice survives. withText finds buttons inside
 * popups and dialogs by their shown text, and startedNext scans the started-activity queue for a
 * class.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.AppTestCase;
import callara.client.android.library.controller.CounrtyCodeController;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.picker.PickerTestUi;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Appealing to move an account to a new phone: the code for the new phone (a wrong one refused),
 * then the appeal with its ID photo, kept by the server.
 */
public class AccountAppealActivityTest extends AppTestCase {

    /**
     * Both tests use this new phone. The SMS code is looked up for it, and the stored appeal must
     * carry it as newMobile.
     */
    private static final String NEW_PHONE = "2025550123";

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(View view) {
        // A simulated second of main-looper work runs before each click, so pending layout and
        // posts are done.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** The view under root showing the text. */
    private static View withText(View root, String text) {
        // Searches depth-first, in child order, checking the root before its children. The first
        // view whose whole text equals the given text wins, and null means no match anywhere
        // below.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether an activity of the class was started, taking the started ones off the list. */
    private static boolean startedNext(Class<?> expected) {
        Intent intent;
        // Each getNextStartedActivity call removes an intent from the queue, so intents of other
        // classes ahead of the match are consumed too. An empty queue gives false, and repeated
        // calls keep draining the queue.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (expected.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void codeForTheNewPhoneThenTheAppealWithAPhoto() throws Exception {
        signIn("13800000001");
        final AccountAppealNewMobileActivity mobile = Robolectric.buildActivity(AccountAppealNewMobileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountAppealNewMobileActivity.class).putExtra("accountId", 20001L))
                .setup().get();
        // The country code text is filled in after the screen opens, so the phone is typed only
        // once it shows.
        waitUntil(() -> ((TextView) mobile.findViewById(R.id.code_tv)).length() > 0);
        type(mobile, R.id.phone_edit, NEW_PHONE);
        click(mobile.findViewById(R.id.verify_button));
        waitUntil(() -> server.sms.lastCode("1", NEW_PHONE, 9) != null);
        String code = server.sms.lastCode("1", NEW_PHONE, 9);
        // The fake server's SMS record holds the code sent to the number, four digits long.
        assertEquals(4, code.length());

        // a wrong code is refused and the appeal does not open
        type(mobile, R.id.verify_edit, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        click(mobile.findViewById(R.id.bind_button));
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // No activity started after the refusal, so the appeal form did not open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        type(mobile, R.id.verify_edit, code);
        click(mobile.findViewById(R.id.bind_button));
        // Peeking waits without taking the intent off the queue. The following get takes it, so
        // its target and extras can be used.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountAppealActivity.class.getName(), next.getComponent().getClassName());

        // The form is built from that intent, so it gets the extras the phone screen put on it.
        final AccountAppealActivity appeal = Robolectric.buildActivity(AccountAppealActivity.class, next).setup().get();
        waitUntil(() -> ((TextView) appeal.findViewById(R.id.appeal_country)).length() > 0);
        type(appeal, R.id.appeal_old_mobile, "13800000001");
        type(appeal, R.id.appeal_login_pwd, "secret1");
        type(appeal, R.id.appeal_name, "Momo Li");
        type(appeal, R.id.appeal_register_place, "Shanghai");
        type(appeal, R.id.appeal_regular, "Hangzhou");
        click(appeal.findViewById(R.id.appeal_register_time_layout));
        PopupWindow days = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The date popup's OK button is found by its text and accepts the date the popup shows.
        withText(days.getContentView(), appeal.getString(R.string.uilibrary_ok)).performClick();

        // the ID photo, picked from the album
        click(appeal.findViewById(R.id.identity_imageview));
        shadowOf(getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's button with this text is found inside the dialog's decor view and pressed.
        withText(sheet.getWindow().getDecorView(), appeal.getString(R.string.pet_text_614)).performClick();
        PickerTestUi.pickFor(appeal, PickerTestUi.placePhoto("Camera/IMG_1.png"));

        click(appeal.findViewById(R.id.bind_button));
        // The form's send button shares the bind_button id. The stored row is read once the table
        // is no longer empty.
        waitUntil(() -> !server.store.table("appeals").isEmpty());
        JsonObject row = server.store.table("appeals").firstEntry().getValue();
        assertEquals(NEW_PHONE, row.get("newMobile").getAsString());
        assertEquals("13800000001", row.get("oldMobile").getAsString());
        assertEquals("Momo Li", row.get("realName").getAsString());
        assertEquals(1, row.get("images").getAsJsonArray().size());
        // The stored image is an address on the test server rather than the local file, so the
        // photo was uploaded before the appeal was kept.
        assertTrue(row.get("images").getAsJsonArray().get(0).getAsString().startsWith(server.getBaseUrl()));
        // The result screen starts after the appeal is stored. startedNext skips any other
        // activities started before it.
        waitUntil(() -> startedNext(AccountAppealResultActivity.class));
    }
    @Test
    public void theChosenCountryOutlastsARotation() throws Exception {
        signIn("13900004218");
        // The controller is kept so the same screen can be recreated later. Passing newMobile
        // directly skips the code screen.
        ActivityController<AccountAppealActivity> screen = Robolectric.buildActivity(AccountAppealActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountAppealActivity.class).putExtra("newMobile", NEW_PHONE))
                .setup();
        final AccountAppealActivity appeal = screen.get();
        waitUntil(() -> ((TextView) appeal.findViewById(R.id.appeal_country)).length() > 0);
        click(appeal.findViewById(R.id.appeal_country_layout));
        // Robolectric starts no activity for the country picker, so the pick is delivered by hand.
        // The entry at index 5 of the controller's list comes back under the result extra, for the
        // request the click started.
        shadowOf(appeal).receiveResult(shadowOf(appeal).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", CounrtyCodeController.getInstance().getCounrtyCodes().get(5)));
        assertEquals("United Kingdom +44", ((TextView) appeal.findViewById(R.id.appeal_country)).getText().toString());

        // recreate destroys the activity and builds a new one from its saved state, as a rotation
        // does.
        final AccountAppealActivity rotated = screen.recreate().get();
        waitUntil(() -> ((TextView) rotated.findViewById(R.id.appeal_country)).length() > 0);
        // the default load after the rotation must not take the choice back
        finishBackgroundWork();
        shadowOf(getMainLooper()).idle();
        // The choice made before recreating still shows, rather than the default.
        assertEquals("United Kingdom +44", ((TextView) rotated.findViewById(R.id.appeal_country)).getText().toString());
    }
}
