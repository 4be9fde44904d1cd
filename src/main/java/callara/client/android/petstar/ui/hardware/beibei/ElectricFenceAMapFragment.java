/*
 * Shows a walk map for one chosen pet, with a marker at the user's position, a marker with the
 * pet's circular icon at its latest known position, and, when that pet's fence is enabled, a
 * circle of the fence radius. Choosing a pet loads its stored radius and calls beginWalk, which
 * either starts a walk session through HardwareManager or just refreshes the pet's location. Pet
 * location comes from the locally stored last position, then from a server request, then from
 * socket events. User location comes from LocationModule callbacks and
 * DeviceClientLocationUpdateEvent. A settings pop-up toggles the fence, changes the radius on the
 * server, or switches the hosting HardwareWalkActivity to another mode. Drawing needs the map
 * adapter from the asynchronous ready callback, so the marker and circle methods draw nothing
 * until it has arrived and after the view is destroyed.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.MapView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.HardwareWalkTimeIntervalBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.hardware.DeviceClientLocationUpdateEvent;
import callara.client.android.library.events.hardware.DeviceOnlineStatusEvent;
import callara.client.android.library.events.hardware.SocketLocationUpdateEvent;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.http.bean.PetLocationBean;
import callara.client.android.library.http.bean.PetLocationListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.FenceSettingPopWindow;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dravidor.client.android.map.AmapViewAdapter;
import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.circle.ICircle;
import dravidor.client.android.map.marker.IMarker;

/**
 * Must be hosted by a HardwareWalkActivity, because getActivity() is cast to that type for the
 * title bar, the mode switch and the online-status check.
 */
public class ElectricFenceAMapFragment extends PetstarFragment {

    private View mRootView;
    private View mSettingIcon;
    private TextView mSettingTv;
    private View mSettingLayout;
    private FenceSettingPopWindow mFenceSettingPopWindow;

    private IMapAdapter mMapAdapter;
    private Map mMap;
    private IMarker mUserIconMarker;
    private IMarker mPetMarker;

    /**
     * Read from the "choose_pet" argument or set by choosePet; setFence and the settings pop-up
     * dereference it without a null check, so a pet must be chosen before they run.
     */
    private PetBean mChoosePet;
    /**
     * Replaced in order by the stored last location when a fetch starts, by matching server
     * results, and by socket updates for the same pet.
     */
    private PetLocationBean mChoicePetLocation;
    /**
     * True once a walk session has started; while true, beginWalk only refreshes the pet location.
     * Fence toggles, online-status changes and start errors reset it so that the next beginWalk
     * starts a session again.
     */
    private boolean mIsInitBeginWalk = false;

    /**
     * Radius last loaded from preferences or confirmed by the server; used for the circle and for
     * the camera zoom.
     */
    private int mRadius;
    private ClientLatLng mClientLatLng;
    /**
     * Filled from the "pets" argument; getWalkPets and getPetIcon scan it, and
     * DeviceOnlineStatusEvent changes the online status of its beans in place.
     */
    private final List<PetBean> mAllPetList = new ArrayList<>();
    private ICircle mFenceCircle;

    /**
     * Kept so an in-flight request can be cancelled before a new one of the same kind is issued.
     */
    private Controller mFenceController;
    private Controller mLasrPetLocationController;

