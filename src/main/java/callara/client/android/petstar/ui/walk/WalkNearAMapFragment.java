/*
 * Shows nearby walks as clustered markers on an AMap-backed map, with a swipeable card pager for a
 * tapped cluster and a pulsing circle plus marker at the user's location. The map is created
 * during view setup and delivers its adapter asynchronously; every map operation waits on that
 * adapter being non-null. A location arriving through addUserLocationMarket redraws the user
 * marker, then pans and zooms the camera, and the finished animation requests walks for the
 * visible rectangle. Each later camera settle refetches only after a large pan or zoom change, and
 * each non-empty result rebuilds the cluster overlay. The fragment's safe lifecycle hooks are
 * forwarded to the map, and release stops the circles, the overlay and any pending request.
 */
package callara.client.android.petstar.ui.walk;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.services.geocoder.RegeocodeAddress;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.WalkPetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetWalkListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.LocationAddCircleRunnable;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.cluster.ClusterClickListener;
import callara.client.android.uilibrary.cluster.ClusterItem;
import callara.client.android.uilibrary.cluster.ClusterOverlay;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.map.AmapViewAdapter;
import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.MapUtils;
import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.cameraposition.ICameraPosition;
import dravidor.client.android.map.circle.ICircle;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;

/**
 * Overrides the parent's safe lifecycle hooks and its addUserLocationMarket entry point; the rest
 * of the behaviour is private to this class.
 */
public class WalkNearAMapFragment extends WalkNearMapParentFragment {

    /**
     * Wraps the MapView; its onCreate, onResume, onPause, onSaveInstanceState and onDestroy calls
     * are forwarded from the fragment hooks below.
     */
    private Map mMap;
    /**
     * Null until the map-ready callback runs, so every method that touches the map checks it
     * first.
     */
    private IMapAdapter mMapAdapter;
    /**
     * Hidden until a cluster is tapped, and hidden again whenever the camera settles.
     */
    private ViewPager mViewPager;
    private ClusterOverlay mClusterOverlay;

    private IMarker mUserPointMarker;
    /**
     * The walk request still in flight; it is cancelled before a new one starts and on release, so
     * a stale response cannot rebuild the overlay.
     */
    private Controller mLastController;
    /**
     * True while the pan-then-zoom animation runs; addUserLocationMarket uses it to delay its work
     * by 300 ms.
     */
    private boolean isMoveAnimation;
    /**
     * Screen size is used as the bottom-right corner when converting screen points to map
     * coordinates.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * The first pulse animator; its callback starts the second one, so the two rings are
     * staggered.
     */
    private LocationAddCircleRunnable mAddCircleRunnable;
    private LocationAddCircleRunnable mAddCircleRunnable2;

    /**
     * Metres per animation step of a pulse ring; it starts at 1 and is recomputed from the visible
     * map width after a zoom change.
     */
    private float CIRCLE_RADIUS = 1;
    private int mPageSize = 40;

    public static WalkNearAMapFragment newInstance() {
        WalkNearAMapFragment fragment = new WalkNearAMapFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        View contentView = inflater.inflate(R.layout.fragment_walk_near_amap, null, false);
        return contentView;
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Screen size is measured before the map is set up, because the camera listener and the
        // radius calculation read it.
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        mScreenHeight = ScreenUtils.getScreenHeight(getContext());
        initMapView(view, savedInstanceState);
        initView(view);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        ((WalkNearListActivity) getActivity()).getLocationModule().getClientLocation(true, false, true, true);
    }

