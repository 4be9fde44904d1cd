/*
 * Robolectric tests of the launcher screen, which waits out its launch delay and then opens the
 * start screen for a visitor or the main screen for a signed-in account. They also cover the
 * launch ad: its configuration is fetched on one launch and shown from the cache on the next, with
 * an hourly and daily limit, and they cover the one-time home-screen shortcut. Each launch()
 * builds a new activity, while preferences in SystemPreferencesStore carry over between launches
 * in the same test, so the tests that check the ad launch twice. passLaunchTime() must run before
 * startNext() expects the next activity.
 */
package callara.client.android.petstar.ui.login;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import callara.client.android.AppTestCase;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.widget.FrescoImageView;
import petstar.server.AccountApi;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherActivityTest extends AppTestCase {

    /**
     * One hour in milliseconds, 3,600,000, used to backdate the stored time of the last ad
     * showing.
     */
    private static final long HOUR = 60 * 60 * 1000;

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * setup() drives a new activity through create, start and resume, so its views and first
     * requests exist when this returns.
     */
    private LauncherActivity launch() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    /**
     * Advances the main looper's clock by three seconds so that delayed posts due in that time,
     * including the launcher's move onward as these tests rely on, run now.
     */
    private static void passLaunchTime() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }

    @Test
    public void firstLaunchShowsNoAdAndOpensStartForAVisitor() {
        LauncherActivity launcher = launch();
        assertEquals(View.GONE, launcher.findViewById(R.id.jump).getVisibility());
        // No controller on the image view means no ad image was requested, because nothing is
        // cached on a first launch.
        assertNull(((FrescoImageView) launcher.findViewById(R.id.img)).getController());
        passLaunchTime();
        startNext(StartActivity.class);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void signedInAccountGoesToMain() {
        signIn("13800000001");
        launch();
        passLaunchTime();
        startNext(MainActivity.class);
    }

    @Test
    public void launchKeepsTheAdConfigurationForTheNextLaunch() {
        launch();
        waitUntil(() -> SystemPreferencesStore.getInstance().getLaunchAd(mContext) != null);
        // The saved configuration lists the server's ad image as its first entry.
        assertEquals(server.fileUrl("launch_ad.png"), SystemPreferencesStore.getInstance().getLaunchAd(mContext).ads.get(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nextLaunchShowsTheCachedAdWithSkipThatJumpsAtOnce() {
        launch();
        waitUntil(() -> SystemPreferencesStore.getInstance().getLaunchAd(mContext) != null);
        // the first launch prefetched the ad to the disk cache: the second shows it from there
        final LauncherActivity second = launch();
        final View skip = second.findViewById(R.id.jump);
        waitUntil(() -> skip.getVisibility() == View.VISIBLE);
        // One showing has been counted by the time the skip button appears.
        assertEquals(1, SystemPreferencesStore.getInstance().getLaunchAdOpenCount(mContext));
        skip.performClick();
        startNext(StartActivity.class);
        assertTrue(second.isFinishing());
    }

    @Test
    public void tappingTheAdOpensItsRedirectUrl() {
        launch();
        waitUntil(() -> SystemPreferencesStore.getInstance().getLaunchAd(mContext) != null);
        LauncherActivity second = launch();
        second.findViewById(R.id.img).performClick();
        PublicWebViewActivity page = startNext(PublicWebViewActivity.class);
        // The ad's redirect page, not its image URL, is the page that the web view loads.
        assertEquals(server.getBaseUrl() + "/files/launch_ad.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void adIsCappedByTheHourAndByThreeShowingsADayAndResetsAfterADay() {
        SystemPreferencesStore store = SystemPreferencesStore.getInstance();
        launch();
        waitUntil(() -> store.getLaunchAd(mContext) != null);

        // Shown once, half an hour ago: still within the hour, so no image.
        store.saveLaunchAdOpenCount(mContext, 1);
        store.saveLaunchAdTime(mContext, System.currentTimeMillis() - HOUR / 2);
        assertNull(((FrescoImageView) launch().findViewById(R.id.img)).getController());

        // Five hours ago but already three showings today: the daily limit blocks it.
        store.saveLaunchAdOpenCount(mContext, 3);
        store.saveLaunchAdTime(mContext, System.currentTimeMillis() - 5 * HOUR);
        assertNull(((FrescoImageView) launch().findViewById(R.id.img)).getController());

        // Two showings, five hours ago: both limits allow it.
        store.saveLaunchAdOpenCount(mContext, 2);
        assertNotNull(((FrescoImageView) launch().findViewById(R.id.img)).getController());

        // Three showings but 25 hours ago: a new day, so the ad shows and the stored count is back
        // to 0.
        store.saveLaunchAdOpenCount(mContext, 3);
        store.saveLaunchAdTime(mContext, System.currentTimeMillis() - 25 * HOUR);
        assertNotNull(((FrescoImageView) launch().findViewById(R.id.img)).getController());
        assertEquals(0, store.getLaunchAdOpenCount(mContext));
    }

    @Test
    public void homeScreenShortcutIsAddedOnce() {
        ShortcutManager shortcuts = mContext.getSystemService(ShortcutManager.class);
        launch();
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals(mContext.getString(R.string.app_name), shortcuts.getPinnedShortcuts().get(0).getShortLabel());
        // The stored flag is what keeps the second launch from pinning another shortcut.
        assertTrue(SystemPreferencesStore.getInstance().isSetLauncherShortcut(mContext));
        launch();
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
    }

    @Test
    public void visitorSignsInOnStartAndTheNextLaunchGoesToMain() {
        launch();
        passLaunchTime();
        StartActivity start = startNext(StartActivity.class);
        ((EditText) start.findViewById(R.id.phone)).setText("13800000002");
        start.findViewById(R.id.get_code).performClick();
        waitUntil(() -> server.sms.lastCode("86", "13800000002", AccountApi.TYPE_LOGIN) != null);

        // The wrong code drops the first digit and appends 9, or 0 if that digit is 9, so it
        // always differs from the real code at the same length; for example, 1234 becomes 2349 and
        // 9999 becomes 9990.
        String code = server.sms.lastCode("86", "13800000002", AccountApi.TYPE_LOGIN);
        ((EditText) start.findViewById(R.id.verify_code)).setText(code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
        start.findViewById(R.id.login).performClick();
        final TextView message = start.findViewById(R.id.message);
        // The message changes from "code sent" once the login reply arrives, and after the wrong
        // code the account is still a visitor.
        waitUntil(() -> !start.getString(R.string.login_code_sent).contentEquals(message.getText()));
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());

        ((EditText) start.findViewById(R.id.verify_code)).setText(code);
        // Advances the clock one second before the second tap on login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        start.findViewById(R.id.login).performClick();
        waitUntil(start::isFinishing);
        startNext(MainActivity.class);
        // The test server gives this phone uid 20002.
        assertEquals(20002, AccountManager.getInstance().getLoginAccount().getUid());

        // Running onCreate again reloads the account from storage, as on a restart, so the sign-in
        // must have been saved.
        BaseApplication.app.onCreate();
        assertFalse(AccountManager.getInstance().getLoginAccount().isVistor());
        launch();
        passLaunchTime();
        startNext(MainActivity.class);
    }
}
