package callara.client.android.library;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.FileDownloader;

import callara.client.android.library.account.AccountManager;
import callara.client.android.utils.ActivitiesHelper;

/**
 * The application: sets up Fresco, FileDownloader, the activity registry and the account.
 */
public class BaseApplication extends Application {

    public static BaseApplication app;

    private static boolean sNeedRestartMainActivityEvent;

    /** Whether the main screen is to be started anew when the app comes back. */
    public static void setNeedRestartMainActivityEvent(boolean needRestart) {
        sNeedRestartMainActivityEvent = needRestart;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Fresco.initialize(this);
        FileDownloader.setup(this);
        registerActivityLifecycleCallbacks(ActivitiesHelper.getInstance());
        AccountManager.getInstance().init();
    }
}
