/*
 * Shows one day of a chosen pet's location track on a map, lets the user switch pets and days, and
 * replays the track. onSafeViewCreated reads the pet list from the arguments, builds the title
 * bar, map and views, then picks the last-chosen pet. Selecting a pet or a date runs
 * getPetLocationList, which clears the old overlays and fetches the points for mSelectTime. A
 * response with points draws the pet marker at the first point plus the route, and an empty or
 * failed response centres on the user's own location. Replay runs a TrackRunnable on
 * AsyncExecutor, which reads the current marker and polyline through a callback and moves the
 * marker.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.TrackLocationBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.http.bean.LocationsBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.hardware.beibei.manager.TrackRunnable;
import callara.client.android.petstar.ui.hardware.beibei.view.DateSwitchViewPager;
import callara.client.android.uilibrary.publicview.PetListSlideView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.executor.AsyncExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dravidor.client.android.map.AmapViewAdapter;
import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.Polyline.IPolyline;
import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;

public class HardwareTrackAMapFragment extends PetstarFragment {

    /**
     * Wraps a MapView built in initMapView; the fragment's resume, pause, save and destroy steps
     * are forwarded to it further down.
     */
    private Map mMap;
    /**
     * Stays null until the map's ready callback runs, so the drawing paths below check it before
     * touching the map.
     */
    public IMapAdapter mMapAdapter;

    private View mFragmentView;

    private TitleBar mTitleBar;
    private DateSwitchViewPager mDateSwitchViewPager;

    /**
     * The pet whose track is shown; null until the first selectPet, and its id is compared so the
     * same pet is not fetched again.
     */
    private PetBean mChoosePet;
    /**
     * Replaced from the "pets" argument in initBundle; reset to an empty list if that argument is
     * missing so later size and isEmpty calls do not throw.
     */
    private List<PetBean> mAllPetList = new ArrayList<>();

    /**
     * The location request in flight: set in onStart, cleared in onNext and onError, and cancelled
     * before a new request, when the progress dialog is dismissed, and on release.
     */
    private Controller mLastGetPetLocationController;

    private TextView mTrackText;
    private ImageView mTrackIcon;
    private View mTrackLayout;
    private PetListSlideView mPetChoiceView;
    private FrescoImageView mPublicPetIcon;

    /**
     * The route, the moving pet marker and the start and end markers are all removed and nulled
     * whenever a new location request starts.
     */
    private IPolyline mPolyline;
    private IMarker mPetMarker;
    private BitmapDrawable mBitmapDrawableBlue;
    private IMarker mMarkerStart;
    private IMarker mMarkerEnd;

    /**
     * Null when no replay has been made or after stopDraw; a paused instance is kept so the next
     * tap resumes it.
     */
    private TrackRunnable mTrackRunnable;

    private LayoutInflater mLayoutInflater;

    /**
     * The day whose track is requested; it starts as the raw current time, while pet switches and
     * calendar results round it with TimeUtils.getDayMills.
     */
    private long mSelectTime = System.currentTimeMillis();

    /**
     * Cleared and refilled on each response, then read by setPolyline, stopDraw and the replay's
     * onStop callback.
     */
    private final List<TrackLocationBean> mTrackList = new ArrayList<>();

    public static HardwareTrackAMapFragment newInstance() {
        HardwareTrackAMapFragment fragment = new HardwareTrackAMapFragment();
        return fragment;
    }

    public HardwareTrackAMapFragment() {
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(LocationModule.class);
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mFragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_track_amap, null, false);
        return mFragmentView;
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        // Order matters: initBundle fills mAllPetList, which initTitleBar and initView read, and
        // selectPet below needs the title bar, icon, slide view and pager from those two.
        initBundle();
        initTitleBar();
        initMapView(view, savedInstanceState);
        initView();

        // Loaded before any pet is selected so setPetMarker can combine the pet's icon with this
        // background.
        mBitmapDrawableBlue = (BitmapDrawable) ContextCompat.getDrawable(BaseApplication.app, R.drawable.location_marker_bg_blue);

        // An empty list means initBundle has already asked the activity to finish, so no pet is
        // selected.
        if (mAllPetList.isEmpty()) {
            return;
        }
        PetBean pet = initSelectPet();
        selectPet(pet);
    }

    private void initBundle() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // The serializable is cast without a check and may be null, which the next test
            // handles.
            mAllPetList = (List<PetBean>) mBundle.getSerializable("pets");
        }
        if (mAllPetList == null || mAllPetList.isEmpty()) {
            // finish only requests closing and this method keeps going, so a non-null empty list
            // is put in place for the rest of setup.
            getActivity().finish();
            mAllPetList = new ArrayList<>();
        }
    }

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
        // With a single pet the choice indicator is hidden and the icon gets no click listener, so
        // the pet list cannot be opened.
        if (mAllPetList.size() == 1) {
            mFragmentView.findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        } else {
            mFragmentView.findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
            mPublicPetIcon.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    switchPetsListShown();
                }
            });
        }
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_377));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Request code 1 here matches the check in onSafeActivityResult, which loads the
                // picked date.
                PetCalendarActivity.launchForTrack(getActivity(), mChoosePet.id, mSelectTime, 1);
                HardwareStatistics.addStatisticEvent(31007012);
            }
        });
    }

    private void initMapView(View view, Bundle savedInstanceState) {
        // The map view is created in code and placed into the mapview container; onCreate receives
        // the saved state before the adapter is requested.
        mMap = new Map(new AmapViewAdapter(new MapView(getContext())));
        FrameLayout mapContainer = (FrameLayout) view.findViewById(R.id.mapview);
        mapContainer.addView(mMap.getMapView());

        mMap.onCreate(savedInstanceState);
        mMap.getMapAdapter(new OnMapReadyCallback() {
            @Override
            public void ready(IMapAdapter mapAdapter) {
                // Only set here; a location response that lands before this point draws nothing,
                // since setPetMarker and setPolyline return early while it is null.
                mMapAdapter = mapAdapter;

                mMapAdapter.setMapTextZIndex(2);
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
            }
        });
    }

    private void initView() {
        mPetChoiceView = (PetListSlideView) mFragmentView.findViewById(R.id.pet_choice_view);
        mPetChoiceView.setPetList(mAllPetList);
        mPetChoiceView.setOnPetClickListener(new PetListSlideView.OnPetSlideListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
                mTitleBar.setTitleViewIsGone();
                mPublicPetIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean isPetSelect(PetBean pet) {
                return false;
            }

            @Override
            public void onPetClick(PetBean pet) {
                if (pet != null) {
                    // The date goes back to today only when a different pet is chosen. Picking the
                    // current pet again keeps the date, and selectPet skips the refetch.
                    if (mChoosePet == null || pet.id != mChoosePet.id) {
                        mSelectTime = TimeUtils.getDayMills(System.currentTimeMillis());
                        mDateSwitchViewPager.refreshSelect(mSelectTime);
                    }
                    selectPet(pet);
                    mDateSwitchViewPager.reInit();
                }
            }
        });


        mTrackIcon = (ImageView) mFragmentView.findViewById(R.id.track_icon);
        mTrackText = (TextView) mFragmentView.findViewById(R.id.track_text);
        mTrackLayout = mFragmentView.findViewById(R.id.track_layout);
        mTrackLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Replay needs both overlays, which exist only after a track of two or more points
                // has been drawn and the pet icon has been downloaded.
                if (mPolyline == null || mPetMarker == null) {
                    return;
                }

                // The button toggles: with no runnable, or one that is stopped or paused, track
                // starts or resumes it; while it runs, the tap pauses it.
                if (mTrackRunnable == null || mTrackRunnable.isStop() || mTrackRunnable.isPause()) {
                    track();
                } else {
                    mTrackRunnable.pauseDraw();
                }

                HardwareStatistics.addStatisticEvent(31007013);
            }
        });

        mDateSwitchViewPager = (DateSwitchViewPager) mFragmentView.findViewById(R.id.date_switch);
        // The pager begins on the start of today, while mSelectTime still holds the raw current
        // time until a date is picked.
        mDateSwitchViewPager.refreshSelect(TimeUtils.getDayMills(System.currentTimeMillis()));
        mDateSwitchViewPager.setOnDateSelectListener(new DateSwitchViewPager.DateListener() {
            @Override
            public void onDateSelect(long timeMills) {
                selectDate(timeMills);
            }

            @Override
            public void onViewInstantiate(DateSwitchViewPager.SimpleCalendarPageHolder view, long startTimeMills, long endTimeMills) {
                // Each pager page, as it is created, asks for the sports history in its own time
                // range so it can mark days.
                loadDateTrackData(view, startTimeMills, endTimeMills);
            }
        });

        // Dismissed at the end so the pet list starts hidden.
        mPetChoiceView.dismiss();
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isSearchResult) {
        if (mMapAdapter != null && clientLatLng != null) {
            // Pans to the user's location over 300 ms, then zooms to 18 whether the pan finishes
            // or is cancelled.
            mMapAdapter.animateCamera(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude), 300, new CancelableCallback() {
                @Override
                public void onFinish() {
                    mMapAdapter.animateCameraAndzoomTo(18);
                }

                @Override
                public void onCancel() {
                    mMapAdapter.animateCameraAndzoomTo(18);
                }
            });
        }
    }

    @Override
    public void onGetClientLocationError(ClientException error) {
        // A location-access failure gets a one-button dialog; any other error only a toast.
        if (error instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    public void refreshDefaultPetIcon(PetBean pet) {
        if (pet != null) {
            mPublicPetIcon.setVisibility(View.VISIBLE);
            mPublicPetIcon.setImageURI(pet.getBigIconUri());
            mTitleBar.setTitleViewIsGone();
            // Any click listener on the title bar is cleared along with its title text.
            mTitleBar.setOnClickListener(null);
        }
    }

    private void switchPetsListShown() {
        if (!mPetChoiceView.isShowing()) {
            mPetChoiceView.show();
        } else {
            mPetChoiceView.dismiss();
        }
    }

    private PetBean initSelectPet() {
        // -1 means nothing is stored. A stored id not in the current list falls back to the first
        // pet: stored id 42 with pets 7 and 9 returns pet 7. The caller has already made sure the
        // list is not empty.
        long petId = HardwarePreferencesStore.getLastChoiceTrackPet(getLoginAccount());
        if (petId != -1) {
            for (PetBean pet : mAllPetList) {
                if (pet.id == petId) {
                    return pet;
                }
            }
        }
        return mAllPetList.get(0);
    }

    private void selectPet(PetBean pet) {
        // Choosing the pet that is already shown does nothing here, so no request is sent.
        if (pet != null && (mChoosePet == null || pet.id != mChoosePet.id)) {
            mChoosePet = pet;

            refreshDefaultPetIcon(mChoosePet);
            mPetChoiceView.dismiss();

            // Saved per login account so initSelectPet can restore this pet next time.
            HardwarePreferencesStore.saveLastChoiceTrackPet(getLoginAccount(), mChoosePet.id);

            getPetLocationList();
        }
    }

    private void getPetLocationList() {
        // Cancelling the previous request stops a late response for an older pet or date from
        // replacing the new one.
        cancelController(mLastGetPetLocationController);
        registController(HardwareController.getInstance().getPetLocationList(getLoginAccount(), mChoosePet.id, mSelectTime, new Listener<LocationsBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastGetPetLocationController = controller;

                // Dismissing the progress dialog also cancels the request.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1207), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mLastGetPetLocationController);
                    }
                });
                // The list is cleared before stopDraw, so stopDraw finds no points and does not
                // put the pet marker back on the old track.
                mTrackList.clear();
                stopDraw();

                // Overlays are removed and nulled so setPetMarker and setPolyline build fresh ones
                // for the new track.
                if (mPetMarker != null) {
                    mPetMarker.remove();
                    mPetMarker = null;
                }
                if(mPolyline != null){
                    mPolyline.remove();
                    mPolyline = null;
                }
                if(mMarkerStart != null){
                    mMarkerStart.remove();
                    mMarkerStart = null;
                }
                if(mMarkerEnd != null){
                    mMarkerEnd.remove();
                    mMarkerEnd = null;
                }
            }

            @Override
            public void onNext(Controller controller, LocationsBean result) {
                mLastGetPetLocationController = null;
                getDialogModule().dismissDialog();

                mTrackList.clear();
                mTrackList.addAll(result.getTrackLocationList());

                if (!mTrackList.isEmpty()) {
                    mTrackLayout.setVisibility(View.VISIBLE);
                    // The first point is where the pet marker sits before replay and where
                    // stopDraw puts it back.
                    setPetMarker(mTrackList.get(0));
                    setPolyline();
                } else {
                    // With no points the replay button is hidden and the map centres on the user
                    // instead.
                    handleNoData();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mLastGetPetLocationController = null;
                getDialogModule().dismissDialog();

                // A failed request is handled like an empty one, plus a toast with the error
                // detail.
                handleNoData();

                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    private void setPetMarker(final TrackLocationBean pointOne) {
        // Downloads the pet's small icon as a circular bitmap; the marker is placed only when that
        // download delivers.
        registController(PictureController.getInstance().downloadPicToCircularBitmap(getLoginAccount(), mChoosePet.getSmallIconUri().toString(), new Listener<Bitmap>() {
            @Override
            public void onNext(Controller controller, Bitmap result) {
                if (mMapAdapter == null) {
                    return;
                }

                if (mPetMarker == null) {
                    // The circular icon is combined with the blue background; if that returns null
                    // the plain circle is used.
                    Bitmap bitmap = BitmapUtils.montageBitmapWithBottomHorizontalCenter(result, mBitmapDrawableBlue.getBitmap(), 25);
                    IBitmapDescriptor descriptor;
                    if (bitmap != null) {
                        descriptor = mMapAdapter.fromBitmap(bitmap);
                    } else {
                        descriptor = mMapAdapter.fromBitmap(result);
                    }

                    // An anchor of 0.5 and 0.5 centres the marker image on the point.
                    mPetMarker = mMapAdapter.addMarker(0.5f, 0.5f, descriptor, mMapAdapter.getLatLng(pointOne.lat, pointOne.lng));
                } else {
                    // An existing marker is only moved, for example back to the first point after
                    // a replay stops.
                    mPetMarker.setPosition(mMapAdapter.getLatLng(pointOne.lat, pointOne.lng));
                }
            }
        }));
    }

    private void handleNoData() {
        mTrackLayout.setVisibility(View.INVISIBLE);
        if (mPetMarker != null) {
            mPetMarker.remove();
            mPetMarker = null;
        }

        getLocationModule().getClientLocation(true, false, true,true);
    }

    /**
     * The sports-history request for the date pager; because a new page cancels it, only the
     * latest page's request completes.
     */
    private Controller mLastController;

    private void loadDateTrackData(final DateSwitchViewPager.SimpleCalendarPageHolder view, long startTimeMills, long endTimeMills) {
        cancelController(mLastController);
        // The range is sent as "start,end", so 1000 and 2000 become "1000,2000". Both cached and
        // network results are bound to the page.
        registController(mLastController = HardwareController.getInstance().getSportsHistory(getLoginAccount(), mChoosePet.id, startTimeMills + "," + endTimeMills, new Listener<List<Long>>() {
            @Override
            public void onCacheComplete(Controller controller, List<Long> result) {
                view.bindData(result);
            }

            @Override
            public void onNext(Controller controller, List<Long> result) {
                view.bindData(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    private void selectDate(long timeMills) {
        // The pager's time is stored as given, not rounded, and that day's track is fetched.
        mSelectTime = timeMills;
        getPetLocationList();
    }

    private void setPolyline() {
        if (mMapAdapter == null) {
            return;
        }

        // With exactly one point no route or end markers are drawn and the camera centres on it at
        // zoom 16. With two or more, the start marker, route and end marker are placed and the
        // camera fits them.
        if (!mTrackList.isEmpty() && mTrackList.size() < 2) {
            mMapAdapter.animateCamera(mMapAdapter.getLatLng(mTrackList.get(0).lat, mTrackList.get(0).lng), 300, new CancelableCallback() {
                @Override
                public void onFinish() {
                    mMapAdapter.animateCameraAndzoomTo(16.0f);
                }

                @Override
                public void onCancel() {
                    mMapAdapter.animateCameraAndzoomTo(16.0f);
                }
            });
        } else {
            if (mMarkerStart == null) {
                mMarkerStart = mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromResource(R.drawable.track_start), mMapAdapter.getLatLng(mTrackList.get(0).lat, mTrackList.get(0).lng));
            } else {
                mMarkerStart.setPosition(mMapAdapter.getLatLng(mTrackList.get(0).lat, mTrackList.get(0).lng));
            }

            if (mPolyline == null) {
                // Route of width 8 in opaque blue; created once and reused until a new request
                // removes it.
                mPolyline = mMapAdapter.addPolyline(8, true, Color.argb(255, 87, 136, 254));
            }

            List<ILatLng> list = new ArrayList<>();
            for(TrackLocationBean trace : mTrackList){
                list.add(mMapAdapter.getLatLng(trace.lat, trace.lng));
            }
            mPolyline.setPoints(list);

            // The last point gets the end marker: with three points the start is index 0 and the
            // end is index 2.
            TrackLocationBean bean = mTrackList.get(mTrackList.size() - 1);

            if (mMarkerEnd == null) {
                mMarkerEnd = mMapAdapter.addMarker(0.5f,0.5f, mMapAdapter.fromResource(R.drawable.track_end), mMapAdapter.getLatLng(bean.lat, bean.lng));
            } else {
                mMarkerEnd.setPosition(mMapAdapter.getLatLng(bean.lat, bean.lng));
            }

            // A second list is built the same way to fit the camera to all points with 48 dp of
            // padding.
            List<ILatLng> mLatLngList = new ArrayList<>();
            for (TrackLocationBean l : mTrackList) {
                mLatLngList.add(mMapAdapter.getLatLng(l.lat, l.lng));
            }
            mMapAdapter.moveCamera(mLatLngList, ScreenUtils.dp2px(getContext(), 48));
        }
    }

    /**
     * Builds the runnable and its callback once; a paused runnable is submitted to the executor
     * again. Its callbacks post UI work through runOnUiThread.
     */
    private void track() {
        if (mTrackRunnable == null) {
            mTrackRunnable = new TrackRunnable();
            mTrackRunnable.setOnTrackRunnableListener(new TrackRunnable.OnTrackRunnableCallback() {
                @Override
                public void onStart() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTrackIcon(false);
                        }
                    });
                }

                @Override
                public void onStop() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTrackIcon(true);
                            if (!mTrackList.isEmpty()) {
                                setPetMarker(mTrackList.get(0));
                            }
                        }
                    });
                }

                @Override
                public void onPause() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTrackIcon(true);
                        }
                    });
                }

                // These getters return the fields at call time, so the runnable sees overlays
                // replaced by a later request.
                @Override
                public IMarker getPetMarker() {
                    return mPetMarker;
                }

                @Override
                public IPolyline getPolyline() {
                    return mPolyline;
                }

                @Override
                public ILatLng getLatLng(final double lat, final double lng) {
                    // Returns null while the map is not ready.
                    return mMapAdapter == null ? null:mMapAdapter.getLatLng(lat, lng);
                }
            });
        }
        AsyncExecutor.getInstance().execute(mTrackRunnable);
    }

    /**
     * Stops the runnable and drops it so the next tap builds a new one, then restores the play
     * state and puts the pet marker back on the first point.
     */
    private void stopDraw() {
        if (mTrackRunnable != null) {
            mTrackRunnable.stopDraw();
            mTrackRunnable = null;
        }

        setTrackIcon(true);
        if (!mTrackList.isEmpty()) {
            setPetMarker(mTrackList.get(0));
        }
    }

    /**
     * Posted to the UI thread so the replay callbacks can call it; true shows the start label and
     * icon, false the stop label and icon.
     */
    private void setTrackIcon(final boolean isStop) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isStop) {
                    mTrackText.setText(PetStringUtil.getString(R.string.pet_text_1151));
                    mTrackIcon.setBackgroundResource(R.drawable.track_on);
                } else {
                    mTrackText.setText(PetStringUtil.getString(R.string.pet_text_336));
                    mTrackIcon.setBackgroundResource(R.drawable.track_stop);
                }
            }
        });
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // The null check covers lifecycle calls that arrive before initMapView has run.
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
    public void onSafeStop() {
        super.onSafeStop();
        // Any replay is stopped when the fragment stops.
        stopDraw();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        stopDraw();
        // Both outstanding requests are cancelled on release so their callbacks do not run on
        // released views.
        cancelController(mLastGetPetLocationController);
        cancelController(mLastController);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMap != null) {
            mMap.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (mMap != null) {
            mMap.onDestroy();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 1 carries a picked date. The time is rounded to the
        // start of its day before being shown in the pager, and that day's track is loaded.
        if (requestCode == 1 && resultCode == 1) {
            // A missing extra gives 0, which is still rounded and loaded.
            long time = data.getLongExtra("time", 0);
            mSelectTime = TimeUtils.getDayMills(time);
            mDateSwitchViewPager.refreshSelect(mSelectTime);
            getPetLocationList();
        }
    }
}
