/*
 * Feeds the support Fragment lifecycle, the pager's user-visible hint and show/hide changes into
 * the onSafe* hooks and one visibility flag. Controllers and handler posts belong to the view, not
 * the fragment: onDestroyView cancels and clears them, so a fragment whose view is rebuilt starts
 * with none. The dialog, UI, skin, picker and share modules come from the hosting PetstarActivity,
 * so the host must be one. The location module is the fragment's own and reports to this
 * fragment's callbacks.
 */
package callara.client.android.petstar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.petstar.module.DialogModule;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.module.PetstarModule;
import callara.client.android.petstar.module.PickerModule;
import callara.client.android.petstar.module.SkinModule;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.module.UIModule;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the app's fragments. Fragments override the onSafe* hooks: create, create-view,
 * view-created, activity-created, post-create, resume (then onSafeCheckData while visible),
 * post-resume (once per view, after its first resume: fragments set themselves up there),
 * pause, stop, and on the way out onSafeRelease, onSafeDestroyView and onSafeDestroy; onSafeVisibilityChanged tells when the fragment comes into or out of view, from
 * the pager's user-visible hint or from the fragment's own lifecycle. Controllers registered with
 * registController are cancelled when the fragment goes.
 */
public class PetstarFragment extends Fragment implements LocationModule.Callback {

