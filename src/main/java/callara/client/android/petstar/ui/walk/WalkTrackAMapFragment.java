/*
 * Shows a walk's GPS track on an embedded map. When the fragment is launched to finish a walk, it
 * also captures the map, crops and saves the picture as a PNG, and passes the file path to the
 * host activity's stopWalk. initMapView builds the map and waits for the adapter. Once the map has
 * loaded, the finish flow draws the track and reverse-geocodes the walk's point into an address;
 * otherwise the activity is asked for the walk info. setPolyline frames the camera on the track,
 * places the markers and line, then calls getMapScreenShot, whose single handled result flows
 * through mapScreenShot and saveScreenShot. The lifecycle overrides forward resume, pause, state
 * saving and destroy to the map.
 */
package callara.client.android.petstar.ui.walk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.MapView;
import com.amap.api.services.geocoder.RegeocodeAddress;

import callara.client.android.library.bean.TrackLocationBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import dravidor.client.android.map.AmapViewAdapter;
import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.Polyline.IPolyline;
import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnMapLoadedListener;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.callback.OnMapScreenShotListener;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;

public class WalkTrackAMapFragment extends WalkTrackMapParentFragment {

    /**
     * Wraps the map view; every lifecycle override below forwards to it.
     */
    private Map mMap;
    /**
     * Stays null until the ready callback fires, so setPolyline and getMapScreenShot do nothing
     * before then.
     */
    private IMapAdapter mMapAdapter;
    /**
     * The line and both markers are created on the first multi-point draw and reused later, so a
     * redraw moves them instead of adding copies.
     */
    private IPolyline mPolyline;
    private IMarker mMarkerStart;
    private IMarker mMarkerEnd;
    /**
     * Read from the "is_to_finish" argument; it decides whether map load draws the track and
     * screenshots it, or only asks the activity for walk info.
     */
    private boolean mIsLaunchToFinish;
    /**
     * Made visible only when the walk has image URLs.
     */
    private View mEntertainMode;

    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated with no parent and not attached; the fragment framework attaches the returned
        // view.
        return inflater.inflate(R.layout.fragment_walk_track_map, null, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Arguments must be present here; a missing key reads as false, which takes the non-finish
        // path.
        mIsLaunchToFinish = getArguments().getBoolean("is_to_finish");
        initMapView(view, savedInstanceState);

        mEntertainMode = view.findViewById(R.id.entertain_mode);
        // The click casts the host to WalkTrackActivity, so the fragment must live in that
        // activity.
        mEntertainMode.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                ((WalkTrackActivity) getActivity()).switchToWalkingAmusementFragment();
            }
        });

    }

    private void initMapView(View view, Bundle savedInstanceState) {
        // The map view is built in code and added to the mapview FrameLayout, and onCreate
        // receives the saved state before anything uses the map.
        mMap = new Map(new AmapViewAdapter(new MapView(getContext())));
        FrameLayout layout = (FrameLayout) view.findViewById(R.id.mapview);
        layout.addView(mMap.getMapView());
        mMap.onCreate(savedInstanceState);
        // The adapter arrives through a callback, so all map setup happens inside it.
        mMap.getMapAdapter(new OnMapReadyCallback() {
            @Override
            public void ready(IMapAdapter mapAdapter) {
                mMapAdapter = mapAdapter;
                mMapAdapter.setMapTextZIndex(2);
                // The built-in location layer and on-map controls are turned off; the track and
                // its markers are drawn by this fragment.
                mMapAdapter.setMyLocationEnabled(false);
                mMapAdapter.setMyLocationButtonEnabled(false);
                mMapAdapter.setZoomControlsEnabled(false);
                mMapAdapter.setCompassEnabled(false);
                mMapAdapter.setMyLocationType(1);
                mMapAdapter.setMapType(1);

                // Gestures stay on so the user can pan, tilt and zoom the drawn track.
                mMapAdapter.setAllGesturesEnabled(true);
                mMapAdapter.setMapToolbarEnabled(false);
                mMapAdapter.setScrollGesturesEnabled(true);
                mMapAdapter.setTiltGesturesEnabled(true);
                mMapAdapter.setZoomGesturesEnabled(true);

                // Drawing and screenshots wait for the map-loaded event so they run against a
                // rendered map.
                mMapAdapter.setOnMapLoadedListener(new OnMapLoadedListener() {
                    @Override
                    public void onMapLoaded() {
                        if (mIsLaunchToFinish) {
                            setPolyline();
                            requestAddress();
                        } else {
                            ((WalkTrackActivity) getActivity()).getWalkInfo(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reverse-geocodes the walk's lat/long point; only onNext is handled, and the result is
     * written into the shared WalkBean.
     */
    private void requestAddress() {
        final WalkBean mWalkBean = ((WalkTrackActivity) getActivity()).getWalkBean();
        if (mWalkBean != null) {
            BusinessControllers.getInstance()
                    .getRegeocodeAddress(getLoginAccount(), mWalkBean.getLatLogPoint().getLatitude(),
                            mWalkBean.getLatLogPoint().getLongitude(), new Listener<RegeocodeAddress>() {
                                @Override
                                public void onNext(Controller controller, RegeocodeAddress regeocodeAddress) {
                                    // Builds city plus district, then appends the part of the
                                    // formatted address after that prefix; with city "A", district
                                    // "B" and formatted "XAB12", the prefix "AB" is found at index
                                    // 1, substring(3) gives "12", and the result is "AB12".
                                    String address = "";
                                    // The district is only used when a city is present.
                                    if (!TextUtils.isEmpty(regeocodeAddress.getCity())) {
                                        address = regeocodeAddress.getCity();
                                        if (!TextUtils.isEmpty(regeocodeAddress.getDistrict())) {
                                            address = address + regeocodeAddress.getDistrict();
                                        }
                                    }
                                    if (!TextUtils.isEmpty(regeocodeAddress.getFormatAddress())) {
                                        // With an empty city the prefix is "", indexOf returns 0,
                                        // and the whole formatted address is appended.
                                        int index = regeocodeAddress.getFormatAddress().indexOf(address);
                                        if (index != -1) {
                                            address = address + regeocodeAddress.getFormatAddress().substring(address.length() + index, regeocodeAddress.getFormatAddress().length());
                                        } else {
                                            address = address + regeocodeAddress.getFormatAddress();
                                        }
                                    }
                                    // When nothing was found, any address already on the bean is
                                    // left unchanged.
                                    if (!TextUtils.isEmpty(address)) {
                                        mWalkBean.address = address;
                                    }
                                }
                            });
        }
    }

    @Override
    public void setPolyline() {
        if (mMapAdapter != null) {
            WalkBean walkBean = ((WalkTrackActivity) getActivity()).getWalkBean();
            if (walkBean != null) {
                // The entertain-mode button is only ever shown here, never hidden again.
                if (!walkBean.getImageUrls().isEmpty()) {
                    mEntertainMode.setVisibility(View.VISIBLE);
                }
                List<TrackLocationBean> trackList = walkBean.getTrackLocationList();
                // An empty track draws nothing and takes no screenshot.
                if (!trackList.isEmpty()) {
                    // A single point gets no markers or line; the camera just centres on it.
                    if (trackList.size() == 1) {
                        final TrackLocationBean trackLocationBean = trackList.get(0);
                        mMapAdapter.animateCamera(
                                mMapAdapter.getLatLng(trackLocationBean.lat, trackLocationBean.lng), 300,
                                new CancelableCallback() {
                                    @Override
                                    public void onFinish() {
                                        // After centring, the zoom is set to level 16, then the
                                        // finish flow screenshots.
                                        mMapAdapter.animateCameraAndzoomTo(16f);
                                        if (mIsLaunchToFinish) {
                                            getMapScreenShot();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (mIsLaunchToFinish) {
                                            getMapScreenShot();
                                        }
                                    }
                                });
                    } else {
                        // All points are converted once; the same list feeds camera framing,
                        // markers and line.
                        final List<ILatLng> trackListSource = new ArrayList<>();
                        for (TrackLocationBean trackLocationBean : trackList) {
                            trackListSource.add(mMapAdapter.getLatLng(trackLocationBean.lat, trackLocationBean.lng));
                        }
                        // Fits every point on screen with 48dp of padding, converted to pixels for
                        // the screen density.
                        mMapAdapter.animateCamera(trackListSource, ScreenUtils.dp2px(getContext(), 48),
                                new CancelableCallback() {
                                    @Override
                                    public void onFinish() {
                                        if (mMarkerStart == null) {
                                            // An anchor of 0.5, 0.5 centres the icon on the first
                                            // point.
                                            mMarkerStart = mMapAdapter.addMarker(0.5f, 0.5f,
                                                    mMapAdapter.fromResource(R.drawable.walking_pet_start),
                                                    trackListSource.get(0));
                                        } else {
                                            mMarkerStart.setPosition(trackListSource.get(0));
                                        }

                                        if (mPolyline == null) {
                                            // Width 8, fully opaque blue.
                                            mPolyline = mMapAdapter.addPolyline(8, true,
                                                    Color.argb(255, 87, 136, 254));
                                        }
                                        // setPoints replaces the whole point list on each redraw.
                                        mPolyline.setPoints(trackListSource);

                                        if (mMarkerEnd == null) {
                                            mMarkerEnd = mMapAdapter.addMarker(0.5f, 0.5f,
                                                    mMapAdapter.fromResource(R.drawable.walking_pet_end),
                                                    trackListSource.get(trackListSource.size() - 1));
                                        } else {
                                            // The end marker sits on the last point.
                                            mMarkerEnd.setPosition(trackListSource.get(trackListSource.size() - 1));
                                        }
                                        if (mIsLaunchToFinish) {
                                            getMapScreenShot();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (mIsLaunchToFinish) {
                                            getMapScreenShot();
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Requests a map capture; the bitmap is passed on only while the fragment is attached and its
     * activity is not destroyed.
     */
    public void getMapScreenShot() {
        if (mMapAdapter != null) {
            mMapAdapter.getMapScreenShot(new OnMapScreenShotListener() {
                // Either callback may fire; only the first screenshot is handled
                boolean isShot = false;

                @Override
                public void onMapScreenShot(Bitmap bitmap) {
                    // These guards matter because mapScreenShot casts getActivity() and calls into
                    // it.
                    if (getActivity() != null && !((WalkTrackActivity) getActivity()).isDestroyedActivity() && !isShot) {
                        isShot = true;
                        mapScreenShot(bitmap);
                    }
                }

                @Override
                public void onMapScreenShot(Bitmap bitmap, int status) {
                    if (getActivity() != null && !((WalkTrackActivity) getActivity()).isDestroyedActivity() && !isShot) {
                        isShot = true;
                        mapScreenShot(bitmap);
                    }
                }
            });
        }
    }

    private void mapScreenShot(Bitmap bitmap) {
        // A failed capture still ends the walk, with a null image path.
        if (bitmap == null) {
            ((WalkTrackActivity) getActivity()).stopWalk(null);
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            ((WalkTrackActivity) getActivity()).stopWalk(
                    saveScreenShot(BitmapUtils.cropPictureHeightWithWidth(bitmap, Math.abs(h - w) / 2)));
        }
    }

    /**
     * Returns the saved file's absolute path, or null when the bitmap is null or saving throws.
     */
    private String saveScreenShot(final Bitmap bitmap) {
        if (bitmap != null) {
            try {
                // Names the file by the current time to the second, as fourteen digits plus
                // ".png"; two saves in the same second share a name.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String fileName = format.format(new Date()) + ".png";
                // The file goes into the walk-pet cache directory of the logged-in account's file
                // store.
                File outFile = new File(getLoginAccount().getFileStoreManager().getWalkPetCacheDir(), fileName);
                BitmapUtils.saveBitmap(outFile, bitmap);
                return outFile.getAbsolutePath();
            } catch (Exception e) {
                // Errors are only printed, so stopWalk then receives null.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // mMap is null if the view was never created, so every lifecycle forward checks it.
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
        super.onSaveInstanceState(outState);
        if (mMap != null) {
            // Saved map state is handed back to mMap.onCreate when the view is recreated.
            mMap.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (mMap != null) {
            // Destroying the map here frees its resources together with the fragment.
            mMap.onDestroy();
        }
    }
}
