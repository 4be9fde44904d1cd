package callara.client.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Keeps the app's open activities, oldest first. */
public class ActivitiesHelper implements Application.ActivityLifecycleCallbacks {

    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivitiesHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final ActivitiesHelper INSTANCE = new ActivitiesHelper();
    }

    private ActivitiesHelper() {
    }

    /** Finishes every open activity but those of the given class. */
    public void closeExcept(Class<? extends Activity> clazz) {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.getClass() != clazz && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
