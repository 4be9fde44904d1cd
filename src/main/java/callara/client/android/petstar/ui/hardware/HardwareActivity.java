/*
 * Finds which of the signed-in user's pets wear a tracker and opens HardwareWalkActivity in
 * location, track or fence mode with those pets. onSafeCreate wires the three tiles and then calls
 * loadDevices, which asks HardwareController for the account's devices. The result fills
 * mTrackerPets, which the tiles' click listeners read at tap time, and showDevices then switches
 * between the tiles and a tip.
 */
package callara.client.android.petstar.ui.hardware;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DeviceInfoBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.DeviceListBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.HardwareWalkActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The pet tracker home: finds which of the user's pets wear a tracker and opens their live
 * location, the day's route or the electric fence.
 */
public class HardwareActivity extends PetstarActivity {

    /**
     * Pets matched to a device. It stays empty until the device list arrives, so a tile tapped
     * before then passes an empty list, and HardwareWalkActivity answers that by closing itself.
     */
    private final List<PetBean> mTrackerPets = new ArrayList<>();

    public static void launch(Activity activity) {
        // A null activity launches nothing.
        if (activity != null) {
            activity.startActivity(new Intent(activity, HardwareActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.title_hardware));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        openOnClick(R.id.hardware_location, HardwareWalkActivity.MODE_LOCATION);
        openOnClick(R.id.hardware_track, HardwareWalkActivity.MODE_TRACK);
        openOnClick(R.id.hardware_fence, HardwareWalkActivity.MODE_FENCE);
        loadDevices();
    }

    /**
     * Only the mode is fixed per tile; mTrackerPets is read when tapped, so the latest load is
     * what gets passed.
     */
    private void openOnClick(int viewId, final int mode) {
        findViewById(viewId).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                HardwareWalkActivity.launch(getActivity(), mode, mTrackerPets);
            }
        });
    }

    private void loadDevices() {
        registController(HardwareController.getInstance().getDevices(getLoginAccount(), new Listener<DeviceListBean>() {
            @Override
            public void onNext(Controller controller, DeviceListBean result) {
                // Cleared so a repeated load does not keep pets from an earlier result.
                mTrackerPets.clear();
                // Each account pet is checked against each device by pet id. A matched pet gets a
                // fresh DeviceInfoBean holding just the device's online status, replacing any it
                // had, and then joins the list.
                for (PetBean pet : getLoginAccount().getPets()) {
                    for (DeviceListBean.Device device : result.devices) {
                        if (device.petId == pet.id) {
                            pet.deviceInfo = new DeviceInfoBean();
                            pet.deviceInfo.onlineStatus = device.onlineStatus;
                            mTrackerPets.add(pet);
                        }
                    }
                }
                // A null error makes the tip fall back to the no-tracker text.
                showDevices(null);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // On failure the list is left as it was, empty on this first load, so the tip
                // shows the error detail instead of the no-tracker text.
                showDevices(e.getDetail());
            }
        }));
    }

    private void showDevices(String error) {
        // The tiles and the tip never show together: any tracker pet shows the three tiles and
        // hides the tip, and none does the reverse.
        int tiles = mTrackerPets.isEmpty() ? View.GONE : View.VISIBLE;
        findViewById(R.id.hardware_location).setVisibility(tiles);
        findViewById(R.id.hardware_track).setVisibility(tiles);
        findViewById(R.id.hardware_fence).setVisibility(tiles);
        TextView tip = (TextView) findViewById(R.id.hardware_tip);
        tip.setVisibility(mTrackerPets.isEmpty() ? View.VISIBLE : View.GONE);
        tip.setText(error != null ? error : getString(R.string.hardware_no_tracker));
    }
}
