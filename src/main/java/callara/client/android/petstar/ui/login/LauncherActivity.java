/*
 * Shows a splash screen that may display a cached launch ad, refreshes the ad configuration for
 * the next launch, and then routes to the main screen or the start screen. onSafePostResume closes
 * the other tracked activities, runs the ad, shortcut and location checks, and schedules gotoNext.
 * The flags isGotoPending and isGotoNext tie that delayed jump to onSafeResume and to the skip
 * button. How often the ad is shown is limited by an open count and a last-shown time kept in
 * SystemPreferencesStore.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ConfigureBean;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.ClientUtils;
import callara.client.android.utils.StartActivitysUtil;
import callara.client.android.utils.java.CollectionUtils;
import callara.client.android.utils.shortcut.ShortcutSuperUtils;
import callara.client.android.utils.shortcut.ShortcutUtils;

public class LauncherActivity extends PetstarActivity {
    private FrescoImageView mLauncherImageView;
    private TextView mJumpToMainView;

    /**
     * Set when the delayed task finds the activity not visible, so that onSafeResume performs the
     * jump later.
     */
    private boolean isGotoPending;
    /**
     * Set first thing in jumpNext; the delayed task and onSafeResume check it so they don't start
     * the next screen again once a jump has begun.
     */
    private boolean isGotoNext;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LauncherActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        BaseApplication.setNeedRestartMainActivityEvent(false);
        registerModule(LocationModule.class);
        setContentView(R.layout.activity_launcher);
        initView();
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Resumes the deferred jump only when the timer fired while hidden and no jump has started
        // yet.
        if (isGotoNext || !isGotoPending) {
            return;
        }
        jumpNext();
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // Runs on every post-resume, so these checks and the delayed jump are scheduled again
        // after each return to the activity; isGotoNext keeps a second jump from happening.
        ActivitiesHelper.getInstance().closeExcept(LauncherActivity.class);
        checkConfigure();
        checkShortcut();
        requestLocation();
        gotoNext();
    }

    private void initView() {
        mLauncherImageView = findViewById(R.id.img);
        mJumpToMainView = findViewById(R.id.jump);
    }

    private void requestLocation() {
        getLocationModule().getClientLocation(false, true, true);
    }

    private void checkConfigure() {
        int launchAdOpenCount = SystemPreferencesStore.getInstance().getLaunchAdOpenCount(BaseApplication.app);
        long launchAdLastTime = SystemPreferencesStore.getInstance().getLaunchAdLastTime(BaseApplication.app);

        // Throttling applies only once an ad has been recorded. For example, an ad shown 90
        // minutes ago gives intervalHour 1, and with a count of 3 the method returns. A 30-hour
        // gap resets the count and shows the ad. Each early return also skips getConfigure.
        if (launchAdOpenCount > 0 && launchAdLastTime > 0) {
            // Integer division truncates to whole hours. A clock set back gives a negative value
            // that matches no branch, so the ad is shown.
            long intervalHour = (System.currentTimeMillis() - launchAdLastTime) / (1000 * 60 * 60);
            if (intervalHour >= 0 && intervalHour < 1) {
                return;
            } else if (intervalHour >= 1 && intervalHour < 24) {
                if (launchAdOpenCount >= 3) {
                    return;
                }
            } else if (intervalHour >= 24) {
                SystemPreferencesStore.getInstance().saveLaunchAdOpenCount(BaseApplication.app, 0);
            }
        }

        // Reads the configuration saved by getConfigure on an earlier launch; only the first ad
        // URL is used.
        ConfigureBean bean = SystemPreferencesStore.getInstance().getLaunchAd(BaseApplication.app);
        if (bean != null && !CollectionUtils.isEmpty(bean.ads)) {
            String ad = bean.ads.get(0);
            if (!TextUtils.isEmpty(ad)) {
                loadServerAd(ad, bean.redirectUrl);
            }
        }
        getConfigure();
    }

    private void loadServerAd(String ad, final String redirectUrl) {
        // With the DISK_CACHE request level, Fresco does no network fetch, so the ad appears only
        // if getConfigure prefetched it earlier.
        mLauncherImageView.setImageURI(ad, ImageRequest.RequestLevel.DISK_CACHE, new BaseControllerListener<ImageInfo>(){
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                // The image can finish loading after the activity is gone; skipping here avoids
                // counting an ad nobody saw.
                if (isDestroyedActivity()) {
                    return;
                }
                // The count and time are recorded only when the image is actually set, so the
                // throttle counts displayed ads, not attempts.
                int launchAdOpenCount = SystemPreferencesStore.getInstance().getLaunchAdOpenCount(BaseApplication.app);
                SystemPreferencesStore.getInstance().saveLaunchAdOpenCount(BaseApplication.app, launchAdOpenCount + 1);
                SystemPreferencesStore.getInstance().saveLaunchAdTime(BaseApplication.app, System.currentTimeMillis());
                mJumpToMainView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        jumpNext();
                    }
                });
                mJumpToMainView.setVisibility(View.VISIBLE);
            }
        });
        // Attached even if the image never loads, so a tap on the empty view still opens
        // redirectUrl.
        mLauncherImageView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), redirectUrl, "");
            }
        });
    }

    private void getConfigure() {
        registController(BusinessControllers.getInstance().getConfigure(getLoginAccount(), new Listener<ConfigureBean>() {
            @Override
            public void onNext(Controller controller, ConfigureBean configureBean) {
                // The bean is saved before the null check, so whatever the server returns replaces
                // the stored configuration for the next launch.
                SystemPreferencesStore.getInstance().saveLaunchAd(BaseApplication.app, configureBean);

                if (configureBean != null && !CollectionUtils.isEmpty(configureBean.ads)) {
                    String ad = configureBean.ads.get(0);
                    if (!TextUtils.isEmpty(ad)) {
                        // Warms the disk cache so the DISK_CACHE-only load in loadServerAd can
                        // find this ad next time.
                        getLoginAccount().getImageCacheManager().getFrescoCacheManager().prefetchToDiskCache(ad);
                    }
                }
            }
        }));
    }

    private void gotoNext() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the jump if the activity was destroyed before the task ran.
                if (isDestroyedActivity()) {
                    return;
                }
                if (!isGotoNext) {
                    if (isVisibleToUser()) {
                        jumpNext();
                    } else {
                        isGotoPending = true;
                    }
                }
            }
        }, 3000);
    }

    private void jumpNext(){
        isGotoNext = true;
        StartActivitysUtil starts = new StartActivitysUtil();
        // Accounts that are not visitors go to MainActivity; visitors go to StartActivity.
        if (!getLoginAccount().isVistor()) {
            starts.addIntent(MainActivity.getLaunchIntent(getActivity()));
        } else {
            starts.addIntent(StartActivity.getLaunchIntent(getActivity()));
        }
        // A second intent, which may be null, from the guide check is queued after the main
        // target.
        starts.addIntent(checkGuideActivity());
        starts.start(this);
        finish();
    }

    /**
     * If the version-370 flag is still set, this clears it, and it also clears the version-0 flag
     * when that flag is set. Either way it returns a MainActivity intent for accounts that are not
     * visitors. Once the 370 flag is cleared, it always returns null.
     */
    private Intent checkGuideActivity() {
        Intent intent = null;
        if (ClientUtils.isFirstOpenAppVersion(getContext(), "all", 370)){
            if (!ClientUtils.isFirstOpenAppVersion(getContext(), "all", 0)) {
                ClientUtils.setFirstOpenAppVersion(getContext(), "all", 370, false);
                if (!getLoginAccount().isVistor()) {
                    intent = MainActivity.getLaunchIntent(getActivity());
                }
            } else {
                ClientUtils.setFirstOpenAppVersion(getContext(), "all", 370, false);
                ClientUtils.setFirstOpenAppVersion(getContext(), "all", 0, false);
                if (!getLoginAccount().isVistor()) {
                    intent = MainActivity.getLaunchIntent(getActivity());
                }
            }
        }
        return intent;
    }

    private void checkShortcut() {
        // The shortcut is marked as done before the attempt, and any exception is swallowed, so a
        // failed attempt is not retried on later launches.
        if (!SystemPreferencesStore.getInstance().isSetLauncherShortcut(getContext())) {
            SystemPreferencesStore.getInstance().setLauncherShortcut(getContext());

            try{
                if (!ShortcutSuperUtils.isShortCutExist(this, PetStringUtil.getString(R.string.app_name),
                        getMainShortCutIntent())){
                    ShortcutUtils.addShortcut(this, getMainShortCutIntent(),
                            PetStringUtil.getString(R.string.app_name), false,
                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                }
            }catch(Exception e){
            }
        }
    }

    /**
     * The same intent serves both to test whether the shortcut exists and to create it, so both
     * calls must use matching action, category and class.
     */
    private Intent getMainShortCutIntent() {
        Intent shortCutIntent = new Intent(Intent.ACTION_MAIN);
        shortCutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortCutIntent.setClass(this, LauncherActivity.class);
        return shortCutIntent;
    }
}
