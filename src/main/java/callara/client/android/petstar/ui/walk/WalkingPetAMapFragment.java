/*
 * Draws a walk in progress on a map: the track as a polyline, a start marker, an end marker and
 * expanding circles at the latest point. It can also centre the camera on the user's last known
 * location. Map setup is asynchronous: mMapAdapter is set only in the ready callback, and every
 * drawing method checks it. The circle animation runs as LocationAddCircleRunnable steps on a
 * background executor, and each step is posted back to the UI thread. Circle size follows a radius
 * unit that is recomputed from the visible map width when the zoom changes noticeably. The wrapped
 * map receives the fragment's lifecycle events.
 */
package callara.client.android.petstar.ui.walk;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.amap.api.maps.MapView;

import callara.client.android.library.bean.TrackLocationBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.LocationAddCircleRunnable;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.map.AmapViewAdapter;
import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.MapUtils;
import dravidor.client.android.map.Polyline.IPolyline;
import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.cameraposition.ICameraPosition;
import dravidor.client.android.map.circle.ICircle;
import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;

public class WalkingPetAMapFragment extends WalkingPetMapParentFragment {

    private Map mMap;
    private IMapAdapter mMapAdapter;
    public IBitmapDescriptor mBitmapDescriptorStart;
    public IBitmapDescriptor mBitmapDescriptorEnd;
    /**
     * True while the two-step camera move in initUserLocationMarket runs; a new move requested
     * meanwhile is posted 300 later.
     */
    public boolean isMoveAnimation;
    private IMarker mMarkerStart;
    public IMarker mMarkerEnd;
    private IPolyline mPolyline;
    private View mGotoAmusementView;
    /**
     * Radius unit per animation step; stays 1 until the first zoom change above 0.3 recomputes it
     * in setCircleRadius.
     */
    private float CIRCLE_RADIUS = 1;
    /**
     * Animates the first circle at the end point; its callback may start the second circle, held
     * in mAddCircleRunnable2.
     */
    private LocationAddCircleRunnable mAddCircleRunnable;
    private LocationAddCircleRunnable mAddCircleRunnable2;
    private int mScreenWidth;

    @Override
    public
    @Nullable
    View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_walking_amap, null, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // The map must exist before updataView, which does nothing while mMapAdapter is null.
        // mMapAdapter arrives in the ready callback. Until then, calls that check it do nothing.
        initMapView(view, savedInstanceState);

        mScreenWidth = ScreenUtils.getScreenWidth(getActivity());
        // The hosting activity must be a WalkingPetActivity; its cached WalkBean supplies the
        // track and the image list.
        WalkBean walkBean = ((WalkingPetActivity) getActivity()).getWalkPetCacheBean();
        updataView(walkBean);
        // False only moves the camera; the location-me button passes true, which also records the
        // location as a new track point.
        initUserLocationMarket(false);