    /**
     * Backs both runOnUiThread variants; onDestroyView clears every callback on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Controller> mControllers = new ArrayList<>();
    /**
     * Built lazily by getLocationModule and kept for the fragment's life, not just its view's.
     */
    private LocationModule mLocationModule;
    /**
     * The view onSafeCreateView returned; getRootView and findViewById read it.
     */
    private View mRootView;
    /**
     * The last visibility reported; only updateVisibility changes it, so hooks fire on changes,
     * never on repeats.
     */
    private boolean mVisibleToUser;
    /**
     * Reset for each new view so each view gets exactly one onSafePostResume.
     */
    private boolean mPostResumed;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSafeCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cleared before the new view is made, so a fragment back from the back stack sets itself
        // up again at its next resume.
        mPostResumed = false;
        mRootView = onSafeCreateView(inflater, container, savedInstanceState);
        return mRootView;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onSafeViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onSafeActivityCreated(savedInstanceState);
        // The fragment's counterpart to the activity's post-create; it runs right after
        // activity-created.
        onSafePostCreate();
    }

    @Override
    public final void onResume() {
        super.onResume();
        onSafeResume();
        // Runs after onSafeResume, when isResumed is true. If the hint is set and the fragment is
        // not hidden, it becomes visible and onSafeCheckData runs. On the first resume that
        // happens before onSafePostResume.
        updateVisibility(false);
        if (!mPostResumed) {
            mPostResumed = true;
            onSafePostResume();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Visibility is rechecked after onSafePause, so leaving view is reported through the same
        // path as coming into it.
        onSafePause();
        updateVisibility(false);
    }

    @Override
    public final void onStop() {
        super.onStop();
        onSafeStop();
    }

    @Override
    public final void onDestroyView() {
        // Tears down the view's work first: posts are dropped and controllers cancelled before
        // onSafeRelease and onSafeDestroyView run.
        mHandler.removeCallbacksAndMessages(null);
        for (Controller controller : mControllers) {
            controller.cancel();
        }
        mControllers.clear();
        onSafeRelease();
        onSafeDestroyView();
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // The view's controllers and posts are already gone by now; only the final hook remains.
        onSafeDestroy();
        super.onDestroy();
    }

    /**
     * Not final, unlike the lifecycle methods. It is the only caller that passes true, so
     * onSafeVisibilityChanged can tell pager switches apart from lifecycle changes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager may set the hint before the fragment is resumed. isResumed is then false, so it
        // stays not visible until onResume checks again.
        updateVisibility(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers fragments shown or hidden by a transaction instead of a pager.
        updateVisibility(false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onSafeActivityResult(requestCode, resultCode, data);
    }

    private void updateVisibility(boolean fromUserVisibleHint) {
        // All three conditions must hold. For example, a pager page that is resumed but off to the
        // side has a false hint and stays not visible. Swiping it in sets the hint true, it turns
        // visible, and its data is checked.
        boolean visible = isResumed() && getUserVisibleHint() && !isHidden();
        if (visible != mVisibleToUser) {
            mVisibleToUser = visible;
            onSafeVisibilityChanged(visible, fromUserVisibleHint);
            // Only becoming visible triggers a data check; going out of view does not.
            if (visible) {
                onSafeCheckData();
            }
        }
    }

    protected void onSafeCreate(Bundle savedInstanceState) {
    }

    /**
     * The default null means a fragment with no view; findViewById then returns null.
     */
    protected View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void onSafeViewCreated(View view, Bundle savedInstanceState) {
    }

    protected void onSafeActivityCreated(Bundle savedInstanceState) {
    }

    protected void onSafePostCreate() {
    }

    protected void onSafeResume() {
    }

    protected void onSafeCheckData() {
    }

    protected void onSafePostResume() {
    }

    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
    }

    protected void onSafePause() {
    }

    protected void onSafeStop() {
    }

    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onSafeRelease() {
    }

    protected void onSafeDestroyView() {
    }

    protected void onSafeDestroy() {
    }

    public View getRootView() {
        return mRootView;
    }

    public <T extends View> T findViewById(int id) {
        // Returns null before a view exists; T is an unchecked cast chosen by the caller.
        return mRootView == null ? null : mRootView.<T>findViewById(id);
    }

    public Account getLoginAccount() {
        return AccountManager.getInstance().getLoginAccount();
    }

    public boolean isVisibleToUser() {
        return mVisibleToUser;
    }

    /** Asks the page to check (and load what it lacks) again, as when it becomes visible. */
    public void checkData() {
        // Skipped while detached, since the hook may need the host.
        if (getActivity() != null) {
            onSafeCheckData();
        }
    }

    public boolean isDestroyedActivity() {
        // The fragment counts as gone when it has no host, is being removed or detached, or its
        // host is finishing.
        return getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached();
    }

    public void runOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    /** Runs the runnable on the main thread after the delay, unless the fragment's view is gone by then. */
    public void runOnUiThread(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public Controller registController(Controller controller) {
        if (controller != null) {
            mControllers.add(controller);
        }
        return controller;
    }

    public void cancelController(Controller controller) {
        if (controller != null) {
            controller.cancel();
            mControllers.remove(controller);
        }
    }

    public PetstarActivity getPetstarActivity() {
        // Null when detached; a host that is not a PetstarActivity throws ClassCastException here
        // and in every module getter below.
        return (PetstarActivity) getActivity();
    }

    /** Lets go of the rows a finished fragment's list adapter holds. */
    public void releaseCommonAdapter(CommonRcvAdapter<?> adapter) {
        if (adapter != null) {
            adapter.clearDatas();
        }
    }

    public void registerModule(Class<? extends PetstarModule> moduleClass) {
        // Registers in the host's map, so the module is shared with the host and its other
        // fragments.
        getPetstarActivity().registerModule(moduleClass);
    }

    /** The location module, reporting to this fragment's location hooks. */
    public LocationModule getLocationModule() {
        if (mLocationModule == null) {
            // Built directly instead of taken from the host's map, with this fragment as callback,
            // so location results reach this fragment's hooks rather than the activity's.
            mLocationModule = new LocationModule(getPetstarActivity(), this);
        }
        return mLocationModule;
    }

    /** The hosting screen's dialog module. */
    public DialogModule getDialogModule() {
        return getPetstarActivity().getDialogModule();
    }

    public UIModule getUIModule() {
        return getPetstarActivity().getUIModule();
    }

    public SkinModule getSkinModule() {
        return getPetstarActivity().getSkinModule();
    }

    public PickerModule getPickerModule() {
        return getPetstarActivity().getPickerModule();
    }

    public ThirdShareModule getThirdShareModule() {
        return getPetstarActivity().getThirdShareModule();
    }

    /**
     * Empty LocationModule.Callback defaults, so a fragment overrides only those it needs.
     */
    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
    }

    @Override
    public void onCheckGpsDisEnable() {
    }
}