    private void initMapView(View parentView, Bundle savedInstanceState) {
        // The MapView is built in code and placed in the layout's placeholder frame, rather than
        // being declared in the layout.
        mMap = new Map(new AmapViewAdapter(new MapView(getContext())));
        ((FrameLayout) parentView.findViewById(R.id.mapview)).addView(mMap.getMapView());
        // The map must get onCreate with the saved state before the adapter is requested.
        mMap.onCreate(savedInstanceState);
        mMap.getMapAdapter(new OnMapReadyCallback() {
            @Override
            public void ready(IMapAdapter mapAdapter) {
                mMapAdapter = mapAdapter;
                mMapAdapter.setMapTextZIndex(2);
                // The built-in location layer and controls are turned off because this fragment
                // draws its own location marker and circles.
                mMapAdapter.setMyLocationEnabled(false);
                mMapAdapter.setMyLocationButtonEnabled(false);
                mMapAdapter.setZoomControlsEnabled(false);
                mMapAdapter.setCompassEnabled(false);
                mMapAdapter.setMyLocationType(1);
                mMapAdapter.setMapType(1);
                mMapAdapter.setOnCameraChangeListener(new OnCameraChangeListener() {

                    // Camera state from the last settle; it lives only inside this listener.
                    private ILatLng mLastTarget;
                    private float mLastLevel;

                    @Override
                    public void onCameraChange(ICameraPosition cameraPosition) {

                    }

                    @Override
                    public void onCameraChangeFinish(ICameraPosition cameraPosition) {
                        if (cameraPosition != null && cameraPosition.getLatLng() != null) {
                            // Any camera move hides the card pager and resets it to the first
                            // card, since the shown cluster may no longer match the view.
                            mViewPager.setVisibility(View.GONE);
                            mViewPager.setCurrentItem(0);
                            float leveltemp = mapAdapter.getCameraPosition().getZoom();
                            LogUtils.i("onCameraChangeFinish", "" + cameraPosition.getZoom());
                            // The first settle only records a baseline and fetches nothing. The
                            // baseline is updated on every settle, so the 2000 m check compares
                            // against the previous settle, not the last fetch.
                            if (mLastTarget != null && mLastLevel > 0) {
                                // For example, a zoom going from 15 to 15.5 differs by 0.5, which
                                // is over 0.3, so the ring radius is recomputed and walks are
                                // refetched. A 1500 m pan at the same zoom fetches nothing, while
                                // a 2500 m pan does.
                                float zoom = Math.abs(mLastLevel - leveltemp);
                                if (zoom > 0.3) {
                                    setCircleRadius();
                                }
                                if (MapUtils.calculateLineDistance(cameraPosition.getLat(), cameraPosition.getLng(),
                                        mLastTarget.getLat(), mLastTarget.getLng()) > 2000 || zoom > 0.3) {
                                    getWalkMaps();
                                }
                            }
                            mLastLevel = leveltemp;
                            mLastTarget = cameraPosition.getLatLng();
                        }
                    }
                });
            }
        });
    }

    /**
     * Measures the distance in metres across the top screen edge and divides it by 384 (6 × 2 ×
     * 32). A 3840 m wide view gives 10 m per step, so a ring at step 16 is 160 m across its
     * radius.
     */
    private void setCircleRadius() {
        if (mMapAdapter != null) {
            ILatLng left = mMapAdapter.fromScreenLocation(new Point(0, 0));
            ILatLng right = mMapAdapter.fromScreenLocation(new Point(mScreenWidth, 0));
            CIRCLE_RADIUS = MapUtils.calculateLineDistance(left.getLat(), left.getLng(),
                    right.getLat(), right.getLng()) / 6 / 2 / 32;
        }
    }