        View locationMeView = view.findViewById(R.id.location_me);
        locationMeView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                initUserLocationMarket(true);
            }
        });

        mGotoAmusementView = view.findViewById(R.id.entertain_mode);
        // The entertainment button is shown only when the walk already has images; otherwise
        // showGotoAmusementView can reveal it later.
        if (walkBean != null && !walkBean.getImageUrls().isEmpty()) {
            mGotoAmusementView.setVisibility(View.VISIBLE);
        }
        mGotoAmusementView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ((WalkingPetActivity) getActivity()).switchToWalkingAmusementFragment();
            }
        });
    }

    @Override
    public void showGotoAmusementView() {
        // Made visible first so the slide-in animation built by the activity has something to play
        // on.
        mGotoAmusementView.setVisibility(View.VISIBLE);
        Animation animation = ((WalkingPetActivity) getActivity()).createTranslationAnimation(1, 0, 0, 0);
        mGotoAmusementView.startAnimation(animation);
    }

    private void initMapView(View view, Bundle savedInstanceState) {
        mMap = new Map(new AmapViewAdapter(new MapView(getContext())));
        ((FrameLayout) view.findViewById(R.id.mapview)).addView(mMap.getMapView());
        // The map is created now, but its adapter is delivered later through getMapAdapter's ready
        // callback.
        mMap.onCreate(savedInstanceState);
        mMap.getMapAdapter(new OnMapReadyCallback() {
            @Override
            public void ready(IMapAdapter mapAdapter) {
                mMapAdapter = mapAdapter;
                mMapAdapter.setMapTextZIndex(2);
                mMapAdapter.setMyLocationEnabled(false);
                mMapAdapter.setMyLocationButtonEnabled(false);
                mMapAdapter.setZoomControlsEnabled(false);
                mMapAdapter.setCompassEnabled(false);
                mMapAdapter.setMyLocationType(1);
                mMapAdapter.setMapType(1);

                mBitmapDescriptorStart = mMapAdapter.fromResource(R.drawable.walking_pet_start);
                mBitmapDescriptorEnd = mMapAdapter.fromResource(R.drawable.walking_pet_end);

                // The descriptors above must exist before any marker is added, so updataView draws
                // nothing useful until this callback has run.
                mMapAdapter.setOnCameraChangeListener(new OnCameraChangeListener() {
                    float mLastZoom;
                    @Override
                    public void onCameraChange(ICameraPosition cameraPosition) {
                    }

                    @Override
                    public void onCameraChangeFinish(ICameraPosition cameraPosition) {
                        if (cameraPosition != null) {
                            LogUtils.i("onCameraChangeFinish", cameraPosition.getZoom() + "");
                            // mLastZoom starts at 0, so the first finished move only records the
                            // zoom; later moves, e.g. from 16.0 to 16.5, trigger a radius
                            // recompute.
                            float newZoom = Math.abs(mLastZoom - cameraPosition.getZoom());
                            if (mLastZoom > 0 && newZoom > 0.3) {
                                setCircleRadius();
                            }
                            mLastZoom = cameraPosition.getZoom();
                        }
                    }
                });
            }
        });
    }

    private void initUserLocationMarket(boolean isAddNewLocation) {
        // Does nothing without a stored location or before the map is ready, and then records no
        // new location either.
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if (clientLatLng != null && mMapAdapter != null) {
            final ILatLng latLng = mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isMoveAnimation = true;
                    // Pans to the user in 300, then zooms to level 17; isMoveAnimation is cleared
                    // on finish or cancel of either step.
                    mMapAdapter.animateCamera(latLng, 300, new CancelableCallback() {
                        @Override
                        public void onFinish() {
                            mMapAdapter.animateCameraAndzoomTo(17, new CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    isMoveAnimation = false;
                                }

                                @Override
                                public void onCancel() {
                                    isMoveAnimation = false;
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            isMoveAnimation = false;
                        }
                    });
                }
            }, isMoveAnimation ? 300 : 0);
            if (isAddNewLocation) {
                WalkPetManager.getInstance().addNewLocation(getLoginAccount(), clientLatLng);
            }
        }
    }

    private void addStartMarket(ILatLng latLng) {
        if (mMapAdapter != null) {
            // The start marker is created once and then only moved, so repeated updates never
            // stack markers.
            if (mMarkerStart == null) {
                mMarkerStart = mMapAdapter.addMarker(0.5f, 0.5f, mBitmapDescriptorStart, latLng);
            } else {
                mMarkerStart.setPosition(latLng);
            }
        }
    }

    private void updateEndMarket(ILatLng latLng) {
        if (mMapAdapter != null) {
            // Both running circle animations are cleared before a new one starts at the end point,
            // so only one set of circles follows the latest location.
            removeCircle();
            removeCircle2();
            addCircle(latLng);
            if (mMarkerEnd == null) {
                mMarkerEnd = mMapAdapter.addMarker(0.5f, 0.5f, mBitmapDescriptorEnd, latLng);
            } else {
                mMarkerEnd.setPosition(latLng);
            }
        }
    }

    private void removeCircle() {
        if (mAddCircleRunnable != null) {
            mAddCircleRunnable.removeCircle();
        }
    }

    private void removeCircle2() {
        if (mAddCircleRunnable2 != null) {
            mAddCircleRunnable2.removeCircle();
        }
    }

    private void setCircleRadius() {
        if (mMapAdapter != null) {
            ILatLng left = mMapAdapter.fromScreenLocation(new Point(0, 0));
            ILatLng right = mMapAdapter.fromScreenLocation(new Point(mScreenWidth, 0));
            double length = MapUtils.calculateLineDistance(left.getLat(), left.getLng(), right.getLat(), right.getLng());
            // The screen-wide distance is split into 6, halved and divided into 32 steps, e.g.
            // 1200 across the screen gives 3.125 per step; step 32 would give a circle one sixth
            // of the screen across.
            CIRCLE_RADIUS = (float) length / 6 / 2 / 32;
        }
    }

    private void addCircle(final ILatLng latLng) {
        if (mMapAdapter != null) {
            ICircle addCircle = mMapAdapter.addCircle(latLng, 0, 0, 0, Color.argb(48, 0, 74, 255));
            // Replaces the reference without stopping the previous runnable; callers run
            // removeCircle first.
            mAddCircleRunnable = new LocationAddCircleRunnable(addCircle);
            mAddCircleRunnable.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
                @Override
                public void onNext(final ICircle circle, final int num, final boolean isAddCircle2) {
                    // onNext comes from the background executor, so all circle changes are posted
                    // to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            circle.setRadius(CIRCLE_RADIUS * num);
                            // Alpha falls as the circle grows: step 0 gives 48, matching the
                            // initial fill, step 16 gives 24, step 32 gives 0.
                            circle.setFillColor(Color.argb((32 - num) * 3 / 2, 0, 74, 255));
                            circle.setCenter(latLng);
                            // When the runnable signals it, a second circle is restarted from the
                            // same point to layer a new expanding circle.
                            if (isAddCircle2) {
                                removeCircle2();
                                addCircle2(latLng);
                            }
                        }
                    });
                }
            });
            AsyncExecutor.getInstance().execute(mAddCircleRunnable);
        }

    }

    /**
     * Same animation as addCircle, but it never starts a further circle, so at most two circles
     * run at once.
     */
    private void addCircle2(final ILatLng latLng) {
        if (mMapAdapter != null) {
            ICircle addCircle = mMapAdapter.addCircle(latLng, 0, 0, 0, Color.argb(48, 0, 74, 255));
            mAddCircleRunnable2 = new LocationAddCircleRunnable(addCircle);
            mAddCircleRunnable2.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
                @Override
                public void onNext(final ICircle circle, final int num, final boolean isAddCircle2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            circle.setRadius(CIRCLE_RADIUS * num);
                            circle.setFillColor(Color.argb((32 - num) * 3 / 2, 0, 74, 255));
                            circle.setCenter(latLng);
                        }
                    });
                }
            });
            AsyncExecutor.getInstance().execute(mAddCircleRunnable2);
        }
    }

    @Override
    public void updataView(WalkBean walkPetCacheBean) {
        // Before the map is ready this draws nothing; the existing comment above explains why.
        if (mMapAdapter != null && walkPetCacheBean != null) {
            List<TrackLocationBean> mTrackList = walkPetCacheBean.getTrackLocationList();

            if (mTrackList != null && !mTrackList.isEmpty()) {
                // The first track point is always the start; the polyline is created once and
                // reused, and its whole point list is replaced on each update.
                addStartMarket(mMapAdapter.getLatLng(mTrackList.get(0).lat, mTrackList.get(0).lng));
                if (mPolyline == null) {
                    mPolyline = mMapAdapter.addPolyline(8, true, Color.argb(0xFF, 0x57, 0x88, 0xFE));
                }
                List<ILatLng> list = new ArrayList<>();
                for (TrackLocationBean locationBean : mTrackList) {
                    ILatLng latLng = mMapAdapter.getLatLng(locationBean.lat, locationBean.lng);
                    list.add(latLng);
                }
                mPolyline.setPoints(list);

                // With two or more points the end marker and circles go to the last point, e.g.
                // index 2 of 3; a single point gets circles only and no end marker.
                if (mTrackList.size() > 1) {
                    TrackLocationBean endLocation = mTrackList.get(mTrackList.size() - 1);
                    updateEndMarket(mMapAdapter.getLatLng(endLocation.lat, endLocation.lng));
                } else if (mTrackList.size() == 1) {
                    removeCircle();
                    removeCircle2();
                    TrackLocationBean endLocation = mTrackList.get(0);
                    addCircle(mMapAdapter.getLatLng(endLocation.lat, endLocation.lng));
                }
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Releases the marker bitmaps and stops both circle animations when the fragment is
        // released.
        if (mBitmapDescriptorEnd != null) {
            mBitmapDescriptorEnd.recycle();
        }
        if (mBitmapDescriptorStart != null) {
            mBitmapDescriptorStart.recycle();
        }
        removeCircle();
        removeCircle2();
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if (mMap != null) {
            // The wrapped map view needs the host's lifecycle calls; the null checks cover calls
            // that arrive before initMapView has run.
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
}
