/*
 * Shows a map that locates one pet at a time, chosen from the pets passed in the arguments, and,
 * on request, the user's own position. Choosing a pet starts device location through
 * HardwareManager and then fetches the pet's latest position. That position is kept in
 * mChoosePetLocation and drives the pet markers, the pulsing circles, the reverse-geocoded
 * address, the bottom text and the battery icon. Socket events for the chosen pet replace it
 * later. Map work waits for mMapAdapter, which is null until the map is ready, and isMoveAnimation
 * delays marker redraws while the camera moves.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.facebook.drawee.generic.RoundingParams;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.HardwareWalkTimeIntervalBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.hardware.SocketLocationUpdateEvent;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.http.bean.PetLocationBean;
import callara.client.android.library.http.bean.PetLocationListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import callara.client.android.petstar.ui.location.utils.NavigationUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.PetListSlideView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.WeakHandler;
import callara.client.android.utils.executor.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dravidor.client.android.map.AmapViewAdapter;
import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.MapUtils;
import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.cameraposition.ICameraPosition;
import dravidor.client.android.map.circle.ICircle;
import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;

/**
 * Runs its setup only when a non-empty pet list arrives. With no pets, onSafeViewCreated and
 * onSafePostCreate both return early, and initBundle finishes the hosting activity.
 */
public class HardwareLocationAMapFragment extends PetstarFragment {
    /**
     * Replaced by the "pets" argument, and null if a non-null bundle lacks that key, which is why
     * readers check for null as well as empty.
     */
    private List<PetBean> mAllPetList = new ArrayList<>();

    private View mFragmentView;
    /**
     * Request for the pet's street address before navigation; cancelled before each new one and
     * again on release.
     */
    private Controller mGetPetLocationController;
    /**
     * Request for the chosen pet's device location; getPetLocation cancels the previous one before
     * registering a new one, so only one runs at a time.
     */
    private Controller mGetPetsLocationController;
    /**
     * Kept from onSafeCreateView so PetsRecyclerAdapter can inflate its rows.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Title-bar avatar of the chosen pet; it opens the pet list when tapped, but only when there
     * is more than one pet.
     */
    private FrescoImageView mPublicPetIcon;
    private TitleBar mTitleBar;

    /**
     * 宠物选择列表
     */
    private PetListSlideView mPetChoiceView;

    /**
     * Battery button; setPowerIcon shows or hides it depending on whether the current position is
     * new data.
     */
    private View mLocationPowerLayout;
    private View mLocationMeLayout;
    private View mLocationPetLayout;
    private TextView mLocationMeTextView;
    private TextView mLocationPetNameView;
    private ImageView mLocationPowerIcon;
    private ImageView mLocationPetIcon;
    private ImageView mLocationMeIcon;
    /**
     * Panel that hideBottomview slides down by the height of mAddressLayout, so the address area
     * leaves the screen while the rest stays visible.
     */
    private View mBottomLayout;
    private TextView mPetNameView;
    private TextView mCityView;
    private TextView mAddressView;
    private TextView mTypeView;
    private ImageView mLocationArrowIcon;
    private View mAddressLayout;
    /**
     * True while the bottom panel is slid down; the arrow button flips it after starting the
     * matching animation.
     */
    private boolean mHideBottomView;
    private View mGpsLayout;

    /**
     * Set during a 300 ms camera move to a marker. Marker redraws requested meanwhile are posted
     * with a 300 delay, so they start after the move rather than during it.
     */
    private boolean isMoveAnimation;

    /**
     * Holds the delayed 30-second check posted in getPetLocation; onSafeRelease clears it so it
     * cannot run after release.
     */
    private WeakHandler mHandler = new WeakHandler();

    /**
     * Screen width in pixels, used by setCircleRadius to measure how much map the top edge of the
     * screen covers.
     */
    private int mScreenWidth;

    /**
     * Latest known position of the chosen pet, taken from the server, the local cache or a socket
     * event. Most marker, circle and bottom-panel updates do nothing while it is null.
     */
    private PetLocationBean mChoosePetLocation;
    private PetBean mChoosePet;

    /**
     * Shared retry budget for reverse geocoding. Each failed lookup uses one retry, and once the
     * budget reaches zero the next failure shows placeholder text. Starting from 3, a run of
     * failures makes four attempts in all, and the budget carries over to later lookups.
     */
    private int mRequestAddressRetryMaxCount = 3;
    private static final int MAX_RETRY_COUNT_REQUEST_ADDRESS = 3;

    /**
     * True only after the user taps the locate-me button, so the automatic request made in
     * onSafePostCreate draws nothing and shows no errors.
     */
    private boolean isManualGetUserLocation;

    /**
     * Cached marker icon for the user, built once from the account avatar and reused for every
     * later user marker until onSafeRelease recycles it.
     */
    private IBitmapDescriptor mBitmapDescriptorUser;
    /**
     * Pin backgrounds onto which the downloaded round avatars are composited.
     */
    private BitmapDrawable mBitmapDrawableUser;
    private BitmapDrawable mBitmapDrawablePet;
    /**
     * Cached avatar icon of the current pet; choosePet recycles and clears it, so the next redraw
     * downloads the new pet's avatar.
     */
    private IBitmapDescriptor mLastChooseBitmapDescriptorPet;

    /**
     * Each position uses two markers: a centred drop marker on the exact point, and an avatar
     * marker anchored at its bottom centre so the pin tip sits on that point.
     */
    private IMarker mPetMarker;
    private IMarker mPetPointMarker;
    private IMarker mUserMarker;
    private IMarker mUserPointMarker;

    /**
     * False until HardwareManager has started device location for the chosen pet. getPetLocation
     * starts device location first and only queries the position once this is true.
     */
    private boolean mIsInitLocationStart;
    /**
     * Whether the real-time toast has been shown for the current pet. It is set by the first new
     * position and reset by choosePet.
     */
    private boolean mIsShowRealTimeLocation;