    public static ElectricFenceAMapFragment newInstance() {
        ElectricFenceAMapFragment fragment = new ElectricFenceAMapFragment();
        return fragment;
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(LocationModule.class);
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the inflater ignores the root's layout_* attributes from XML instead
        // of resolving them against the container.
        mRootView = inflater.inflate(R.layout.fragment_electric_fence_amap, null, false);
        return mRootView;
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Arguments are read first so that mAllPetList and mChoosePet are filled before
        // onSafePostCreate calls choosePet.
        initBundle();
        initMapView(view, savedInstanceState);
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        if (mChoosePet != null) {
            choosePet(mChoosePet);
        }
        // The result arrives through onGetClientLocation or onGetClientLocationError.
        getLocationModule().getClientLocation(true, false, false, true);
        // Both buses stay registered until onSafeRelease, not until onSafeDestroyView, so handlers
        // can still run after the view is gone; the drawing methods then find mMapAdapter null and
        // skip.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    public void onCheckGpsDisEnable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getActivity() is checked again inside the runnable because the fragment may have
                // detached by the time it runs.
                if (getActivity() != null) {
                    getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_502), PetStringUtil.getString(R.string.pet_text_397), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent GPSIntent = IntentUtils.openGPS();
                            // If no activity handles the GPS settings intent, startActivity would
                            // throw ActivityNotFoundException, so the dialog is closed and a toast
                            // is shown instead.
                            if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                                startActivity(GPSIntent);
                            } else {
                                getDialogModule().dismissDialog();
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                            }
                        }
                    }, null);
                }
            }
        }, 500);
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean fromCache) {
        // Null fixes are ignored and the previous mClientLatLng is kept.
        if (clientLatLng != null) {
            mClientLatLng = clientLatLng;
            addUserLocationMarker();
        }
    }

    @Override
    public void onGetClientLocationError(ClientException exception) {
        // A location-permission failure gets a dialog; any other error gets only a toast.
        if (exception instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mMap is null after onSafeDestroyView, so this forwarding and the lifecycle calls below
        // are skipped once the view is gone.
        if (mMap != null) {
            mMap.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        if (mMap != null) {
            mMap.onPause();
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        ProxyApplication appLike = ProxyApplication.appLike;
        // Every time this screen resumes, the application-wide GPS fence beep is stopped.
        appLike.stopGPSFenceBeepManager();
        if (mMap != null) {
            mMap.onResume();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (mMap != null) {
            // onSafeDestroyView has already destroyed the map and cleared mMap, so this call runs
            // only if the view was never torn down and never destroys the map twice.
            mMap.onDestroy();
        }
    }

    private void initBundle() {
        mAllPetList.clear();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Unchecked cast: the "pets" argument must be a serializable List of PetBean or null.
            List<PetBean> petBeanList = (List<PetBean>) bundle.getSerializable("pets");
            if (petBeanList != null) {
                mAllPetList.addAll(petBeanList);
            }
            // A null value leaves no pet chosen, and onSafePostCreate then skips choosePet.
            mChoosePet = (PetBean) bundle.getSerializable("choose_pet");
        }
    }

    private void initView() {
        mSettingIcon = mRootView.findViewById(R.id.setting_icon);
        mSettingTv = (TextView) mRootView.findViewById(R.id.setting_tv);
        mSettingLayout = mRootView.findViewById(R.id.setting_layout);
        mSettingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                showFenceSettingPop();
            }
        });
    }

    /**
     * petBean must not be null. The old pet marker is destroyed so that the next location draw
     * creates a new marker with the new pet's icon.
     */
    public void choosePet(PetBean petBean) {
        mChoosePet = petBean;
        HardwarePreferencesStore.saveLastChoiceWalkPet(getLoginAccount(), mChoosePet.id);
        if (mPetMarker != null) {
            mPetMarker.destroy();
            mPetMarker = null;
        }
        int fence = HardwarePreferencesStore.getFenceByPetId(getLoginAccount(), mChoosePet.id);
        // Any stored value of zero or less counts as unset: a stored -1 gives 100, and a stored 50
        // stays 50.
        if (fence <= 0) {
            fence = 100;
        }
        mRadius = fence;
        beginWalk();
    }

    /**
     * Cancels any earlier location request, draws the stored last location at once, then redraws
     * when the server answers for this pet.
     */
    private void getLastPetLocation() {
        if (mChoosePet != null) {
            cancelController(mLasrPetLocationController);
            List<Long> petId = new ArrayList<>();
            petId.add(mChoosePet.id);
            mLasrPetLocationController = HardwareController.getInstance().getDeviceLocation(getLoginAccount(), 2, petId, new Listener<PetLocationListBean>() {
                @Override
                public void onStart(Controller controller) {
                    super.onStart(controller);
                    // The stored location may be null, in which case no marker is drawn until a
                    // server result arrives.
                    mChoicePetLocation = HardwarePreferencesStore.getLastWalkPetLocation(getLoginAccount(), mChoosePet.id);
                    addPetsLocationMarker();
                }

                @Override
                public void onNext(Controller controller, PetLocationListBean result) {
                    super.onNext(controller, result);
                    if (result != null && result.petLocations != null && !result.petLocations.isEmpty()) {
                        for (PetLocationBean petLocationBean : result.petLocations) {
                            // Only the entry for the chosen pet is used; if several match, the
                            // last one wins and each triggers a redraw.
                            if (petLocationBean.petId == mChoosePet.id) {
                                mChoicePetLocation = petLocationBean;
                                addPetsLocationMarker();
                            }
                        }
                    }
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);
                    // Uses the application context rather than the fragment's.
                    ToastUtils.show(BaseApplication.app, e.getDetail());
                }
            });
            registController(mLasrPetLocationController);
        }
    }

    private void initMapView(View view, Bundle savedInstanceState) {
        // The map view is built in code and placed inside the mapview FrameLayout; the adapter
        // comes later through the ready callback, so mMapAdapter stays null until then.
        mMap = new Map(new AmapViewAdapter(new MapView(getContext())));
        ((FrameLayout) view.findViewById(R.id.mapview)).addView(mMap.getMapView());
        mMap.onCreate(savedInstanceState);
        mMap.getMapAdapter(new OnMapReadyCallback() {
            @Override
            public void ready(IMapAdapter mapAdapter) {
                mMapAdapter = mapAdapter;
                // The built-in my-location layer and controls are turned off;
                // addUserLocationMarker draws the user marker itself.
                mMapAdapter.setMyLocationEnabled(false);
                mMapAdapter.setMyLocationButtonEnabled(false);
                mMapAdapter.setZoomControlsEnabled(false);
                mMapAdapter.setCompassEnabled(false);
                mMapAdapter.setMyLocationType(1);
                mMapAdapter.setMapType(1);
                mMapAdapter.setMapTextZIndex(2);
            }
        });
    }

    private void setFence(final int radius) {
        setFence(radius, null);
    }

    /**
     * Cancelling the earlier controller leaves only the latest radius request in flight; the
     * listener receives whether the server accepted the change.
     */
    private void setFence(final int radius, Listener<Boolean> listener) {
        cancelController(mFenceController);
        mFenceController = HardwareController.getInstance().setFence(getLoginAccount(), mChoosePet.id, radius, listener);
        registController(mFenceController);
    }

    /**
     * 开启围栏且在线的宠物开始遛狗,没有则停止遛狗
     */
    private void beginWalk() {
        // While a session is running, only the pet location is refreshed. Otherwise the eligible
        // pets are collected and the session is started or stopped.
        if (mIsInitBeginWalk) {
            getLastPetLocation();
        } else {
            List<Long> petIds = getWalkPets();
            if (!petIds.isEmpty()) {
                List<Long> walkPet = getWalkPets();
                // getActivity() must be non-null here. The pet location is fetched after both
                // success and error; after an error the flag stays false, so the next beginWalk
                // tries to start again.
                HardwareManager.getInstance().startWalk(getActivity().getApplication(), walkPet, new Listener<HardwareWalkTimeIntervalBean>() {

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        mIsInitBeginWalk = false;
                        getLastPetLocation();
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_2024));
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        super.onComplete(controller);
                        mIsInitBeginWalk = true;
                        getLastPetLocation();
                    }
                });
            } else {
                // This branch fetches no pet location, so the pet marker keeps its last position.
                HardwareManager.getInstance().stopWalk();
            }
        }
    }

    @NonNull
    private List<Long> getWalkPets() {
        List<Long> petIds = new ArrayList<>();
        if (!mAllPetList.isEmpty()) {
            for (PetBean pet : mAllPetList) {
                if (HardwarePreferencesStore.getFenceEnableByPetId(getLoginAccount(), pet.id)) {
                    if (pet.deviceInfo.onlineStatus == 1) {
                        petIds.add(pet.id);
                    }

                }
            }
        }
        return petIds;
    }

    /**
     * Maps 10 to 30, 50 to 17 and every other radius (100, 150, 200 or unset) to 15; the result is
     * passed to animateCameraAndzoomTo.
     */
    private int getCameraZoom(int radius) {
        int zoom;
        switch (radius) {
            case 10:
                zoom = 30;
                break;
            case 50:
                zoom = 17;
                break;
            default:
                zoom = 15;
                break;
        }
        return zoom;
    }

    /**
     * mClientLatLng must be non-null; both callers check it. The first call creates the marker and
     * moves the camera, and later calls only move the marker. If the adapter is not ready when a
     * fix arrives, nothing is drawn until the next fix.
     */
    private void addUserLocationMarker() {
        if (mMapAdapter != null) {
            if (mUserIconMarker == null) {
                mUserIconMarker = mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromResource(R.drawable.walk_pet_location_icon), mMapAdapter.getLatLng(mClientLatLng.latitude, mClientLatLng.longitude));
                // The radius-based zoom is applied only after the move finishes; a cancelled move
                // leaves the zoom unchanged.
                mMapAdapter.animateCamera(mMapAdapter.getLatLng(mClientLatLng.latitude, mClientLatLng.longitude), 300, new CancelableCallback() {
                    @Override
                    public void onFinish() {
                        animateCamera();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                mUserIconMarker.setPosition(mMapAdapter.getLatLng(mClientLatLng.latitude, mClientLatLng.longitude));
            }
            // Called on every user fix so that the fence circle follows the user.
            updateFenceCircle(mRadius);
        }
    }

    private void animateCamera() {
        // Also skipped while the adapter reports no camera position yet.
        if (mMapAdapter != null && mMapAdapter.getCameraPosition() != null) {
            mMapAdapter.animateCameraAndzoomTo(getCameraZoom(mRadius));
        }
    }

    /**
     * Each call downloads the pet icon as a circular bitmap, then creates or moves the pet marker
     * in the callback.
     */
    private void addPetsLocationMarker() {
        if (mMapAdapter != null) {
            if (mChoicePetLocation != null) {
                // If the pet is not in mAllPetList, getPetIcon returns an empty string for the
                // icon URL.
                Controller controller = PictureController.getInstance().downloadPicToCircularBitmap(getLoginAccount(), ImageDisplayer.getS60PicUrl(getPetIcon(mChoosePet.id)), new Listener<Bitmap>() {
                    @Override
                    public void onNext(Controller controller, Bitmap result) {
                        super.onNext(controller, result);
                        // The adapter is checked again because the view may be destroyed while the
                        // download runs; the position is read when the bitmap arrives, so the
                        // newest mChoicePetLocation is used.
                        if (result != null && mMapAdapter != null) {
                            if (mPetMarker == null) {
                                mPetMarker = mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromBitmap(result), mMapAdapter.getLatLng(mChoicePetLocation.getLat(), mChoicePetLocation.getLng()));
                            } else {
                                mPetMarker.setPosition(mMapAdapter.getLatLng(mChoicePetLocation.getLat(), mChoicePetLocation.getLng()));
                            }
                        }
                    }
                });

                registController(controller);
            }
        }
    }

    /**
     * Lets the host mark a session as already started, so that the next beginWalk only refreshes
     * the location.
     */
    public void setIsInitBeginWalk(boolean isInitBeginWalk) {
        mIsInitBeginWalk = isInitBeginWalk;
    }

    /**
     * Linear scan of mAllPetList; returns the first matching pet's icon, or an empty string when
     * no pet matches.
     */
    private String getPetIcon(long petId) {
        String icon = "";
        for (PetBean bean : mAllPetList) {
            if (petId == bean.id) {
                icon = bean.icon;
                break;
            }
        }

        return icon;
    }

    /**
     * While the pop-up is open, the settings button is highlighted and the host's title bar is
     * disabled; on dismiss both are reversed.
     */
    private void setFenceSettingLight(boolean light) {
        if (light) {
            ((HardwareWalkActivity) getActivity()).disableTitleBar();
            mSettingIcon.setBackgroundResource(R.drawable.walk_setting_press);
            mSettingTv.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c5788ff));
        } else {
            mSettingIcon.setBackgroundResource(R.drawable.selector_walk_setting);
            mSettingTv.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            ((HardwareWalkActivity) getActivity()).enableTitleBar();
        }
    }

    private void showFenceSettingPop() {

        // Any open pop-up is dismissed first, and the single instance is reused on later opens.
        dismissFenceSettingPop();
        setFenceSettingLight(true);
        if (mFenceSettingPopWindow == null) {
            mFenceSettingPopWindow = new FenceSettingPopWindow(getActivity());
        }
        // Unlike choosePet, only a stored value of -1 is replaced by 100 here.
        mRadius = HardwarePreferencesStore.getFenceByPetId(getLoginAccount(), mChoosePet.id);
        if (mRadius == -1) {
            mRadius = 100;
        }
        mFenceSettingPopWindow.setmCallback(new FenceSettingPopWindow.FenceSettingCallback() {
            @Override
            public void onFenceCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The fence flag is saved before the redraw because updateFenceCircle reads it:
                // off sets the circle radius to 0, and on draws it and zooms. The restart follows
                // because the eligible pets depend on these flags.
                HardwarePreferencesStore.saveFenceEnableByPetId(getLoginAccount(), mChoosePet.id, isChecked);
                updateFenceCircle(mRadius);
                if (isChecked) {
                    animateCamera();
                }
                mIsInitBeginWalk = false;
                beginWalk();
            }

            @Override
            public void switchToBlueWalk(View v) {
                // After confirmation: closes the pop-up, stops the walk, switches the host to mode
                // 34 and its matching fragment, and records a statistic.
                getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.beibei_text_1003),
                        PetStringUtil.getString(R.string.sure), PetStringUtil.getString(R.string.cancel),
                        new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (getActivity() != null) {
                                    dismissFenceSettingPop();
                                    HardwareManager.getInstance().stopWalk();
                                    ((HardwareWalkActivity) getActivity()).setCurrentMode(34);
                                    ((HardwareWalkActivity) getActivity()).switchToFragment();
                                    HardwareStatistics.addStatisticEvent(31007006);
                                }
                            }
                        }, null);
            }

            @Override
            public void onFenceRadiusSelected(int which, final int radius) {
                LogUtils.e("wrh", "onFenceRadiusSelect: " + radius);
                // The circle shows the picked radius before the server answers, but mRadius
                // changes only on success. Example: with mRadius 100 and a pick of 200, the circle
                // shows 200 at once; if the server refuses, it goes back to 100 and a toast
                // appears.
                if (HardwarePreferencesStore.getFenceEnableByPetId(getLoginAccount(), mChoosePet.id)) {
                    updateFenceCircle(radius);
                    animateCamera();
                }
                setFence(radius, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        super.onNext(controller, result);
                        if (result) {
                            mRadius = radius;
                            if (HardwarePreferencesStore.getFenceEnableByPetId(getLoginAccount(), mChoosePet.id)) {
                                updateFenceCircle(radius);
                                animateCamera();
                            }
                        } else {
                            // If the fence is off, this redraw sets the circle radius to 0 again.
                            updateFenceCircle(mRadius);
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.beibei_text_1016));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        updateFenceCircle(mRadius);
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.beibei_text_1016));
                    }
                });
            }

            @Override
            public void onPopDismiss() {
                setFenceSettingLight(false);
            }
        });
        // The pop-up opens with the pet's current fence flag and mRadius selected.
        mFenceSettingPopWindow.show(getRootView(), HardwarePreferencesStore.getFenceEnableByPetId(getLoginAccount(), mChoosePet.id), mRadius);
    }

    /**
     * Maps radius 10, 50, 100, 150 and 200 to types 1 to 5 and any other value to 0; for example
     * 150 records type 4.
     */
    private void addSetRadiusStatistics(int radius) {
        byte type = 0;
        if (radius == 10) {
            type = 1;
        } else if (radius == 50) {
            type = 2;
        } else if (radius == 100) {
            type = 3;
        } else if (radius == 150) {
            type = 4;
        } else if (radius == 200) {
            type = 5;
        }
        HardwareStatistics.addStatisticEvent(31007003, "type", type);
    }

    private void dismissFenceSettingPop() {
        if (mFenceSettingPopWindow != null) {
            mFenceSettingPopWindow.dismiss();
        }
    }

    private void updateFenceCircle(int radius) {
        // The circle is centred on the user, so it waits for the user's first fix.
        if (mMapAdapter != null && mChoosePet != null && mClientLatLng != null) {
            if (!HardwarePreferencesStore.getFenceEnableByPetId(getLoginAccount(), mChoosePet.id)) {
                if (mFenceCircle != null) {
                    // The circle object is kept with radius 0 rather than removed, so enabling the
                    // fence again reuses it.
                    mFenceCircle.setRadius(0);
                }
            } else {
                if (mFenceCircle == null) {
                    // Created once, with the radius passed in; later calls resize it and recentre
                    // it on the latest user fix.
                    mFenceCircle = mMapAdapter.addCircle(mMapAdapter.getLatLng(mClientLatLng.latitude, mClientLatLng.longitude), radius, 3f, Color.argb(179, 178, 201, 255), Color.argb(13, 87, 136, 255));
                } else {
                    mFenceCircle.setRadius(radius);
                    mFenceCircle.setCenter(mMapAdapter.getLatLng(mClientLatLng.latitude, mClientLatLng.longitude));
                }
            }
        }
    }

    @Override
    public void onSafeDestroyView() {
        // Marker and circle references belong to the destroyed map and are cleared, so that a new
        // view creates new ones; clearing mMapAdapter makes pending downloads and events skip
        // drawing.
        dismissFenceSettingPop();
        if (mMap != null) {
            mMap.onDestroy();
            mMap = null;
        }
        mMapAdapter = null;
        mUserIconMarker = null;
        mPetMarker = null;
        mFenceCircle = null;
        super.onSafeDestroyView();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Matches the registration in onSafePostCreate.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    /**
     * Returns true when the back press was used to close the pop-up; otherwise returns false so
     * the host handles it.
     */
    public boolean onBackPressed() {
        boolean b = false;
        if (mFenceSettingPopWindow != null && mFenceSettingPopWindow.isShow()) {
            dismissFenceSettingPop();
            b = true;
        }
        return b;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceClientLocationUpdateEvent event) {
        LogUtils.e("wrh", "call onEventMainThread(DeviceClientLocationUpdateEvent event)");
        // Follows the same path as onGetClientLocation.
        if (event.clientLatLng != null) {
            mClientLatLng = event.clientLatLng;
            addUserLocationMarker();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SocketLocationUpdateEvent event) {
        // Only events for the chosen pet are used, and only while its fence is on and its device
        // onlineStatus equals 1; all others are ignored.
        if (mChoosePet != null && event != null && event.petLocationBean != null && mChoosePet.id == event.petLocationBean.petId) {
            LogUtils.e("wrh", "call onEventMainThread(SocketLocationUpdateEvent event)");
            if (HardwarePreferencesStore.getFenceEnableByPetId(getLoginAccount(), mChoosePet.id) && mChoosePet.deviceInfo.onlineStatus == 1) {
                mChoicePetLocation = event.petLocationBean;
                addPetsLocationMarker();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceOnlineStatusEvent event) {
        if (!mAllPetList.isEmpty() && event != null) {
            List<PetBean> pets = new ArrayList<>(mAllPetList);
            for (PetBean bean : pets) {
                // Updates the shared PetBean. The walk is restarted only when the host is in mode
                // 17. The loop stops at the first match that has deviceInfo; matches without it
                // are skipped.
                if (event.receiveHardwareOnlineStatusResponseBody.petId == bean.id) {
                    if (bean.deviceInfo != null) {
                        bean.deviceInfo.onlineStatus = event.receiveHardwareOnlineStatusResponseBody.onlineStatus;
                        if (getActivity() != null && ((HardwareWalkActivity) getActivity()).getCurrentMode() == 17) {
                            mIsInitBeginWalk = false;
                            beginWalk();
                        }
                        break;
                    }
                }
            }
        }
    }

}
