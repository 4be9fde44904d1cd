/*
 * Shows one walk as a map of its route plus a hidden photo view, and stores a finished walk. The
 * intent gives the walk itself, a walk id, or both. getWalkInfo loads a stored walk, and showWalk
 * redraws both fragments with it. stopWalk uploads the route picture, adds the walk on the server
 * and then removes the device copy, with mIsStopping keeping this from running twice.
 */
package callara.client.android.petstar.ui.walk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.WalkPetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * A walk's route and photos. Opened to finish a walk, it stores the walk (with the map's picture
 * of the route) on the server; opened with a walk id, it shows a stored walk.
 */
public class WalkTrackActivity extends PetstarActivity {

    /**
     * The walk shown; it is replaced by each load and gets its server id once stored.
     */
    private WalkBean mWalkBean;
    /**
     * From the intent; used only when mWalkBean has no positive id.
     */
    private long mWalkId;
    private boolean mIsToFinish;
    /**
     * Set while a store runs and left set once it succeeds, so the walk is added at most once; it
     * is reset only when adding fails.
     */
    private boolean mIsStopping;
    private WalkTrackMapParentFragment mMapFragment;
    private WalkTrackAmusementFragment mAmusementFragment;

    /** Finishes the walk kept on the device. */
    public static Intent getLaunchToFinishIntent(Activity activity, WalkBean walkBean) {
        Intent intent = new Intent(activity, WalkTrackActivity.class);
        intent.putExtra("walk", walkBean);
        intent.putExtra("is_to_finish", true);
        return intent;
    }

    /** Shows a stored walk. */
    public static void launch(Activity activity, long walkId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, WalkTrackActivity.class).putExtra("walkId", walkId));
        }
    }

    /** Shows a stored walk from a record: the walk when given, else the one of walkId. */
    public static void launchToDetail(Activity activity, long walkId, WalkBean walkBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, WalkTrackActivity.class).putExtra("walkId", walkId)
                    .putExtra("walk", walkBean));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mIsToFinish = getIntent().getBooleanExtra("is_to_finish", false);
        mWalkBean = (WalkBean) getIntent().getSerializableExtra("walk");
        mWalkId = getIntent().getLongExtra("walkId", 0);
        // Without a walk or a positive id there is nothing to show, so the screen closes before
        // any view is set up.
        if (mWalkBean == null && mWalkId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_walk_track);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.walk_track_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mMapFragment = WalkTrackMapParentFragment.newInstance(this, mIsToFinish);
        mAmusementFragment = WalkTrackAmusementFragment.newInstance();
        // commitNow adds both fragments at once, so they exist before onSafeCreate returns; the
        // photo view starts hidden behind the map.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.track_map, mMapFragment)
                .add(R.id.track_amusement, mAmusementFragment)
                .hide(mAmusementFragment)
                .commitNow();
    }

    public WalkBean getWalkBean() {
        return mWalkBean;
    }

    /** Loads the stored walk, then draws it. */
    public void getWalkInfo(boolean readCache) {
        // A walk with a positive id wins, so after a store its new id is used rather than the one
        // from the intent.
        long walkId = mWalkBean != null && mWalkBean.walkId > 0 ? mWalkBean.walkId : mWalkId;
        if (walkId <= 0) {
            return;
        }
        // With readCache a cached copy can be drawn first, and the server copy then redraws it.
        registController(WalkPetController.getInstance().getWalkInfo(getLoginAccount(), readCache, walkId,
                new Listener<WalkBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, WalkBean result) {
                        showWalk(result);
                    }

                    @Override
                    public void onNext(Controller controller, WalkBean result) {
                        showWalk(result);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                }));
    }

    private void showWalk(WalkBean walkBean) {
        // Answers can arrive after the screen is gone, and a null walk has nothing to draw.
        if (walkBean == null || isDestroyedActivity()) {
            return;
        }
        // Set before the fragments redraw, so getWalkBean already returns the new walk to them.
        mWalkBean = walkBean;
        mMapFragment.setPolyline();
        mAmusementFragment.updataView(walkBean);
    }

    /**
     * Stores the finished walk with the picture of its route (a file, or null) and clears it from
     * the device; the screen then shows the stored walk.
     */
    public void stopWalk(final String path) {
        // A second tap while storing, or after a successful store, is ignored.
        if (mWalkBean == null || mIsStopping) {
            return;
        }
        mIsStopping = true;
        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.walk_pet_saving), false);
        // With no route picture, the walk is added straight away.
        if (path == null) {
            addWalk();
            return;
        }
        registController(UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, path,
                new Listener<UploadFileResultBean>() {
                    @Override
                    public void onNext(Controller controller, UploadFileResultBean result) {
                        mWalkBean.imageUrl = result.url;
                        mWalkBean.localImageurl = path;
                        addWalk();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // A failed upload still stores the walk, only without a server image, and
                        // keeps the local file path.
                        mWalkBean.localImageurl = path;
                        addWalk();
                    }
                }));
    }

    private void addWalk() {
        registController(WalkPetController.getInstance().addWalk(getLoginAccount(), mWalkBean, new Listener<Long>() {
            @Override
            public void onNext(Controller controller, Long result) {
                getDialogModule().dismissDialog();
                // The server's new id lets getWalkInfo load the stored walk from now on.
                mWalkBean.walkId = result;
                // The device copy is removed only after the server holds the walk, so a failed add
                // leaves it there for a later try.
                WalkPetManager.getInstance().clearLastWalkPetBean(getLoginAccount());
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.walk_pet_saved));
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                // Reset so the user can try storing again.
                mIsStopping = false;
                ToastUtils.show(getContext(), e.getDetail());
            }
        }));
    }

    /** Photo mode: the walk's photos as a slideshow. */
    public void switchToWalkingAmusementFragment() {
        switchTo(mAmusementFragment, mMapFragment);
    }

    public void switchToWalkTrackMapFragment(boolean isAnimation) {
        switchTo(mMapFragment, mAmusementFragment);
    }

    private void switchTo(Fragment show, Fragment hide) {
        // Allowing state loss lets the switch run even after the activity has saved its state, at
        // the cost of losing it on restore.
        getSupportFragmentManager().beginTransaction().show(show).hide(hide).commitAllowingStateLoss();
    }
}
