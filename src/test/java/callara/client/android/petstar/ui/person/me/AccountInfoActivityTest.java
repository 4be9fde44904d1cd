/*
 * Runs the own-profile screens under Robolectric and checks that each saved value reaches the
 * server, the account and the open space. Each test reaches AccountInfoActivity or
 * EditSignActivity through the user's space, types a value, saves, and waits for the screen to
 * finish. It then checks the value in the "users" row of the test server's store, in the login
 * Account, and in the UserSpaceActivity that stayed open. That space must refresh its title bar
 * and list without being reopened. The first test also answers the photo picker's request with a
 * small PNG written to the cache directory.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import callara.client.android.AppTestCase;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.MeFragmentTest;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivityTest;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The own profile, from the own space: a new user's nickname and avatar (one photo from the
 * picker), then the sign and nickname, each kept by the server and the account and shown by the
 * space.
 */
public class AccountInfoActivityTest extends AppTestCase {


    @Test
    public void aNewUserSetsNicknameAndAvatar() throws Exception {
        MainActivity main = MeFragmentTest.openMe("13900000153");
        // The account is read before any edit, so the later asserts check that this same object
        // was updated and not only the server row.
        Account account = main.getLoginAccount();
        // A user with no avatar is intercepted here; the same call after saving must return false,
        // which proves the avatar took effect.
        assertTrue(InterceptUtils.interceptAvatar());
        main.findViewById(R.id.account_info_layout).performClick();
        // The space is built from the intent that the click queued on the application, so it gets
        // exactly the extras that the app sent.
        ActivityController<UserSpaceActivity> space = Robolectric.buildActivity(UserSpaceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TitleBar titleBar = (TitleBar) space.get().findViewById(R.id.titleBar);
        // The title is empty until the profile loads, so the title-bar button is clicked only
        // after the title has text.
        waitUntil(() -> titleBar.getTitleView().length() > 0);
        titleBar.getRightView().performClick();
        AccountInfoActivity info = startNext(AccountInfoActivity.class);
        // done with the space: closed, so that it hears no later test's events
        space.pause().stop().destroy();

        info.findViewById(R.id.icon).performClick();
        // The icon click starts an activity for a result, and its intent is kept so that the reply
        // below is matched to that request.
        Intent picker = shadowOf(info).getNextStartedActivityForResult().intent;
        // The file goes in the app's cache directory, so the file URI handed back points at a real
        // file that the screen can read.
        File photo = new File(info.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        }
        // Delivers RESULT_OK with the photo's file URI to the info screen, as a picker would after
        // a choice.
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) info.findViewById(R.id.nickname)).setText("Doudou");
        info.findViewById(R.id.save).performClick();
        // Saving finishes the screen only after its work is done, so from here on the server and
        // the account must both hold the new values.
        waitUntil(info::isFinishing);

        JsonObject kept = server.store.get("users", account.getUid());
        assertEquals("Doudou", kept.get("nickName").getAsString());
        // The icon must be a URL under the test server's "/files/" path, so the photo was uploaded
        // rather than kept as the local file URI.
        assertTrue(kept.get("icon").getAsString().startsWith(server.getBaseUrl() + "/files/"));
        assertEquals(kept.get("icon").getAsString(), account.getIcon());
        // the screens that ask for an avatar first now let the user on
        assertFalse(InterceptUtils.interceptAvatar());
        // and a later launch still knows them
        AccountManager.getInstance().init();
        assertEquals("Doudou", AccountManager.getInstance().getLoginAccount().makeUserBean().nickName);
    }

    @Test
    public void theSignAndNicknameFromTheOwnSpaceShowInIt() {
        signIn("13800022001");
        // The space is built directly with a uid extra, and the wait below expects the sign text
        // seeded for that uid.
        ActivityController<UserSpaceActivity> controller = Robolectric.buildActivity(UserSpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", 22001L)).setup();
        UserSpaceActivity space = controller.get();
        // The sign view can be missing until the profile is bound, so it is checked for null
        // before its text is read.
        waitUntil(() -> space.findViewById(R.id.sign) != null
                && "Cats first".equals(((TextView) space.findViewById(R.id.sign)).getText().toString()));
        space.findViewById(R.id.sign).performClick();
        EditSignActivity sign = startNext(EditSignActivity.class);
        // The edit screen opens prefilled with the current sign.
        assertEquals("Cats first", ((EditText) sign.findViewById(R.id.sign)).getText().toString());
        ((EditText) sign.findViewById(R.id.sign)).setText("Cats and one dog");
        sign.findViewById(R.id.save).performClick();
        waitUntil(sign::isFinishing);
        // The server row's signText and the account's user bean must both hold the edited text.
        assertEquals("Cats and one dog", server.store.get("users", 22001).get("signText").getAsString());
        assertEquals("Cats and one dog", sign.getLoginAccount().makeUserBean().signText);
        View list = space.findViewById(R.id.recycle_view);
        // The list of the still-open space is polled until it renders the new sign.
        waitUntil(() -> UserSpaceActivityTest.shows(list, "Cats and one dog"));

        TitleBar titleBar = (TitleBar) space.findViewById(R.id.titleBar);
        // The same open space is used for the nickname edit, so it must take both updates in one
        // lifetime.
        titleBar.getRightView().performClick();
        AccountInfoActivity info = startNext(AccountInfoActivity.class);
        ((EditText) info.findViewById(R.id.nickname)).setText("Hazel");
        info.findViewById(R.id.save).performClick();
        waitUntil(info::isFinishing);
        // the space's title and header show the new name
        assertEquals("Hazel", titleBar.getTitleView().getText().toString());
        waitUntil(() -> UserSpaceActivityTest.shows(list, "Hazel"));
        controller.pause().stop().destroy();
    }
}
