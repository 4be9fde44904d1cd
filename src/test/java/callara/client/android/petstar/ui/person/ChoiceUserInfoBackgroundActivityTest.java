/*
 * Follows a cover change on the own space: the space opens from the Me tab, a bottom sheet leads
 * to the cover chooser, and the second offered cover is picked. The test then checks the server's
 * profile, the downloaded image file and the profile the space holds in memory. withText walks a
 * view tree to find the sheet option by its text instead of its id. coverOf reads the space's
 * private mUserInfoBean by reflection, because the test needs the value the screen holds rather
 * than what it shows.
 */
package callara.client.android.petstar.ui.person;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.AppTestCase;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.MeFragmentTest;
import callara.client.android.petstar.ui.person.me.EditSignActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cover of the own space: one of the covers the server offers, kept by the server and shown
 * by the space.
 */
public class ChoiceUserInfoBackgroundActivityTest extends AppTestCase {

    /** The view under root showing the text. */
    private static View withText(View root, String text) {
        // The search is depth-first: a match in an earlier child is returned before later siblings
        // are searched, and null means nothing under root matched.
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

    /** The cover of the space's user, as the space holds it. */
    private static String coverOf(UserSpaceActivity space) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails the
        // test.
        Field field = UserSpaceActivity.class.getDeclaredField("mUserInfoBean");
        field.setAccessible(true);
        // This throws a NullPointerException if the profile has not loaded into the field.
        return ((UserInfoBean) field.get(space)).cover;
    }

    @Test
    public void aCoverChosenIsKeptAndShown() throws Exception {
        MainActivity main = MeFragmentTest.openMe("13900000154");
        Account account = main.getLoginAccount();
        main.findViewById(R.id.account_info_layout).performClick();
        // The click only queues an intent, so the space is built from it by hand. The controller
        // is kept so the space can be destroyed at the end.
        ActivityController<UserSpaceActivity> controller = Robolectric.buildActivity(UserSpaceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        UserSpaceActivity space = controller.get();
        // Both the title and the head_left view are filled only after the profile loads.
        waitUntil(() -> ((TitleBar) space.findViewById(R.id.titleBar)).getTitleView().length() > 0
                && space.findViewById(R.id.head_left) != null);
        space.findViewById(R.id.head_left).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Clicks the sheet entry whose text is pet_text_340, which starts the chooser taken next.
        withText(sheet.getWindow().getDecorView(), space.getString(R.string.pet_text_340)).performClick();
        ChoiceUserInfoBackgroundActivity choice = startNext(ChoiceUserInfoBackgroundActivity.class);
        ViewGroup covers = (ViewGroup) choice.findViewById(R.id.covers);
        // The server offers two covers. Index 1 is the second, which the server names cover_2.png.
        waitUntil(() -> covers.getChildCount() == 2);
        covers.getChildAt(1).performClick();
        waitUntil(choice::isFinishing);
        // The expected value is the full URL the server builds for the file, not the bare file
        // name.
        String cover = server.fileUrl("cover_2.png");
        assertEquals(cover, server.store.get("profiles", account.getUid()).get("cover").getAsString());
        // the space takes the new cover in and fetches it
        File file = DownloadController.generateDownloadImageSaveFile(account, cover);
        waitUntil(() -> file.length() > 0);
        // a later change of the profile keeps it
        space.findViewById(R.id.sign).performClick();
        EditSignActivity sign = startNext(EditSignActivity.class);
        ((EditText) sign.findViewById(R.id.sign)).setText("Covers and cats");
        sign.findViewById(R.id.save).performClick();
        waitUntil(sign::isFinishing);
        // Saving the sign must not drop the cover the space took in earlier.
        assertEquals(cover, coverOf(space));
        // done with the space: closed, so that it hears no later test's events
        controller.pause().stop().destroy();
    }
}
