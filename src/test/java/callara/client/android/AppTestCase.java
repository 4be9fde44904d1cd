package callara.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import petstar.server.AccountApi;
import petstar.server.PetstarServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base of the app's tests: a fresh backend replacement for each test class, the app pointed
 * at it, and helpers to wait for work off the main thread and to sign in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static PetstarServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PetstarServer.start(0);
        HttpProtocolFactory.setBaseUrl(server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Lets the work a test started off the main thread end within that test (5 s at most), so
     * that its callbacks don't reach the next test's screens.
     */
    @After
    public void finishBackgroundWork() throws Exception {
        // the tracker sessions' socket reader would go on into the next test
        HardwareManager.getInstance().stopLocation();
        HardwareManager.getInstance().stopWalk();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (String name : new String[]{"sHttpExecutor", "sIOQueue", "sDBQueue"}) {
                Field field = BaseControllers.class.getDeclaredField(name);
                field.setAccessible(true);
                ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
                busy |= executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
            }
            if (!busy) {
                break;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** The AMap stand-in under the map a screen has put in its "mapview" frame. */
    protected static ShadowAMap mapOf(Activity screen) {
        waitUntil(() -> screen.findViewById(R.id.mapview) != null
                && ((ViewGroup) screen.findViewById(R.id.mapview)).getChildCount() > 0);
        return Shadow.extract(((MapView) ((ViewGroup) screen.findViewById(R.id.mapview)).getChildAt(0)).getMap());
    }

    /** Signs the phone number in through the app's own controllers and the SMS stand-in. */
    protected static Account signIn(String phone) {
        Account visitor = callara.client.android.library.account.AccountManager.getInstance().getLoginAccount();
        BusinessControllers.getInstance().getVerifyCode(visitor, "86", phone, AccountApi.TYPE_LOGIN, 0, null);
        waitUntil(() -> server.sms.lastCode("86", phone, AccountApi.TYPE_LOGIN) != null);
        final AtomicReference<Account> account = new AtomicReference<>();
        UserController.getInstance().login(visitor, "86", phone, server.sms.lastCode("86", phone, AccountApi.TYPE_LOGIN),
                new Listener<Account>() {
                    @Override
                    public void onNext(callara.client.android.library.controller.core.Controller controller, Account result) {
                        account.set(result);
                    }
                });
        waitUntil(() -> account.get() != null);
        return account.get();
    }

    /** Starts the activity the last one started, as Android would. */
    protected static <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
        return controller.setup().get();
    }
}