    private Map mMap;
    /**
     * Set in the map-ready callback. The map methods below check it for null because button taps
     * and callbacks may arrive before the map is ready.
     */
    private IMapAdapter mMapAdapter;

    /**
     * Radius step of the pulsing circles: one 256th of the map distance across the screen's top
     * edge. It stays 1 until the first zoom jump over 0.3 recomputes it.
     */
    private float CIRCLE_RADIUS = 1;

    /**
     * Animators of the two staggered rings around the pet; each is replaced whenever its circle is
     * rebuilt.
     */
    private LocationAddCircleRunnable mAddCircleRunnable;
    private LocationAddCircleRunnable mAddCircleRunnable2;

    public static HardwareLocationAMapFragment newInstance() {
        return new HardwareLocationAMapFragment();
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Registered here, at creation, before onSafePostCreate and the locate-me button call
        // getLocationModule().
        registerModule(LocationModule.class);
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the list adapter. The fragment view itself is inflated from the activity
        // without a parent.
        mLayoutInflater = inflater;

        mFragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_location_pet_amap, null, false);
        return mFragmentView;
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // initBundle loads the pets. When there are none, the activity is already finishing and
        // the rest of the view setup is skipped.
        initBundle();
        if (mAllPetList == null || mAllPetList.isEmpty()) {
            return;
        }
        // The title bar comes first because choosePet later uses mTitleBar and mPublicPetIcon
        // through refreshDefaultPetIcon.
        initTitleBar();
        initMapView(view, savedInstanceState);
        initView();
    }

    private void initBundle() {
        Bundle mBundle = this.getArguments();
        if (mBundle != null) {
            // Unchecked cast; the caller must store a serializable List of PetBean under "pets".
            mAllPetList = (List<PetBean>) mBundle.getSerializable("pets");
        }

        //如果宠物列表为空则关闭此次操作
        if (mAllPetList == null || mAllPetList.isEmpty()) {
            // Finishing does not stop the calling method, which re-checks the list and returns on
            // its own.
            getActivity().finish();
        }
    }

    private void initMapView(View view, Bundle savedInstanceState) {
        // The AMap view is wrapped, so the rest of the fragment talks only to the Map and
        // IMapAdapter abstractions.
        mMap = new Map(new AmapViewAdapter(new MapView(getContext())));
        ((FrameLayout) view.findViewById(R.id.mapview)).addView(mMap.getMapView());
        // The map view gets the saved state here; resume, pause, save and destroy are forwarded
        // further down.
        mMap.onCreate(savedInstanceState);
        mMap.getMapAdapter(new OnMapReadyCallback() {
            @Override
            public void ready(IMapAdapter mapAdapter) {
                mMapAdapter = mapAdapter;
                mMapAdapter.setMapTextZIndex(2);
                // The built-in location layer and button are off; the user's position is drawn as
                // ordinary markers by addUserLocationMarket.
                mMapAdapter.setMyLocationEnabled(false);
                mMapAdapter.setMyLocationButtonEnabled(false);
                mMapAdapter.setZoomControlsEnabled(false);
                mMapAdapter.setCompassEnabled(false);
                mMapAdapter.setMyLocationType(1);
                mMapAdapter.setMapType(1);

                mMapAdapter.setAllGesturesEnabled(true);
                mMapAdapter.setMapToolbarEnabled(false);
                mMapAdapter.setScrollGesturesEnabled(true);
                mMapAdapter.setTiltGesturesEnabled(true);
                mMapAdapter.setZoomGesturesEnabled(true);
                mMapAdapter.setOnCameraChangeListener(new OnCameraChangeListener() {
                    // Zoom of the previous finished camera change. It starts at 0, so the first
                    // change only records a value.
                    float mLastZoom;

                    @Override
                    public void onCameraChange(ICameraPosition position) {
                    }

                    @Override
                    public void onCameraChangeFinish(ICameraPosition position) {
                        if (position != null) {
                            LogUtils.i("onCameraChangeFinish", position.getZoom() + "");
                            float zoom = Math.abs(mLastZoom - position.getZoom());
                            // Recomputes the ring step only for zoom jumps above 0.3. Going from
                            // 15.0 to 15.2 changes nothing, while 15.0 to 15.5 recalculates the
                            // radius, so small drifts do not resize the rings.
                            if (mLastZoom > 0 && zoom > 0.3) {
                                setCircleRadius();
                            }
                            mLastZoom = position.getZoom();
                        }
                    }
                });
            }
        });
    }

    /**
     * Converts the top-left and top-right screen corners to map points and measures the distance
     * between them, then divides it by 4, 2 and 32, that is by 256. If the top edge spans 2560,
     * each ring step becomes 10, so a ring at step 16 has radius 160. A missing map adapter leaves
     * the old value.
     */
    private void setCircleRadius() {
        if (mMapAdapter != null) {
            ILatLng left = mMapAdapter.fromScreenLocation(new Point(0, 0));
            ILatLng right = mMapAdapter.fromScreenLocation(new Point(mScreenWidth, 0));
            CIRCLE_RADIUS = MapUtils.calculateLineDistance(left.getLat(), left.getLng(), right.getLat(), right.getLng()) / 4.0f / 2.0f / 32.0f;
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Screen width and pin drawables are read here, before choosePet can lead to marker
        // drawing.
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        mBitmapDrawableUser = (BitmapDrawable) ContextCompat.getDrawable(BaseApplication.app, R.drawable.location_marker_user);
        mBitmapDrawablePet = (BitmapDrawable) ContextCompat.getDrawable(BaseApplication.app, R.drawable.location_marker_pet);

        if (mAllPetList == null || mAllPetList.isEmpty()) {
            return;
        }
        // Restores this account's last chosen pet; choosePet then starts its location request.
        choosePet(initSelectPet());

        isManualGetUserLocation = false;

        // Automatic user-location request. Because isManualGetUserLocation is false, its callbacks
        // draw nothing.
        getLocationModule().getClientLocation(true, false, false, true);

        // Listens on both buses for socket location events; onSafeRelease unregisters both.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        if (isManualGetUserLocation) {
            getDialogModule().dismissDialog();
            addUserLocationMarket(clientLatLng);
        }
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // A permission error gets a dialog and any other failure a toast; automatic requests fail
        // without any message.
        if (isManualGetUserLocation) {
            getDialogModule().dismissDialog();
            if (e instanceof LocationAccessException) {
                getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
            } else {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
            }
        }
    }

    @Override
    public void onCheckGpsDisEnable() {
        super.onCheckGpsDisEnable();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DraviDorDialogBuilder(getActivity())
                        .content(PetStringUtil.getString(R.string.pet_text_1170))
                        .positiveText(PetStringUtil.getString(R.string.pet_text_397))
                        .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                        .cancelable(true)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent GPSIntent = IntentUtils.openGPS();
                                // Checks the intent first, since startActivity throws when no
                                // activity can handle it.
                                if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                                    startActivity(GPSIntent);
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                                }
                            }
                        })
                        .show();
            }
        }, 500);
    }

    /**
     * Finds the views and wires the buttons. The pet list is dismissed at the end, so the screen
     * opens on the map.
     */
    private void initView() {
        mPetChoiceView = (PetListSlideView) mFragmentView.findViewById(R.id.pet_choice_view);
        mPetChoiceView.setPetList(mAllPetList);
        mPetChoiceView.setOnPetClickListener(new PetListSlideView.OnPetSlideListener() {
            @Override
            public void onPetClick(PetBean pet) {
                // Stops device location for the previous pet before switching. Tapping the current
                // pet leaves location running, and choosePet ignores a repeated id.
                if (pet != null) {
                    if (mChoosePet == null || pet.id != mChoosePet.id) {
                        HardwareManager.getInstance().stopLocation();
                    }
                    choosePet(pet);
                }
            }

            @Override
            public void onShow() {
                // While the list overlays the map, the locate-me, pet and navigation buttons are
                // disabled, so taps on them do nothing until it closes.
                mLocationMeLayout.setEnabled(false);
                mLocationPetLayout.setEnabled(false);
                mGpsLayout.setEnabled(false);
            }

            @Override
            public void onDismiss() {
                // On closing, the title text is hidden again, the avatar is shown and the buttons
                // are re-enabled.
                mTitleBar.setTitleViewIsGone();
                mPublicPetIcon.setVisibility(View.VISIBLE);
                mLocationMeLayout.setEnabled(true);
                mLocationPetLayout.setEnabled(true);
                mGpsLayout.setEnabled(true);
            }

            @Override
            public boolean isPetSelect(PetBean pet) {
                // Highlights by equals, while choosePet and PetsRecyclerAdapter compare ids.
                return pet.equals(mChoosePet);
            }
        });

        mLocationPowerLayout = mFragmentView.findViewById(R.id.location_power_layout);
        mLocationMeLayout = mFragmentView.findViewById(R.id.location_me_layout);
        mLocationPetLayout = mFragmentView.findViewById(R.id.location_pet_layout);
        mGpsLayout = mFragmentView.findViewById(R.id.gps_layout);
        mLocationPetNameView = (TextView) mFragmentView.findViewById(R.id.location_pet_name);
        mLocationMeTextView = (TextView) mFragmentView.findViewById(R.id.location_me_text);
        mLocationMeIcon = (ImageView) mFragmentView.findViewById(R.id.location_me_icon);
        mLocationPetIcon = (ImageView) mFragmentView.findViewById(R.id.location_pet_icon);
        mLocationPowerIcon = (ImageView) mFragmentView.findViewById(R.id.location_power_icon);
        mLocationArrowIcon = (ImageView) mFragmentView.findViewById(R.id.arrow);
        View mArrowLayout = mFragmentView.findViewById(R.id.arrow_layout);
        mBottomLayout = mFragmentView.findViewById(R.id.bottom_layout);
        mAddressLayout = mFragmentView.findViewById(R.id.address_layout);
        mPetNameView = (TextView) mFragmentView.findViewById(R.id.pet_name);
        mCityView = (TextView) mFragmentView.findViewById(R.id.city);
        mAddressView = (TextView) mFragmentView.findViewById(R.id.address);
        mTypeView = (TextView) mFragmentView.findViewById(R.id.type);

        mLocationMeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Works as a toggle. When both user markers are shown, it removes them and dims
                // the button. Otherwise it lights the button, opens a progress dialog and asks for
                // the user's position, which onGetClientLocation draws.
                if (mUserMarker != null && mUserPointMarker != null) {
                    mUserPointMarker.remove();
                    mUserPointMarker = null;
                    mUserMarker.remove();
                    mUserMarker = null;
                    setMeLayoutView(false);
                } else {
                    setMeLayoutView(true);
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_639), false);
                    // Set before the request so the callback knows this request should be drawn.
                    isManualGetUserLocation = true;
                    getLocationModule().getClientLocation(true, false, false, false);
                }
            }
        });

        mLocationPetLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // true marks a manual refresh: the dialog's dismissal then toasts, and stale data
                // does not hide the battery button.
                getPetLocation(true);
                // Records a usage statistic under a fixed event code, as the other buttons do.
                HardwareStatistics.addStatisticEvent(31007008);
            }
        });

        mLocationPowerLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showPowerDialog();
            }
        });

        mGpsLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Fetches the pet's address and then opens navigation from the user's last
                // location to the pet.
                requestPetAddress();
                HardwareStatistics.addStatisticEvent(31007009);
            }
        });

        mArrowLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Chooses the animation from the current state, then records the new state.
                if (mHideBottomView) {
                    showBottomview();
                } else {
                    hideBottomview();
                }
                mHideBottomView = !mHideBottomView;
            }
        });
        mPetChoiceView.dismiss();
    }

    /**
     * Highlights the locate-me button while its marker is shown or being fetched; false restores
     * the grey style.
     */
    private void setMeLayoutView(boolean isLight) {
        if (isLight) {
            mLocationMeTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c5788ff));
            mLocationMeIcon.setBackgroundResource(R.drawable.location_me_button_pressed);
        } else {
            mLocationMeTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            mLocationMeIcon.setBackgroundResource(R.drawable.location_me_button);
        }
    }

    /**
     * Same highlight for the pet button; it is lit while the location dialog is up and dimmed when
     * that dialog is dismissed.
     */
    private void setPetLayoutView(boolean isLight) {
        if (isLight) {
            mLocationPetNameView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c5788ff));
            mLocationPetIcon.setBackgroundResource(R.drawable.location_pet_button_pressed);
        } else {
            mLocationPetNameView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            mLocationPetIcon.setBackgroundResource(R.drawable.location_pet_button);
        }
    }

    /**
     * Needs a known position. At a battery level of 20 or below, the message is formatted with the
     * level, matching the lowest icon step in setPowerIcon; above 20 a fixed message is shown.
     */
    private void showPowerDialog() {
        if (mChoosePetLocation != null) {
            if (mChoosePetLocation.electricity <= 20) {
                getDialogModule().showOneButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_1533), mChoosePetLocation.electricity), PetStringUtil.getString(R.string.pet_text_508), null);
            } else {
                getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.pet_text_1535), PetStringUtil.getString(R.string.pet_text_508), null);
            }
        }
    }

    /**
     * Returns the pet whose id was saved as this account's last choice; -1 means nothing was
     * saved. A saved id that matches none of the passed pets falls back to the first pet, so the
     * list must not be empty.
     */
    private PetBean initSelectPet() {
        PetBean pet;
        long petId = HardwarePreferencesStore.getLastChoiceLocationPet(getLoginAccount());
        if (petId != -1) {
            for (PetBean selectPet : mAllPetList) {
                if (selectPet.id == petId) {
                    return selectPet;
                }
            }
            //没找到默认就选取第一个宠物
            pet = mAllPetList.get(0);
        } else {
            pet = mAllPetList.get(0);
        }
        return pet;
    }

    /**
     * Does nothing for null or for the pet already chosen. Otherwise it updates the title avatar,
     * saves the choice, removes the old pet marker, drops the cached avatar icon and clears both
     * location flags, so getPetLocation restarts device location for the new pet.
     */
    private void choosePet(PetBean pet) {
        if (pet != null) {
            if (mChoosePet == null || pet.id != mChoosePet.id) {
                mChoosePet = pet;
                refreshDefaultPetIcon(mChoosePet);
                mPetChoiceView.dismiss();

                // Saved per account; initSelectPet reads it on the next opening.
                HardwarePreferencesStore.saveLastChoiceLocationPet(getLoginAccount(), mChoosePet.id);

                if (mPetMarker != null) {
                    mPetMarker.remove();
                }
                if (mLastChooseBitmapDescriptorPet != null) {
                    // Recycled and cleared so the next marker draw downloads the new pet's avatar
                    // instead of reusing the old one.
                    mLastChooseBitmapDescriptorPet.recycle();
                    mLastChooseBitmapDescriptorPet = null;

                }
                mIsInitLocationStart = false;
                mIsShowRealTimeLocation = false;

                getPetLocation(false);
            }
        }
    }

    /**
     * Without a position it only toasts. Otherwise it cancels any earlier address request and asks
     * the server for the address at the pet's position. The result is stored on
     * mChoosePetLocation, and navigation starts from the last cached user location; with no user
     * location it toasts instead.
     */
    private void requestPetAddress() {
        if (mChoosePetLocation == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1380));
        } else {
            cancelController(mGetPetLocationController);
            registController(mGetPetLocationController = BusinessControllers.getInstance().getAddress(getLoginAccount(), mChoosePetLocation.getLat(), mChoosePetLocation.getLng(), new Listener<String>() {
                @Override
                public void onNext(Controller controller, String result) {
                    mChoosePetLocation.address = result;
                    ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    if (clientLocation != null) {
                        NavigationUtils.navigation(getActivity(), clientLocation, mChoosePetLocation);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_189));
                    }
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1465));
                }
            }));
        }
    }

    /**
     * Stops device location on back and returns false, leaving the back press itself to the
     * caller.
     */
    public boolean onBackPressed() {
        HardwareManager.getInstance().stopLocation();
        return false;
    }

    /**
     * Back arrow finishes the activity. The pet avatar opens the chooser only when there are at
     * least two pets.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) mFragmentView.findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getActivity().finish();
            }
        });
        mPublicPetIcon = (FrescoImageView) mFragmentView.findViewById(R.id.public_pet_icon);
        // With one pet, the choice indicator is hidden and the avatar gets no click listener.
        if (mAllPetList.size() == 1) {
            mFragmentView.findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        } else {
            mFragmentView.findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
            mPublicPetIcon.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    switchPetsListShown();
                    HardwareStatistics.addStatisticEvent(31007010);
                }
            });
        }
    }

    /**
     * Toggles the chooser; its show and dismiss callbacks in initView handle the button states.
     */
    private void switchPetsListShown() {
        if (!mPetChoiceView.isShowing()) {
            mPetChoiceView.show();
        } else {
            mPetChoiceView.dismiss();
        }
    }

    /**
     * Shows the pet's large avatar in the title bar in place of the title text and removes any
     * title-bar click listener.
     */
    public void refreshDefaultPetIcon(PetBean pet) {
        if (pet != null) {
            mPublicPetIcon.setVisibility(View.VISIBLE);
            mPublicPetIcon.setImageURI(pet.getBigIconUri());
            mTitleBar.setTitleViewIsGone();
            mTitleBar.setOnClickListener(null);
        }
    }

    /**
     * Works in two stages. If device location has not started, it calls startLocation, whose
     * success sets mIsInitLocationStart and calls back here with false. Otherwise it queries the
     * position of the chosen pet alone. isRefresh is true for the pet button and false after a pet
     * change; it controls the refresh toast, whether stale data hides the battery button, and the
     * real-time check.
     */
    private void getPetLocation(final boolean isRefresh) {
        if (mChoosePet != null) {
            if (!mIsInitLocationStart) {
                startLocation();
            } else {
                List<Long> petIds = new ArrayList<>();
                petIds.add(mChoosePet.id);
                // Cancels any pending query, so a slow earlier reply cannot overwrite the new one.
                cancelController(mGetPetsLocationController);

                registController(mGetPetsLocationController = HardwareController.getInstance().getDeviceLocation(getLoginAccount(), 1, petIds, new Listener<PetLocationListBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // The progress dialog opened here stays up until setAddressView,
                        // getCachePetLocation or an empty result dismisses it. Its dismissal dims
                        // the pet button and refreshes the battery icon.
                        setPetLayoutView(true);
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1543), false, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setPetLayoutView(false);
                                if (isRefresh) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.beibei_location_refresh_toast));
                                }
                                setPowerIcon(isRefresh);
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, PetLocationListBean result) {
                        // Guards every callback, since replies may arrive after the activity is
                        // gone.
                        if (getActivity() != null) {
                            // Only the first entry is used because the request names one pet. An
                            // empty result just closes the dialog and keeps the previous position.
                            if (result.petLocations != null && !result.petLocations.isEmpty()) {
                                //宠物定位
                                mChoosePetLocation = result.petLocations.get(0);
                                addPetLocationMarket(true);
                                setBottomView();
                            } else {
                                getDialogModule().dismissDialog();
                            }
                        }
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        if (getActivity() != null) {
                            setPowerIcon(isRefresh);
                            // On a first load, a new position is reported at once. Otherwise a
                            // check is posted for 30 seconds later, which toasts if by then no new
                            // position has arrived, for example from a socket event handled in
                            // onEventMainThread.
                            if (!isRefresh) {
                                if (mChoosePetLocation != null && mChoosePetLocation.isNewdata()) {
                                    mIsShowRealTimeLocation = true;
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1544));
                                } else {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                if (mChoosePetLocation == null || !mChoosePetLocation.isNewdata()) {
                                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1545));
                                                }
                                            }
                                        }
                                    }, 30 * 1000);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        if (getActivity() != null) {
                            ToastUtils.show(getContext(), e.getDetail());
                            getCachePetLocation();
                        }
                    }
                }));
            }
        }
    }

    /**
     * Reads the last position saved for this account and pet. If one exists, the name is shown,
     * the type line is hidden and the marker is drawn; its address lookup then closes the dialog.
     * If none exists, the dialog closes now and the address at the camera centre is looked up,
     * since requestAddress uses the camera when mChoosePetLocation is null.
     */
    private void getCachePetLocation() {
        if (mChoosePet != null) {
            mChoosePetLocation = HardwarePreferencesStore.getLastLocaPetLocation(getLoginAccount(), mChoosePet.id);
            if (mChoosePetLocation != null) {
                mPetNameView.setText(mChoosePet.name + PetStringUtil.getString(R.string.pet_text_1531));
                mTypeView.setVisibility(View.INVISIBLE);
                addPetLocationMarket(true);
            } else {
                getDialogModule().dismissDialog();
                mPetNameView.setText(mChoosePet.name + PetStringUtil.getString(R.string.pet_text_1531));
                mTypeView.setVisibility(View.INVISIBLE);
                requestAddress();
            }
        }
    }

    /**
     * Asks HardwareManager to start device location for the chosen pet. Success re-enters
     * getPetLocation, which now takes its query branch; failure toasts and shows the cached
     * position instead.
     */
    private void startLocation() {
        HardwareManager.getInstance().startLocation(getContext(), mChoosePet.id, new Listener<HardwareWalkTimeIntervalBean>() {
            @Override
            public void onNext(Controller controller, HardwareWalkTimeIntervalBean result) {
                mIsInitLocationStart = true;
                getPetLocation(false);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                mIsInitLocationStart = false;
                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_2023));
                getCachePetLocation();
            }
        });
    }

    /**
     * The time, type and accuracy line appears only when all three are set: a non-zero time, a
     * non-empty type and a non-zero accuracy. Otherwise the line is made invisible but keeps its
     * space.
     */
    private void setBottomView() {
        if (mChoosePetLocation != null) {
            mPetNameView.setText(mChoosePet.name + PetStringUtil.getString(R.string.pet_text_1531));
            if (mChoosePetLocation.lastLocationTime != 0 && !TextUtils.isEmpty(mChoosePetLocation.getType()) && mChoosePetLocation.accuracy != 0) {
                mTypeView.setVisibility(View.VISIBLE);
                mTypeView.setText(PetTimeUtils.timeFormat(mChoosePetLocation.lastLocationTime) + PetStringUtil.getString(R.string.pet_text_1532) + mChoosePetLocation.getType() + String.format(PetStringUtil.getString(R.string.pet_text_1536), mChoosePetLocation.accuracy));
            } else {
                mTypeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * For new data, shows one of five battery icons: a level of 35 falls in the 21 to 40 step and
     * picks icon2, and 90 picks icon5. Above 100 no branch matches and the previous icon stays.
     * For data that is not new, the button is hidden only on non-refresh calls, so a refresh or
     * socket update keeps what was already shown.
     */
    private void setPowerIcon(boolean isRefresh) {
        if (mChoosePetLocation != null) {
            if (mChoosePetLocation.isNewdata()) {
                mLocationPowerLayout.setVisibility(View.VISIBLE);
                if (mChoosePetLocation.electricity <= 20) {
                    mLocationPowerIcon.setImageResource(R.drawable.location_power_icon1);
                } else if (mChoosePetLocation.electricity <= 40) {
                    mLocationPowerIcon.setImageResource(R.drawable.location_power_icon2);
                } else if (mChoosePetLocation.electricity <= 60) {
                    mLocationPowerIcon.setImageResource(R.drawable.location_power_icon3);
                } else if (mChoosePetLocation.electricity <= 80) {
                    mLocationPowerIcon.setImageResource(R.drawable.location_power_icon4);
                } else if (mChoosePetLocation.electricity <= 100) {
                    mLocationPowerIcon.setImageResource(R.drawable.location_power_icon5);
                }
            } else {
                if (!isRefresh) {
                    mLocationPowerLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posts to the UI thread because requestAddress calls it from a worker. The city text is the
     * city plus the district, and the street text is the formatted address after that city text.
     * For city Foo, district Bar and formatted address PFooBarMain St 1, the city shows FooBar and
     * the address Main St 1. If the city text is not found, the whole formatted address is used;
     * null input leaves placeholder text in both fields.
     */
    private void setAddressView(final RegeocodeAddress regeocodeAddress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String city = PetStringUtil.getString(R.string.pet_text_632);
                String address = PetStringUtil.getString(R.string.pet_text_632);
                if (regeocodeAddress != null) {
                    if (!TextUtils.isEmpty(regeocodeAddress.getCity())) {
                        city = regeocodeAddress.getCity();
                        if (!TextUtils.isEmpty(regeocodeAddress.getDistrict())) {
                            city += regeocodeAddress.getDistrict();
                        }
                    }
                    if (!TextUtils.isEmpty(regeocodeAddress.getFormatAddress())) {
                        int i = regeocodeAddress.getFormatAddress().indexOf(city);
                        if (i != -1) {
                            address = regeocodeAddress.getFormatAddress().substring(i + city.length(), regeocodeAddress.getFormatAddress().length());
                        } else {
                            address = regeocodeAddress.getFormatAddress();
                        }
                    }
                }
                LogUtils.e("wrh", "city:" + city + ",address:" + address);

                mCityView.setText(city);
                mAddressView.setText(address);

                // The address lookup ends the loading flow, so the progress dialog opened by
                // getPetLocation closes here.
                getDialogModule().dismissDialog();
            }
        });
    }

    /**
     * Runs the blocking reverse-geocode on AsyncExecutor instead of the UI thread. It uses the
     * pet's position when known and the camera centre otherwise. Each failure lowers
     * mRequestAddressRetryMaxCount and submits itself again, until the count is zero; the next
     * failure then shows the placeholder.
     */
    private void requestAddress() {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (mMapAdapter != null) {
                    ILatLng iLatLng;
                    if (mChoosePetLocation == null) {
                        iLatLng = mMapAdapter.getCameraPosition().getLatLng();
                    } else {
                        iLatLng = mMapAdapter.getLatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng());
                    }
                    LatLonPoint latLonPoint = new LatLonPoint(iLatLng.getLat(), iLatLng.getLng());

                    LogUtils.e("wrh", "latitude:" + iLatLng.getLat() + ",longitude:" + iLatLng.getLng());

                    GeocodeSearch geocoderSearch = new GeocodeSearch(getContext());
                    // Query with a search radius of 1 in AMap coordinates; getFromLocation below
                    // waits for the reply.
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1, GeocodeSearch.AMAP);
                    try {
                        RegeocodeAddress regeocodeAddress = geocoderSearch.getFromLocation(query);
                        setAddressView(regeocodeAddress);
                    } catch (Exception e) {
                        if (mRequestAddressRetryMaxCount == 0) {
                            setAddressView(null);
                        } else {
                            mRequestAddressRetryMaxCount--;
                            requestAddress();
                        }
                    }
                }
            }
        });
    }

    /**
     * Redraws the pet on the map: restarts the circles, replaces the centred drop marker, then
     * replaces the avatar marker. The avatar icon is built once per pet by compositing the
     * downloaded round avatar onto the pin, or from the bare avatar when compositing returns null.
     * A download error falls back to the plain pin without caching it, so the next redraw
     * downloads again. With isNeedAnim, the camera moves to the pet over 300 and then zooms to 17.
     */
    private void addPetLocationMarket(final boolean isNeedAnim) {
        LogUtils.e("wrh", "addPetLocationMarket Anim:" + isNeedAnim);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMapAdapter != null && mChoosePetLocation != null) {
                    // Both rings are stopped before a new first ring starts; the second ring is
                    // restarted later from the first ring's callback.
                    removeCircle();
                    removeCircle2();
                    addCircle();
                    if (mPetPointMarker != null) {
                        mPetPointMarker.remove();
                    }
                    mPetPointMarker = mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromResource(R.drawable.location_marker_pet_drop),
                            mMapAdapter.getLatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng()));
                    if (mLastChooseBitmapDescriptorPet == null) {
                        registController(PictureController.getInstance().downloadPicToCircularBitmap(getLoginAccount(), mChoosePet.getSmallIconUri().toString(),
                                new Listener<Bitmap>() {
                                    @Override
                                    public void onNext(Controller controller, Bitmap result) {
                                        Bitmap petBitmap = BitmapUtils.montageBitmapWithBottomHorizontalCenter(result, mBitmapDrawablePet.getBitmap(), 3);
                                        if (petBitmap != null) {
                                            // Cached, so later redraws for the same pet skip the
                                            // download.
                                            mLastChooseBitmapDescriptorPet = mMapAdapter.fromBitmap(petBitmap);
                                        } else {
                                            mLastChooseBitmapDescriptorPet = mMapAdapter.fromBitmap(result);
                                        }

                                        if (mPetMarker != null) {
                                            mPetMarker.remove();
                                        }
                                        mPetMarker = mMapAdapter.addMarker(0.5f, 1f, mLastChooseBitmapDescriptorPet,
                                                mMapAdapter.getLatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng()));

                                        if (isNeedAnim) {
                                            // The address lookup starts before the camera move, so
                                            // the bottom panel updates while the map pans.
                                            requestAddress();
                                            isMoveAnimation = true;
                                            mMapAdapter.animateCamera(mMapAdapter.getLatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng()), 300, new CancelableCallback() {
                                                @Override
                                                public void onFinish() {
                                                    isMoveAnimation = false;
                                                    // Zooms in whether the move finishes or is
                                                    // cancelled, so a cancelled move still ends at zoom
                                                    // 17.
                                                    mMapAdapter.animateCameraAndzoomTo(17);
                                                }

                                                @Override
                                                public void onCancel() {
                                                    isMoveAnimation = false;
                                                    mMapAdapter.animateCameraAndzoomTo(17);
                                                }
                                            });
                                        } else {
                                            requestAddress();
                                        }
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException e) {
                                        if (mPetMarker != null) {
                                            mPetMarker.remove();
                                        }
                                        // Download failed: the plain pin stands in, and the
                                        // address is still looked up.
                                        mPetMarker = mMapAdapter.addMarker(0.5f, 1f, mMapAdapter.fromResource(R.drawable.location_marker_pet),
                                                mMapAdapter.getLatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng()));
                                        requestAddress();
                                    }
                                }));
                    } else {
                        // Cached icon: same marker and camera steps as the download path, without
                        // the wait.
                        if (mPetMarker != null) {
                            mPetMarker.remove();
                        }
                        mPetMarker = mMapAdapter.addMarker(0.5f, 1f, mLastChooseBitmapDescriptorPet,
                                mMapAdapter.getLatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng()));
                        if (isNeedAnim) {
                            requestAddress();
                            isMoveAnimation = true;
                            mMapAdapter.animateCamera(mMapAdapter.getLatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng()), 300, new CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    isMoveAnimation = false;
                                    mMapAdapter.animateCameraAndzoomTo(17);
                                }

                                @Override
                                public void onCancel() {
                                    isMoveAnimation = false;
                                    mMapAdapter.animateCameraAndzoomTo(17);
                                }
                            });
                        } else {
                            requestAddress();
                        }
                    }
                }
            }
        }, isMoveAnimation ? 300 : 0);
    }

    /**
     * Stops the first ring through its animator; does nothing before the first addCircle.
     */
    private void removeCircle() {
        if (mAddCircleRunnable != null) {
            mAddCircleRunnable.removeCircle();
        }
    }

    /**
     * Same for the second ring.
     */
    private void removeCircle2() {
        if (mAddCircleRunnable2 != null) {
            mAddCircleRunnable2.removeCircle();
        }
    }

    /**
     * Adds a zero-radius circle at the pet and runs its animator on AsyncExecutor. Each step
     * arrives with a count and is applied on the UI thread: radius CIRCLE_RADIUS times count and
     * fill alpha 32 minus count. With a step of 10, count 5 gives radius 50 and alpha 27, so the
     * ring grows and fades. When a step carries the flag, a second ring starts, giving two
     * staggered rings.
     */
    private void addCircle() {
        if (mMapAdapter != null) {
            ICircle circle2 = mMapAdapter.addCircle(mMapAdapter.getLatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng()), 0, 0,
                    0, Color.argb(32, 0, 74, 255));
            mAddCircleRunnable = new LocationAddCircleRunnable(circle2);
            mAddCircleRunnable.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
                @Override
                public void onNext(final ICircle circle, final int count, final boolean isAddCircle2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            circle.setRadius(CIRCLE_RADIUS * count);
                            circle.setFillColor(Color.argb(32 - count, 0, 74, 255));
                            // Recentres on every step, so the ring follows a position that changes
                            // mid-animation.
                            circle.setCenter(mMapAdapter.getLatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng()));

                            if (isAddCircle2) {
                                removeCircle2();
                                addCircle2();
                            }
                        }
                    });
                }
            });
            AsyncExecutor.getInstance().execute(mAddCircleRunnable);
        }
    }

    /**
     * Same as addCircle, but its callback never starts another ring, so there are at most two.
     */
    private void addCircle2() {
        if (mMapAdapter != null) {
            ICircle circle2 = mMapAdapter.addCircle(mMapAdapter.getLatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng()), 0, 0,
                    0, Color.argb(32, 0, 74, 255));
            mAddCircleRunnable2 = new LocationAddCircleRunnable(circle2);
            mAddCircleRunnable2.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
                @Override
                public void onNext(final ICircle circle, final int count, final boolean isAddCricle2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            circle.setRadius(CIRCLE_RADIUS * count);
                            circle.setFillColor(Color.argb(32 - count, 0, 74, 255));
                            circle.setCenter(mMapAdapter.getLatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng()));
                        }
                    });
                }
            });
            AsyncExecutor.getInstance().execute(mAddCircleRunnable2);
        }
    }

    /**
     * Mirrors the pet marker for the user: a centred drop marker, then an avatar marker built once
     * from the account's small icon composited on the user pin, then a 300 move and a zoom to 17.
     * The locate-me button counts the user as shown only when both markers exist.
     */
    private void addUserLocationMarket(final ClientLatLng clientLatLng) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMapAdapter != null) {
                    if (mUserPointMarker != null) {
                        mUserPointMarker.remove();
                    }
                    mUserPointMarker = mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromResource(R.drawable.location_marker_user_drop),
                            mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude));
                    if (mBitmapDescriptorUser == null) {
                        // Built only on first use; later taps reuse mBitmapDescriptorUser.
                        registController(PictureController.getInstance().downloadPicToCircularBitmap(getLoginAccount(), getLoginAccount().getSmallIconUri().toString(),
                                new Listener<Bitmap>() {
                                    @Override
                                    public void onNext(Controller controller, Bitmap result) {
                                        Bitmap userBitmap = BitmapUtils.montageBitmapWithBottomHorizontalCenter(result, mBitmapDrawableUser.getBitmap(), 3);
                                        if (userBitmap != null) {
                                            mBitmapDescriptorUser = mMapAdapter.fromBitmap(userBitmap);
                                        } else {
                                            mBitmapDescriptorUser = mMapAdapter.fromBitmap(result);
                                        }

                                        if (mUserMarker != null) {
                                            mUserMarker.remove();
                                        }
                                        mUserMarker = mMapAdapter.addMarker(0.5f, 1, mBitmapDescriptorUser, mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude));

                                        isMoveAnimation = true;
                                        mMapAdapter.animateCamera(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude), 300, new CancelableCallback() {
                                            @Override
                                            public void onFinish() {
                                                isMoveAnimation = false;
                                                mMapAdapter.animateCameraAndzoomTo(17);
                                            }

                                            @Override
                                            public void onCancel() {
                                                isMoveAnimation = false;
                                                mMapAdapter.animateCameraAndzoomTo(17);
                                            }
                                        });

                                    }
                                }
                        ));
                    } else {
                        if (mUserMarker != null) {
                            mUserMarker.remove();
                        }
                        mUserMarker = mMapAdapter.addMarker(0.5f, 1, mBitmapDescriptorUser, mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude));

                        isMoveAnimation = true;
                        mMapAdapter.animateCamera(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude), 300, new CancelableCallback() {
                            @Override
                            public void onFinish() {
                                isMoveAnimation = false;
                                mMapAdapter.animateCameraAndzoomTo(17);
                            }

                            @Override
                            public void onCancel() {
                                isMoveAnimation = false;
                                mMapAdapter.animateCameraAndzoomTo(17);
                            }
                        });
                    }
                }
            }
        }, isMoveAnimation ? 300 : 0);
    }

    /**
     * Tears down everything the fragment started: the dialog, the pending 30-second check, both
     * cached marker icons, both requests, the ring animators, device location and both event bus
     * registrations. Destroying the map view is left to onSafeDestroy.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        getDialogModule().dismissDialog();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mLastChooseBitmapDescriptorPet != null) {
            mLastChooseBitmapDescriptorPet.recycle();
        }

        if (mBitmapDescriptorUser != null) {
            mBitmapDescriptorUser.recycle();
        }

        cancelController(mGetPetLocationController);
        cancelController(mGetPetsLocationController);
        removeCircle();
        removeCircle2();
        HardwareManager.getInstance().stopLocation();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    /**
     * Socket path: redraws without moving the camera, refreshes the text and passes true to
     * setPowerIcon, so stale data never hides the battery button here.
     */
    private void updatePetLocation(boolean isNeedAnim) {
        addPetLocationMarket(isNeedAnim);
        setBottomView();
        setPowerIcon(true);
    }

    /**
     * Delivered on the main thread. Positions for other pets are ignored. The first position for
     * the current pet shows the real-time toast once, and the map is redrawn without moving the
     * camera, so the user's panning is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SocketLocationUpdateEvent event) {
        if (event != null && event.petLocationBean != null) {
            if (mChoosePet.id == event.petLocationBean.petId) {
                mChoosePetLocation = event.petLocationBean;
                LogUtils.e("wrh", "SocketLocationUpdateEvent--->isNewData: " + mChoosePetLocation.isNewdata());
                if (!mIsShowRealTimeLocation) {
                    mIsShowRealTimeLocation = true;
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1544));
                }
                updatePetLocation(false);
            }
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if (mMap != null) {
            mMap.onResume();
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
    public void onSaveInstanceState(Bundle outState) {
        // The map view saves its own state into the bundle that initMapView later passes back to
        // onCreate.
        super.onSaveInstanceState(outState);
        if (mMap != null) {
            mMap.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSafeDestroy() {
        // Pairs with mMap.onCreate in initMapView; after this, the map must not be used.
        super.onSafeDestroy();
        if (mMap != null) {
            mMap.onDestroy();
        }
    }

    /**
     * Slides the panel back from its hidden offset, the address area's measured height, and turns
     * the arrow from 180 to 0 degrees, both over 150 ms.
     */
    private void showBottomview() {
        ObjectAnimator arrowRotationAnimator = ObjectAnimator.ofFloat(mLocationArrowIcon, "rotation", new float[]{180f, 0f}).setDuration(150);
        arrowRotationAnimator.start();
        ObjectAnimator bottomShowAnimator = ObjectAnimator.ofFloat(mBottomLayout, "translationY", new float[]{mAddressLayout.getMeasuredHeight(), 0f}).setDuration(150);
        bottomShowAnimator.start();
    }

    /**
     * Reverse of showBottomview: the panel drops by the address area's height, so only the part
     * above that area stays in view. The listener does nothing.
     */
    private void hideBottomview() {
        ObjectAnimator arrowRotationAnimator = ObjectAnimator.ofFloat(mLocationArrowIcon, "rotation", new float[]{0f, 180f}).setDuration(150);
        arrowRotationAnimator.start();
        ObjectAnimator bottomhideAnimator = ObjectAnimator.ofFloat(mBottomLayout, "translationY", new float[]{0f, mAddressLayout.getMeasuredHeight()});
        bottomhideAnimator.setDuration(150);
        bottomhideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        bottomhideAnimator.start();
    }

    /**
     * Rows for every pet, with the chosen one marked by a border drawable and the selection icon.
     * Recycled rows keep their holder in the view tag.
     */
    private class PetsRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAllPetList.size();
        }

        @Override
        public PetBean getItem(int position) {
            return mAllPetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            PetViewHolder holder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.activity_public_share_pet_list_item, parent, false);
                holder = new PetViewHolder(view);
                view.setTag(holder);
            } else {
                holder = ((PetViewHolder) view.getTag());
            }

            PetBean pet = mAllPetList.get(position);
            holder.icon.setImageURI(pet.getBigIconUri());
            // Compared by id, as in choosePet.
            if (mChoosePet != null && mChoosePet.id == pet.id) {
                holder.icon.setDraweeHierarchy(R.drawable.cc507daf, RoundingParams.asCircle());
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setDraweeHierarchy(0, RoundingParams.asCircle());
                holder.selectView.setVisibility(View.GONE);
            }
            holder.name.setText(pet.name);
            return view;
        }
    }

    /**
     * Caches a row's icon, name and selection views, so rebinding a recycled row skips the view
     * lookups.
     */
    private class PetViewHolder {
        public FrescoImageView icon;
        public TextView name;
        public ImageView selectView;

        public PetViewHolder(View view) {
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            selectView = (ImageView) view.findViewById(R.id.pet_select);
        }
    }
}
