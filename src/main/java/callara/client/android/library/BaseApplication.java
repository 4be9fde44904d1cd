package callara.client.android.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.FileDownloader;

import callara.client.android.library.account.AccountManager;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.video.player.cache.VideoCacheProxy;

import java.io.File;

/**
 * The application: sets up Fresco, FileDownloader, the activity registry and the account.
 */
public class BaseApplication extends Application {

    public static BaseApplication app;
    /** The same application, under the name library code reaches it by. */
    public static BaseApplication appLike;

    private static long sLastLoginSessionTime;
    private static int sStartedActivities;

    private static boolean sNeedRestartMainActivityEvent;

    /** Whether the main screen is to be started anew when the app comes back. */
    public static void setNeedRestartMainActivityEvent(boolean needRestart) {
        sNeedRestartMainActivityEvent = needRestart;
    }

    /** When this run of the app began its session (the socket login reports it). */
    public static long getLastLoginSessionTime() {
        return sLastLoginSessionTime;
    }

    /** Whether none of the app's activities is started. */
    public static boolean isBackground() {
        return sStartedActivities <= 0;
    }

    private VideoCacheProxy mVideoCacheProxy;

    /** The cache videos are played through, kept under the app's cache directory. */
    public VideoCacheProxy getVideoCacheProxy() {
        if (mVideoCacheProxy == null) {
            mVideoCacheProxy = new VideoCacheProxy(new File(getCacheDir(), "video"));
        }
        return mVideoCacheProxy;
    }

    /** The channel this build of the app was packaged for. */
    public PackageChannel getPackageChannel() {
        return PackageChannel.OWN;
    }

    /** A packaging channel: its code goes with the socket login. */
    public static class PackageChannel {
        /** The app's own build. */
        static final PackageChannel OWN = new PackageChannel(1);

        public final int channelCode;

        PackageChannel(int channelCode) {
            this.channelCode = channelCode;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        appLike = this;
        sLastLoginSessionTime = System.currentTimeMillis();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                sStartedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sStartedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        Fresco.initialize(this);
        FileDownloader.setup(this);
        registerActivityLifecycleCallbacks(ActivitiesHelper.getInstance());
        AccountManager.getInstance().init();
    }
}
