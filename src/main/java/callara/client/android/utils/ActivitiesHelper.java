/*
 * Tracks live activities in creation order, once these lifecycle callbacks are registered with the
 * Application. Only the created and destroyed callbacks change the list, by adding and removing;
 * the other callbacks do nothing. A single lazily created instance holds the list. The lookup
 * methods skip activities that are already finishing, and both close methods loop over a copy of
 * the list.
 */
package callara.client.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Keeps the app's open activities, oldest first. */
public class ActivitiesHelper implements Application.ActivityLifecycleCallbacks {

    /**
     * Index 0 is the oldest activity and the last index is the newest.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivitiesHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * builds INSTANCE exactly once.
     */
    private static class SingletonHolder {
        public static final ActivitiesHelper INSTANCE = new ActivitiesHelper();
    }

    private ActivitiesHelper() {
    }

    /** Finishes every open activity but those of the given class. */
    public void closeExcept(Class<? extends Activity> clazz) {
        for (Activity activity : new ArrayList<>(mActivities)) {
            // The class test is exact, so subclasses of clazz are finished too. The loop runs over
            // a copy so the list can change while it is walked.
            if (activity.getClass() != clazz && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** The open activities of the class, oldest first. */
    public List<Activity> getTargetActivity(Class<? extends Activity> clazz) {
        List<Activity> found = new ArrayList<>();
        for (Activity activity : mActivities) {
            if (activity.getClass() == clazz && !activity.isFinishing()) {
                found.add(activity);
            }
        }
        return found;
    }

    /** The activity opened last and still open, or null. */
    public Activity getTopActivity() {
        // Scans from newest to oldest and returns the first activity that is not finishing.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (!mActivities.get(i).isFinishing()) {
                return mActivities.get(i);
            }
        }
        return null;
    }

    /** Finishes every activity opened after the target, so the target comes back on top. */
    public void closeToTarget(Activity target) {
        // If the target is not tracked, nothing is closed. Example: with list [A, B, C, D] and
        // target B, the index is 1, and subList(2, 4) = [C, D] are finished.
        int index = mActivities.indexOf(target);
        if (index < 0) {
            return;
        }
        for (Activity activity : new ArrayList<>(mActivities.subList(index + 1, mActivities.size()))) {
            if (!activity.isFinishing()) {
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
