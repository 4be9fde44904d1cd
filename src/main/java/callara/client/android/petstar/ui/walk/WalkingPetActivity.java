/*
 * Runs a walk on screen. onSafeCreate starts a new walk from the pets in the intent, or goes on
 * with the one kept by WalkPetManager, then starts a loop that asks for a position every ten
 * seconds. Each fresh fix is added through WalkPetManager, whose save posts a WalkUpdateEvent; the
 * handler here then refreshes the time, distance, photo strip and map. Photos picked from the
 * gallery take the same path, and the finish button ends the walk and hands it to
 * WalkTrackActivity.
 */
package callara.client.android.petstar.ui.walk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.bean.WalkpetImageUrlBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A running walk: the live map of its route, its time and distance, photos taken on the way and
 * the finish, which opens the walk's track screen to store it.
 */
public class WalkingPetActivity extends PetstarActivity {

    /**
     * The request code for the gallery pick, checked again in onSafeActivityResult.
     */
    private static final int REQUEST_PHOTO = 1;
    /** Milliseconds between two positions added to the walk. */
    static final long LOCATE_INTERVAL = 10 * 1000;

    private WalkingPetMapParentFragment mMapFragment;
    private View mAmusementLayout;
    private LinearLayout mPhotosLayout;
    private TextView mTimeView;
    private TextView mDistanceView;
    /**
     * Asks for a position, then schedules itself again; the loop stops once the activity is
     * destroyed.
     */
    private final Runnable mLocateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyedActivity()) {
                getLocationModule().getClientLocation(true, false, true);
                runOnUiThread(mLocateRunnable, LOCATE_INTERVAL);
            }
        }
    };

    /** Starts a new walk with these pets. */
    public static void launch(Activity activity, List<PetBean> pets) {
        if (activity != null) {
            Intent intent = new Intent(activity, WalkingPetActivity.class);
            // Copied into an ArrayList so the extra is Serializable, whatever list was given.
            intent.putExtra("pets", (Serializable) new ArrayList<>(pets));
            activity.startActivity(intent);
        }
    }

    /** Goes on with the walk kept on the device. */
    public static void launch(Activity activity, WalkBean walkBean) {
        if (activity != null) {
            // With no pets extra, onSafeCreate shows the walk already kept on the device.
            activity.startActivity(new Intent(activity, WalkingPetActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(LocationModule.class);
        List<PetBean> pets = (List<PetBean>) getIntent().getSerializableExtra("pets");
        // Only on first creation: a recreated activity still has the extra, and starting again
        // would replace the kept walk and its points.
        if (pets != null && savedInstanceState == null) {
            WalkPetManager.getInstance().startWalk(getLoginAccount(), pets);
        }
        // With neither a new nor a kept walk, there is nothing to run.
        if (getWalkPetCacheBean() == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_walking_pet);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.walk_pet));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTimeView = (TextView) findViewById(R.id.walk_time);
        mDistanceView = (TextView) findViewById(R.id.walk_distance);
        mAmusementLayout = findViewById(R.id.amusement_layout);
        mPhotosLayout = (LinearLayout) findViewById(R.id.photos);
        findViewById(R.id.map_mode_btn).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mAmusementLayout.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.take_photo).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PHOTO);
            }
        });
        findViewById(R.id.finish_walk).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finishWalk();
            }
        });
        // After recreation the fragment manager has restored the map fragment, so it is looked up
        // instead of being added twice.
        if (savedInstanceState == null) {
            mMapFragment = new WalkingPetAMapFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.walking_map, mMapFragment)
                    .commitNow();
        } else {
            mMapFragment = (WalkingPetMapParentFragment) getSupportFragmentManager().findFragmentById(R.id.walking_map);
        }
        // Drawn once from the kept walk; later changes arrive as events.
        updateInfo(getWalkPetCacheBean());
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        // A delay of 0 starts the position loop at once.
        runOnUiThread(mLocateRunnable, 0);
    }

    public WalkBean getWalkPetCacheBean() {
        return WalkPetManager.getInstance().getWalkingCacheBean(getLoginAccount());
    }

    private void finishWalk() {
        // The walk is marked ended first, so later fixes or photos no longer change it.
        WalkBean walkBean = WalkPetManager.getInstance().stopWalk(getLoginAccount());
        if (walkBean != null) {
            startActivity(WalkTrackActivity.getLaunchToFinishIntent(getActivity(), walkBean));
        }
        // The running screen closes whether or not a walk was found.
        finish();
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        // Cached fixes are skipped, so only fresh positions extend the route.
        if (!isCache) {
            WalkPetManager.getInstance().addNewLocation(getLoginAccount(), clientLatLng);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WalkPetManager.WalkUpdateEvent event) {
        // A null walk means the kept walk was cleared, and an ended walk needs no live update.
        if (isDestroyedActivity() || event.walkBean == null || event.walkBean.isStop()) {
            return;
        }
        // Read before updateInfo adds views, so the prompt shows only when the first photo
        // arrives. An event with 1 image over an empty strip shows it; the next event, with 2
        // images, does not.
        boolean hadPhotos = mPhotosLayout.getChildCount() > 0;
        updateInfo(event.walkBean);
        if (mMapFragment != null) {
            mMapFragment.updataView(event.walkBean);
            if (!hadPhotos && !event.walkBean.getImageUrls().isEmpty()) {
                mMapFragment.showGotoAmusementView();
            }
        }
    }

    private void updateInfo(WalkBean walkBean) {
        mTimeView.setText(String.format(PetStringUtil.getString(R.string.walk_pet_time),
                (System.currentTimeMillis() - walkBean.startTime) / 60000));
        mDistanceView.setText(LocationUtils.covertSelfDistance(walkBean.walkDistance));
        List<WalkpetImageUrlBean> images = walkBean.getImageUrls();
        int size = ScreenUtils.dp2px(this, 96);
        // Only the images past those already shown are added, since the list only grows: 2 views
        // and 3 images add the third.
        for (int i = mPhotosLayout.getChildCount(); i < images.size(); i++) {
            FrescoImageView image = new FrescoImageView(this);
            image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            image.setImageURI(Uri.parse(images.get(i).image), size, size);
            mPhotosLayout.addView(image);
        }
    }

    /** Photo mode: the walk's photos over the map. */
    public void switchToWalkingAmusementFragment() {
        mAmusementLayout.setVisibility(View.VISIBLE);
        // Slides in from the right, with x running from one width of the view to 0.
        mAmusementLayout.startAnimation(createTranslationAnimation(1, 0, 0, 0));
    }

    public Animation createTranslationAnimation(float fromXValue, float toXValue, float fromYValue, float toYValue) {
        // All four values are fractions of the view's own size.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue,
                Animation.RELATIVE_TO_SELF, toXValue, Animation.RELATIVE_TO_SELF, fromYValue,
                Animation.RELATIVE_TO_SELF, toYValue);
        animation.setDuration(300);
        return animation;
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Stored as the content URI string; the save posts the event that adds the photo to
            // the strip.
            WalkPetManager.getInstance().addImage(getLoginAccount(), data.getData().toString());
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops events from reaching this finished screen.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }
}