    private void initView(View parentView) {
        mViewPager = (ViewPager) parentView.findViewById(R.id.viewPager);
        mViewPager.setVisibility(View.GONE);

        // The locate-me button asks the activity for a location again. The fast-click guard keeps
        // repeated taps from stacking requests.
        View locationMeView = parentView.findViewById(R.id.location_me);
        locationMeView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ((WalkNearListActivity) getActivity()).getLocationModule().getClientLocation(true, false, false, false);
            }
        });
    }

    /**
     * Requests walks inside the visible rectangle, using the top-left and bottom-right screen
     * corners. Coordinates are sent as degrees times one million. The user's last stored location
     * is sent alongside, or 0 when none is stored.
     */
    private void getWalkMaps() {
        if (mMapAdapter != null) {
            ILatLng leftUp = mMapAdapter.fromScreenLocation(new Point(0, 0));
            ILatLng rightDown = mMapAdapter.fromScreenLocation(new Point(mScreenWidth, mScreenHeight));
            ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
            long avgLat = clientLatLng == null ? 0 : clientLatLng.getLongLat();
            long avgLon = clientLatLng == null ? 0 : clientLatLng.getLongLng();
            // Only one walk request is kept at a time; the previous one is cancelled before the
            // new one replaces it.
            cancelController(mLastController);
            mLastController = WalkPetController.getInstance().getWalkMaps(getLoginAccount(),
                    doubleToLong(leftUp.getLat()),
                    doubleToLong(leftUp.getLng()),
                    doubleToLong(rightDown.getLat()),
                    doubleToLong(rightDown.getLng()),
                    avgLat, avgLon, mPageSize, new Listener<GetWalkListBean>() {
                        @Override
                        public void onNext(Controller controller, GetWalkListBean result) {
                            super.onNext(controller, result);
                            // The response can arrive after the fragment has detached; in that
                            // case it is dropped.
                            if (getActivity() != null) {
                                mapLoaded(result);
                            }
                        }
                    });
        }
    }

    /**
     * Scales degrees to millionths and truncates toward zero. For example, 31.5 becomes 31500000
     * and -31.5 becomes -31500000.
     */
    private long doubleToLong(double source) {
        return (long) (source * Math.pow(10, 6));
    }

    /**
     * A null or empty list leaves the current overlay and clusters untouched, so the old markers
     * stay visible.
     */
    private void mapLoaded(GetWalkListBean result) {
        if (result.walkList != null && !result.walkList.isEmpty()) {
            // Builds a fresh overlay for each result, so items from earlier fetches do not pile
            // up.
            initClusterOverlay();
            for (WalkBean walkBean : result.walkList) {
                mClusterOverlay.addClusterItem(new ClusterItem(walkBean));
            }
            // Clustering runs once, after all items are added.
            mClusterOverlay.assignClusters();
            ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
            // After each load the user marker and pulse circles are redrawn at the last stored
            // location.
            if (clientLatLng != null && mMapAdapter != null) {
                updateUserLocatiomMarket(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude));
            }
        }
    }

    private void initClusterOverlay() {
        if (mMapAdapter != null) {
            if (mClusterOverlay != null) {
                mClusterOverlay.release();
                mClusterOverlay = null;
            }
            // The cluster size is given as 50 dp converted to pixels for this screen.
            mClusterOverlay = new ClusterOverlay(mMapAdapter, ScreenUtils.dp2px(BaseApplication.app, 50),
                    getActivity());
            mClusterOverlay.setOnClusterClickListener(new ClusterClickListener() {
                @Override
                public void onClick(IMarker marker, final List<ClusterItem> clusterItems) {
                    // A tapped cluster gets a new adapter over its items, and the pager is shown
                    // starting at the first card.
                    if (clusterItems != null && !clusterItems.isEmpty()) {
                        mViewPager.setVisibility(View.VISIBLE);
                        MyAdapter myAdapter = new MyAdapter(clusterItems);
                        mViewPager.setAdapter(myAdapter);
                        mViewPager.setCurrentItem(0);
                    }
                }
            });
        }
    }

    /**
     * Builds an address from city plus district, then appends the part of the formatted address
     * that follows that prefix. For example, city "A", district "B" and formatted "XAB Rd" give
     * index 1, so " Rd" is appended, making "AB Rd". If the prefix is not found, the whole
     * formatted address is appended. An empty prefix is found at index 0, so the whole formatted
     * address is used. A string resource is shown when nothing is left.
     */
    private void requestAddress(final WalkBean walkBean, final TextView addressView) {
        BusinessControllers.getInstance().getRegeocodeAddress(getLoginAccount(),
                walkBean.getLatLogPoint().getLatitude(),
                walkBean.getLatLogPoint().getLongitude(), new Listener<RegeocodeAddress>() {
                    @Override
                    public void onNext(Controller sender, RegeocodeAddress regeocodeAddress) {
                        String address = "";
                        if (!TextUtils.isEmpty(regeocodeAddress.getCity())) {
                            address = regeocodeAddress.getCity();
                            if (!TextUtils.isEmpty(regeocodeAddress.getDistrict())) {
                                address += regeocodeAddress.getDistrict();
                            }
                        }
                        if (!TextUtils.isEmpty(regeocodeAddress.getFormatAddress())) {
                            int index = regeocodeAddress.getFormatAddress().indexOf(address);
                            if (index != -1) {
                                address += regeocodeAddress.getFormatAddress().substring(address.length() + index, regeocodeAddress.getFormatAddress().length());
                            } else {
                                address += regeocodeAddress.getFormatAddress();
                            }
                        }
                        addressView.setText(TextUtils.isEmpty(address) ? PetStringUtil.getString(R.string.pet_text_632) : address);
                    }
                });
    }

    @Override
    public void addUserLocationMarket(final ClientLatLng clientLatLng) {
        if (clientLatLng != null && mMapAdapter != null) {
            // Runs on the UI thread. While the camera animation is running, the work is delayed by
            // 300 ms so it does not interrupt it mid-flight.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        updateUserLocatiomMarket(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude));
                        animateCamera(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude));
                    }
                }
            }, isMoveAnimation ? 300 : 0);
        }
    }

    /**
     * Stops both pulse rings, starts a new pulse at the new point, then swaps the old user marker
     * for a new one anchored at its centre (0.5, 0.5).
     */
    private void updateUserLocatiomMarket(ILatLng latLng) {
        if (mMapAdapter != null) {
            //定位图标样式
            removeCircle();
            removeCircle2();
            addCircle(latLng);
            if (mUserPointMarker != null) {
                mUserPointMarker.remove();
                mUserPointMarker.destroy();
                mUserPointMarker = null;
            }
            mUserPointMarker = mMapAdapter.addMarker(0.5f, 0.5f,
                    mMapAdapter.fromResource(R.drawable.walking_pet_end), latLng);
        }
    }


    /**
     * Pans to the point over 300 ms, then zooms to level 15, and only after both finish fetches
     * walks. A cancel at either stage clears the animation flag without fetching.
     */
    private void animateCamera(ILatLng ILatLng) {
        if (mMapAdapter != null) {
            isMoveAnimation = true;
            mMapAdapter.animateCamera(ILatLng, 300, new CancelableCallback() {
                @Override
                public void onFinish() {
                    mMapAdapter.animateCameraAndzoomTo(15, new CancelableCallback() {
                        @Override
                        public void onFinish() {
                            isMoveAnimation = false;
                            getWalkMaps();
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
    }

    /**
     * The ring starts at radius 0. The runnable runs on a background executor and reports a step
     * count; each step is applied on the UI thread. When the callback signals it, the second ring
     * is restarted at the same centre.
     */
    private void addCircle(final ILatLng latLng) {
        if (mMapAdapter != null) {
            ICircle circle = mMapAdapter.addCircle(latLng, 0, 0, 0, Color.argb(48, 0, 74, 255));
            mAddCircleRunnable = new LocationAddCircleRunnable(circle);
            mAddCircleRunnable.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
                @Override
                public void onNext(final ICircle circle, final int count, final boolean isAddCricle2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            circle.setRadius(CIRCLE_RADIUS * count);
                            // Opacity fades as the ring grows. At step 0 the alpha is 48, matching
                            // the starting colour; at step 10 it is (32 - 10) × 3 / 2 = 33.
                            circle.setFillColor(Color.argb((32 - count) * 3 / 2, 0, 74, 255));
                            circle.setCenter(latLng);
                            if (isAddCricle2) {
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
     * Same animation as the first ring, except this callback never starts another ring, so the
     * chain stops at two.
     */
    private void addCircle2(final ILatLng latLng) {
        if (mMapAdapter != null) {
            ICircle circle = mMapAdapter.addCircle(latLng, 0, 0, 0, Color.argb(48, 0, 74, 255));
            mAddCircleRunnable2 = new LocationAddCircleRunnable(circle);
            mAddCircleRunnable2.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
                @Override
                public void onNext(final ICircle circle, final int count, boolean isAddCricle2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            circle.setRadius(CIRCLE_RADIUS * count);
                            circle.setFillColor(Color.argb((32 - count) * 3 / 2, 0, 74, 255));
                            circle.setCenter(latLng);
                        }
                    });
                }
            });
            AsyncExecutor.getInstance().execute(mAddCircleRunnable2);
        }
    }

    /**
     * Does nothing before the first circle exists; otherwise the runnable removes its circle.
     */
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

    /**
     * Releases the overlay, stops both ring animations and cancels the pending walk request, so no
     * callback touches the map after release.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mClusterOverlay != null) {
            mClusterOverlay.release();
        }
        removeCircle();
        removeCircle2();
        cancelController(mLastController);
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // The map is created in onSafeViewCreated, so each forwarded lifecycle call checks for
        // null.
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

    /**
     * One card per walk in the tapped cluster, showing avatar, name, up to three pet icons,
     * address and distance; tapping the card opens the walker's user space.
     */
    private class MyAdapter extends PagerAdapter {

        /**
         * These view fields are reassigned on every instantiateItem call, so they only point at
         * the most recently built page. Each page's listeners capture their own final values
         * instead.
         */
        private UserAvatarView mUserAvatarView;
        private TextView mName;
        private TextView mAddress;
        private TextView mDistance;
        private FrescoImageView mPetsIcons1;
        private FrescoImageView mPetsIcons2;
        private FrescoImageView mPetsIcons3;
        private View mRootView;

        private List<ClusterItem> mDataList;

        public MyAdapter(List<ClusterItem> dataList) {
            // Copies the given list, so later changes to the overlay's list do not change
            // getCount; a null list gives zero pages.
            mDataList = new ArrayList<>();
            if (dataList != null) {
                mDataList.clear();
                mDataList.addAll(dataList);
            }
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page view itself serves as the key object returned by instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View view = inflater.inflate(R.layout.walk_map_nearlist_item, container, false);
            mUserAvatarView = (UserAvatarView) view.findViewById(R.id.icon);
            mName = (TextView) view.findViewById(R.id.name);
            mAddress = (TextView) view.findViewById(R.id.address);
            mDistance = (TextView) view.findViewById(R.id.distance);
            mPetsIcons1 = (FrescoImageView) view.findViewById(R.id.pet_icon1);
            mPetsIcons2 = (FrescoImageView) view.findViewById(R.id.pet_icon2);
            mPetsIcons3 = (FrescoImageView) view.findViewById(R.id.pet_icon3);
            mRootView = view.findViewById(R.id.root_layout);

            final WalkBean walkBean = mDataList.get(position).getData();
            // The name width shrinks by 30 dp per pet to leave room for the icons. For example,
            // two pets take 200 dp off the screen width.
            mAddress.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
            mName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) -
                    ScreenUtils.dp2px(getContext(), 140 + walkBean.pets.size() * 30));

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 34);
            mRootView.setLayoutParams(layoutParams);
            // All three icons are hidden first, so a page with fewer pets never shows leftover
            // icons; pets beyond the third are not shown.
            mPetsIcons1.setVisibility(View.GONE);
            mPetsIcons2.setVisibility(View.GONE);
            mPetsIcons3.setVisibility(View.GONE);
            if (walkBean.pets.size() >= 1) {
                mPetsIcons1.setVisibility(View.VISIBLE);
                mPetsIcons1.setImageURI(walkBean.pets.get(0).getSmallIconUri());
            }
            if (walkBean.pets.size() >= 2) {
                mPetsIcons2.setVisibility(View.VISIBLE);
                mPetsIcons2.setImageURI(walkBean.pets.get(1).getSmallIconUri());
            }
            if (walkBean.pets.size() >= 3) {
                mPetsIcons3.setVisibility(View.VISIBLE);
                mPetsIcons3.setImageURI(walkBean.pets.get(2).getSmallIconUri());
            }

            // When the walk has no stored address, it is looked up asynchronously and written into
            // this page's address view.
            if (TextUtils.isEmpty(walkBean.address)) {
                requestAddress(walkBean, mAddress);
            } else {
                mAddress.setText(walkBean.address);
            }
            mDistance.setText(LocationUtils.covertSelfDistance(walkBean.distance));

            final UserBean user = walkBean.user;
            // With no user attached, the avatar, name and card click keep their layout defaults.
            if (user != null) {
                mUserAvatarView.setImageURI(user.getBigIconUri(), user.isAuthFlag(), user.isAuthFlagSpecial(), user.isRedskin());
                mName.setText(user.getDisplayName());
                ViewUtils.setRightDrawable(mName, user.isBoy() ?
                        R.drawable.icon_space_boy : R.drawable.icon_space_girl);
                mRootView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        UserSpaceActivity.launch(getActivity(), user.uid, user);
                    }
                });
            }
            // The view must be added to the container and returned, so it can later be matched by
            // isViewFromObject and removed in destroyItem.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
