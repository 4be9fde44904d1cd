/*
 * Maps the Android lifecycle onto the onSafe* hooks and holds what a screen shares with its
 * fragments: a main-thread handler, the registered controllers, and one lazily built module per
 * module class. Each lifecycle method is final, so subclasses must use the hooks. onDestroy tears
 * down in a fixed order: it drops pending posts, cancels controllers, and calls onDestroy on every
 * module, and only then runs onSafeRelease and onSafeDestroy. PetstarFragment reaches the same
 * module map through getPetstarActivity, so a screen and its fragments share one instance of each
 * module except the fragment's own location module.
 */
package callara.client.android.petstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseActivity;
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

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of the app's screens. Screens override the onSafe* hooks: create, post-create,
 * resume (then onSafeCheckData, to load what is missing), post-resume (once, after the first
 * resume: screens set themselves up there), stop, activity result,
 * and on the way out onSafeRelease then onSafeDestroy. Controllers registered with
 * registController are cancelled when the screen goes.
 */
public class PetstarActivity extends BaseActivity implements LocationModule.Callback {

    /**
     * Backs runOnUiThread with a delay; onDestroy removes every callback on it, which is how
     * posted work is dropped.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Controllers still to be cancelled at destroy; cancelController cancels and removes one
     * early.
     */
    private final List<Controller> mControllers = new ArrayList<>();
    /**
     * Holds at most one module per class, keyed by the class it was registered under;
     * registerModule fills it and getModule and onActivityResult read it.
     */
    private final Map<Class<?>, PetstarModule> mModules = new HashMap<>();
    /**
     * True from onResume until onPause; read only through isVisibleToUser.
     */
    private boolean mVisibleToUser;
    /**
     * Never reset, so onSafePostResume runs once in the activity's whole life, not on each return
     * to the screen.
     */
    private boolean mPostResumed;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSafeCreate(savedInstanceState);
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onSafePostCreate();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Set before onSafeResume so the hook already sees the screen as visible.
        mVisibleToUser = true;
        onSafeResume();
        // Runs on every resume after onSafeResume, so a screen that comes back checks its data
        // each time.
        onSafeCheckData();
    }

    @Override
    protected final void onPostResume() {
        super.onPostResume();
        if (!mPostResumed) {
            mPostResumed = true;
            onSafePostResume();
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        mVisibleToUser = false;
    }

    @Override
    protected final void onStop() {
        super.onStop();
        onSafeStop();
    }

    @Override
    protected final void onDestroy() {
        // A null token removes every pending runnable and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
        // Controllers are cancelled before the hooks run, so no controller result arrives while
        // subclasses release.
        for (Controller controller : mControllers) {
            controller.cancel();
        }
        mControllers.clear();
        for (PetstarModule module : mModules.values()) {
            module.onDestroy();
        }
        // Modules are already destroyed when onSafeRelease runs, so the hooks must not use them
        // here.
        onSafeRelease();
        onSafeDestroy();
        // super comes last so the subclass hooks run before the framework's own destroy work.
        super.onDestroy();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker module hears results, and only if something already registered it. It
        // hears them before the subclass hook.
        PickerModule pickerModule = (PickerModule) mModules.get(PickerModule.class);
        if (pickerModule != null) {
            pickerModule.onActivityResult(requestCode, resultCode, data);
        }
        onSafeActivityResult(requestCode, resultCode, data);
    }

    protected void onSafeCreate(Bundle savedInstanceState) {
    }

    protected void onSafePostCreate() {
    }

    protected void onSafeResume() {
    }

    protected void onSafeCheckData() {
    }

    protected void onSafePostResume() {
    }

    protected void onSafeStop() {
    }

    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onSafeRelease() {
    }

    protected void onSafeDestroy() {
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public Account getLoginAccount() {
        return AccountManager.getInstance().getLoginAccount();
    }

    public boolean isDestroyedActivity() {
        return isFinishing() || isDestroyed();
    }

    public boolean isVisibleToUser() {
        return mVisibleToUser;
    }

    /** Runs the runnable on the main thread after the delay, unless the screen is gone by then. */
    public void runOnUiThread(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    /** Lets go of the rows a finished screen's list adapter holds. */
    public void releaseCommonAdapter(CommonRcvAdapter<?> adapter) {
        if (adapter != null) {
            adapter.clearDatas();
        }
    }

    /**
     * Returns its argument so the call can wrap a controller inline; null passes through
     * unregistered.
     */
    public Controller registController(Controller controller) {
        if (controller != null) {
            mControllers.add(controller);
        }
        return controller;
    }

    /**
     * Null is ignored; otherwise the controller is cancelled and no longer tracked for destroy.
     */
    public void cancelController(Controller controller) {
        if (controller != null) {
            controller.cancel();
            mControllers.remove(controller);
        }
    }

    /** What tells two open screens of one class apart (a space's uid, ...); null when nothing does. */
    public String getActivityKey() {
        return null;
    }

    /**
     * Reflectively calls the module's public constructor that takes a PetstarActivity. A second
     * call for the same class is a no-op. Any failure, such as no such constructor or a
     * constructor that throws, becomes an IllegalArgumentException carrying the class name.
     */
    public void registerModule(Class<? extends PetstarModule> moduleClass) {
        if (mModules.containsKey(moduleClass)) {
            return;
        }
        try {
            Constructor<? extends PetstarModule> constructor = moduleClass.getConstructor(PetstarActivity.class);
            mModules.put(moduleClass, constructor.newInstance(this));
        } catch (Exception e) {
            throw new IllegalArgumentException(moduleClass.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends PetstarModule> T getModule(Class<T> moduleClass) {
        registerModule(moduleClass);
        return (T) mModules.get(moduleClass);
    }

    public LocationModule getLocationModule() {
        return getModule(LocationModule.class);
    }

    public DialogModule getDialogModule() {
        return getModule(DialogModule.class);
    }

    public UIModule getUIModule() {
        return getModule(UIModule.class);
    }

    public SkinModule getSkinModule() {
        return getModule(SkinModule.class);
    }

    public PickerModule getPickerModule() {
        return getModule(PickerModule.class);
    }

    public ThirdShareModule getThirdShareModule() {
        return getModule(ThirdShareModule.class);
    }

    /** A photo the picker module's picker or camera handed back. */
    public void onPickerImage(Uri photoUri) {
    }

    /**
     * Empty LocationModule.Callback defaults, so a screen overrides only those it needs.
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

    /**
     * Not part of the callback interface; an empty hook for subclasses.
     */
    public void onGPSChangeEnable() {
    }
}
