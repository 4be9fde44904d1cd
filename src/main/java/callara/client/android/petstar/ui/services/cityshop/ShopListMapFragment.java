/*
 * Shows shops of one category on a map, draws the user's position, and lets the user tap shop
 * clusters to page through shop cards. Arguments give the starting shop list, category, city and
 * optional user coordinates; once the asynchronous map adapter is ready, the starting list goes
 * into a cluster overlay and a location request is made. Each finished camera move that pans far
 * enough or changes zoom enough reloads nearby shops from CityServiceController, and each
 * non-empty result rebuilds the overlay. The user's position is a marker plus two rings whose size
 * and fade are stepped by LocationAddCircleRunnable callbacks and scaled by CIRCLE_RADIUS.
 * mMapAdapter stays null until the ready callback, so most methods check it first.
 */
package callara.client.android.petstar.ui.services.cityshop;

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

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BusinessBean;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.hardware.beibei.LocationAddCircleRunnable;
import callara.client.android.petstar.ui.services.cityshop.cluster.ClusterClickListener;
import callara.client.android.petstar.ui.services.cityshop.cluster.ClusterItem;
import callara.client.android.petstar.ui.services.cityshop.cluster.ClusterOverlay;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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

public class ShopListMapFragment extends PetstarFragment {
    /**
     * Bundle keys shared by both newInstance overloads and onSafeActivityCreated; the keys must
     * match on both sides.
     */
    private static final String BUSINESS_CITYID = "business_cityid";
    private static final String BUSINESS_CATEGORYID = "business_categoryid";
    private static final String BUSINESS_LIST = "businessList";
    /**
     * Set from arguments in onSafeActivityCreated, then overwritten by every mapLoaded call, so
     * they always hold the values of the last list shown.
     */
    private int mCityId;
    private long mCategoryId;

    /**
     * Shops currently on the map; animateCameraToShop centers on its first element.
     */
    private List<BusinessBean> mBusinessList;
    private Map mMap;
    /**
     * Assigned only inside the OnMapReadyCallback; any call before that sees null and skips its
     * map work.
     */
    private IMapAdapter mMapAdapter;//地图控制器
    private ViewPager mViewPager;
    /**
     * Fixed-point coordinates as produced by ClientLatLng.getLongLat/getLongLng, -1 when no
     * argument was given, and sent with every shop request.
     */
    private long mUserLat;
    private long mUserLng;
    /**
     * One runnable per pulsing ring around the user; kept so removeCircle and removeCircle2 can
     * stop and remove that ring.
     */
    private LocationAddCircleRunnable mAddCircleRunnable;
    private LocationAddCircleRunnable mAddCircleRunnable2;
    private IMarker mUserPointMarker;
    /**
     * Set true by the locate-me button, or at map ready when there is no starting list; while
     * true, each location update also animates the camera to the user.
     */
    private boolean isMoveToUserView;//是否将用户视图移到可视范围
    /**
     * Last shop request, kept so loadData can cancel it before issuing the next one.
     */
    private Controller mLastGetMapListController;
    private int mScreenWidth;
    /**
     * Map distance added to a ring's radius per step count; starts at 10 and is recomputed from
     * the visible map width by setCircleRadius.
     */
    private float CIRCLE_RADIUS = 10;

    /**
     * Without user coordinates, onSafeActivityCreated reads -1 for both. The list is stored by a
     * Serializable cast, so a list implementation that is not Serializable throws
     * ClassCastException here.
     */
    public static ShopListMapFragment newInstance(List<BusinessBean> businessList, long categoryId, int cityId) {
        Bundle bundle = new Bundle();
        if(businessList != null) {
            bundle.putSerializable(BUSINESS_LIST, (Serializable) businessList);
        }
        bundle.putLong(BUSINESS_CATEGORYID, categoryId);
        bundle.putInt(BUSINESS_CITYID, cityId);
        ShopListMapFragment shopListMapFragment = new ShopListMapFragment();
        shopListMapFragment.setArguments(bundle);
        return shopListMapFragment;
    }
    private static final String BUSINESS_USER_LAT = "business_user_lat";
    private static final String BUSINESS_USER_LNG = "business_user_lng";

    /**
     * Same as the first overload but also stores the user's fixed-point coordinates, which are
     * sent with each shop request until a location fix replaces them.
     */
    public static ShopListMapFragment newInstance(List<BusinessBean> businessList, long categoryId, int cityId, long userLat, long userLng) {
        Bundle bundle = new Bundle();
        if(businessList != null) {
            bundle.putSerializable(BUSINESS_LIST, (Serializable) businessList);
        }
        bundle.putLong(BUSINESS_CATEGORYID, categoryId);
        bundle.putInt(BUSINESS_CITYID, cityId);
        bundle.putLong(BUSINESS_USER_LAT, userLat);
        bundle.putLong(BUSINESS_USER_LNG, userLng);
        ShopListMapFragment shopListMapFragment = new ShopListMapFragment();
        shopListMapFragment.setArguments(bundle);
        return shopListMapFragment;
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Registering the module here is what makes getLocationModule usable later and routes
        // fixes to onGetClientLocation and onGetClientLocationError.
        registerModule(LocationModule.class);
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_shop_map, null, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Cached once for setCircleRadius, which converts this pixel width into map distance.
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        // initView must run first because the camera listener set up in initMapView uses
        // mViewPager.
        initView(view);
        initMapView(view, savedInstanceState);
    }

    @Override
    public void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // Defaults apply when a key is absent: city 0, category -1 and user coordinates -1.
        mCityId = getArguments().getInt(BUSINESS_CITYID, 0);
        mCategoryId = getArguments().getLong(BUSINESS_CATEGORYID, -1);
        mBusinessList = (List<BusinessBean>) getArguments().getSerializable(BUSINESS_LIST);
        mUserLat = getArguments().getLong(BUSINESS_USER_LAT, -1);
        mUserLng = getArguments().getLong(BUSINESS_USER_LNG, -1);

        // A negative category means no usable category was passed, so the host activity is closed
        // instead of loading; mBusinessList is then left as read.
        if (mCategoryId < 0) {
            getActivity().finish();
        } else {
            // An empty list lets later code test for contents without a null check.
            if (mBusinessList == null) {
                mBusinessList = new ArrayList<>();
            }
        }
    }

    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Hidden until a cluster tap fills it with shop cards.
        mViewPager.setVisibility(View.GONE);

        //地位到我的点击事件
        View locationMeView = view.findViewById(R.id.location_me);
        locationMeView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // The flag makes the location callback that follows this request also move the
                // camera to the user.
                isMoveToUserView = true;
                getLocationModule().getClientLocation(true, false, false, false);
            }
        });
    }

    // 初始化地图
    private void initMapView(View view, Bundle savedInstanceState) {
        // Starts the map at the last cached location, or at 0,0 when none is cached.
        ClientLatLng id = ClientLocationStore.getInstance().getLastClientLatLng();
        double latitude = (id == null ? 0 : id.latitude);
        double longitude = (id == null ? 0 : id.longitude);
        mMap = new Map(MapUtils.getMapAdapter(getContext(), latitude, longitude));
        FrameLayout mapFrameLayout = (FrameLayout) view.findViewById(R.id.mapview);
        mapFrameLayout.addView(mMap.getMapView());
        // Forwards the saved state so the map view can restore itself; it must come after the view
        // is added and before the lifecycle forwards below.
        mMap.onCreate(savedInstanceState);
        mMap.getMapAdapter(new OnMapReadyCallback() {
            @Override
            public void ready(IMapAdapter mapAdater) {
                mMapAdapter = mapAdater;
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
                mMapAdapter.setOnCameraChangeListener(new OnCameraChangeListener() {
                    // Per-listener state holding the camera position and zoom of the last reload,
                    // against which the next move is measured.
                    ICameraPosition lastICameraPosition;
                    float mLastLevel;

                    @Override
                    public void onCameraChange(ICameraPosition cameraPosition) {
                        // Any camera movement hides the shop cards and rewinds them to the first
                        // page, since they belong to a cluster that may have moved or split.
                        mViewPager.setVisibility(View.GONE);
                        mViewPager.setCurrentItem(0);
                    }

                    @Override
                    public void onCameraChangeFinish(ICameraPosition cameraPosition) {
                        if (cameraPosition != null) {
                            // Reload rule: zoom changed by more than 0.3 or center moved more than
                            // 3000 from the last reload. Example: zoom 14 to 14.5 gives 0.5, so
                            // the ring radius is recomputed and shops reload; two pans of 2000
                            // each at one zoom leave the baseline unchanged, so the second is
                            // measured from the original center and reloads.
                            float leveltemp = cameraPosition.getZoom();
                            if (lastICameraPosition != null) {
                                float zoom = Math.abs(mLastLevel - leveltemp);
                                if (zoom > 0.3) {
                                    setCircleRadius();
                                }
                                float distance = MapUtils.calculateLineDistance(cameraPosition.getLat(), cameraPosition.getLng(), lastICameraPosition.getLat(), lastICameraPosition.getLng());

                                if (distance > 3000.0f || zoom > 0.3) {
                                    // Degrees become fixed-point by multiplying by one million and
                                    // truncating, so 31.2345678 becomes 31234567.
                                    long mLat = (long) (1000000 * cameraPosition.getLat());
                                    long mLng = (long) (1000000 * cameraPosition.getLng());

                                    loadData(mLat, mLng);
                                    lastICameraPosition = cameraPosition;
                                    mLastLevel = leveltemp;
                                }
                            }
                            // Only the first finished move reaches this branch, because the
                            // baseline is null then; it always loads and sets the baseline.
                            if (lastICameraPosition == null) {
                                long mLat = (long) (1000000 * cameraPosition.getLat());
                                long mLng = (long) (1000000 * cameraPosition.getLng());
                                loadData(mLat, mLng);
                                lastICameraPosition = cameraPosition;
                                mLastLevel = leveltemp;
                            }
                        }
                    }
                });
                // Posted to the UI thread; a starting list is shown and the camera moves to its
                // first shop, otherwise the flag makes the location fix recenter the map instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBusinessList != null && !mBusinessList.isEmpty()) {
                            mapLoaded(mBusinessList, mCityId, mCategoryId, true);
                        } else {
                            isMoveToUserView = true;
                        }

                        getLocationModule().getClientLocation(true, false, true, true);
                    }
                });
            }
        });
    }
    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        // A fix updates the coordinates sent with later requests and redraws the user marker; a
        // null fix falls back to the cached last location, and with no cache nothing changes.
        if (clientLatLng != null) {
            mUserLat = clientLatLng.getLongLat();
            mUserLng = clientLatLng.getLongLng();
            addUserLocationMarket(clientLatLng);
        } else {
            ClientLatLng clientLatLng1 = ClientLocationStore.getInstance().getLastClientLatLng();
            if(clientLatLng1 != null) {
                mUserLat = clientLatLng1.getLongLat();
                mUserLng = clientLatLng1.getLongLng();
                addUserLocationMarket(ClientLocationStore.getInstance().getLastClientLatLng());
            }
        }
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // A location access error gets a dialog; every other error only a toast.
        if (e instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    /**
     * 获取地图信息列表
     */
    private void loadData(long lat, long lng) {
        // Cancels the previous request before issuing a new one, and registers the new one so the
        // fragment can manage it.
        cancelController(mLastGetMapListController);
        mLastGetMapListController = CityServiceController.getInstance()
                .getBusinessMapInfo(getLoginAccount(), false, mCategoryId, -1, lat, lng, mUserLat, mUserLng, 20, new Listener<BusinessListBean>() {
                    @Override
                    public void onNext(Controller controller, BusinessListBean businessListBean) {
                        // Null or empty results leave the shops already on the map untouched.
                        if (businessListBean != null && businessListBean.businessList != null && !businessListBean.businessList.isEmpty()) {
                            mapLoaded(businessListBean.businessList, mCityId, mCategoryId, false);
                        }
                    }
                });
        registController(mLastGetMapListController);
    }

    /**
     * Needs the adapter to convert screen points, so before map ready the radius stays as it was.
     */
    private void setCircleRadius() {
        if (mMapAdapter != null) {
            ILatLng s1 = mMapAdapter.fromScreenLocation(new Point(0, 0));
            ILatLng s2 = mMapAdapter.fromScreenLocation(new Point(mScreenWidth, 0));
            // Divides the visible top-edge width by 384 (6, 2, then 32). Example: a width of 3840
            // gives 10 per step, so at a step count of 32 a ring spans one twelfth of the width.
            CIRCLE_RADIUS = MapUtils.calculateLineDistance(s1.getLat(), s1.getLng(), s2.getLat(), s2.getLng()) / 6 / 2 / 32;
        }
    }

    /**
     * 地图更新地址位置
     */
    public void addUserLocationMarket(final ClientLatLng clientLatLng) {
        // Does nothing until both a location and the map adapter exist.
        if(clientLatLng != null && mMapAdapter != null) {
            updateUserLocatiomMarket(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude));
            if (isMoveToUserView) {
                // The camera move is deferred by 300 after the marker is placed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateCameraToUser(clientLatLng);
                    }
                }, 300);
            }
        }
    }

    /**
     * 更新位置标示
     */
    private void updateUserLocatiomMarket(ILatLng latLng) {
        // Both rings and the old marker are removed before new ones are added, so repeated fixes
        // leave one marker and one set of rings.
        if(mMapAdapter != null) {
            removeCircle();
            removeCircle2();
            addCircle(latLng);
            if (mUserPointMarker != null) {
                mUserPointMarker.remove();
                mUserPointMarker.destroy();
                mUserPointMarker = null;
            }
            //添加用户marker
            mUserPointMarker = mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromResource(R.drawable.walking_pet_end), latLng);
        }
    }

    /**
     * 地图数据获取成功
     */
    public void mapLoaded(List<BusinessBean> result, int cityId, long categotyId, boolean isMoveToShop) {
        // Fields are overwritten even for a null or empty result, though the map only changes for
        // a non-empty one.
        mCityId = cityId;
        mCategoryId = categotyId;
        mBusinessList = result;
        if (result != null && !result.isEmpty()) {
            // The overlay is rebuilt from scratch, so each load replaces the previous shops rather
            // than adding to them.
            initClusterOverlay();
            if (mClusterOverlay != null) {
                for (BusinessBean businessBean : result) {
                    mClusterOverlay.addClusterItem(new ClusterItem(businessBean));
                }
                mClusterOverlay.assignClusters();
            }
            //添加用户marker
            ClientLatLng id = ClientLocationStore.getInstance().getLastClientLatLng();
            if(id != null && mMapAdapter != null) {
                updateUserLocatiomMarket(mMapAdapter.getLatLng(id.latitude, id.longitude));
            }
            // True only for the starting list passed in arguments; reloads triggered by camera
            // moves never move the camera.
            if (isMoveToShop) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateCameraToShop();
                    }
                },300);
            }
        }
    }
    private ClusterOverlay mClusterOverlay;
    /**
     * Returns without change if the map is not ready, leaving any earlier overlay in place.
     */
    private void initClusterOverlay() {
        if (mMapAdapter == null) {
            return;
        }
        if (mClusterOverlay != null) {
            mClusterOverlay.release();
            mClusterOverlay = null;
        }
        // Releases any earlier overlay before creating the new one with a 50dp size value.
        mClusterOverlay = new ClusterOverlay(mMapAdapter, ScreenUtils.dp2px(BaseApplication.app, 50), getActivity());
        mClusterOverlay.setOnClusterClickListener(new ClusterClickListener() {
            @Override
            public void onClick(IMarker marker, List<ClusterItem> clusterItems) {
                // Taps on clusters with no items are ignored and the cards stay as they were.
                if (clusterItems == null || clusterItems.isEmpty()) {
                    return;
                }

                //    切换view 查看详情
                mViewPager.setVisibility(View.VISIBLE);
                // 适用多个ClusterItem
                MyAdapter myAdapter = new MyAdapter(clusterItems);
                mViewPager.setAdapter(myAdapter);
                mViewPager.setCurrentItem(0);
            }
        });
    }

    /**
     * Pager adapter that turns each cluster item into a shop card that opens shop details when
     * tapped.
     */
    private class MyAdapter extends PagerAdapter {
        /**
         * The constructor copies the given items, so later changes to the caller's list do not
         * change the pages.
         */
        private List<ClusterItem> mDataList = new ArrayList<>();

        public MyAdapter(List<ClusterItem> data) {
            if (data != null) {
                mDataList.clear();
                mDataList.addAll(data);
            }
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == o;
        }

        /**
         * Overwritten by every instantiateItem, so they hold only the most recently built page;
         * each page's click listener captures its own bean instead.
         */
        private FrescoImageView mShopIcon;
        private TextView mName;
        private TextView mAddress;
        private TextView mDistance;
        private View mRootView;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.shop_map_list_item, container, false);
            mShopIcon = (FrescoImageView) view.findViewById(R.id.icon);
            mName = (TextView) view.findViewById(R.id.name);
            mAddress = (TextView) view.findViewById(R.id.address);
            mDistance = (TextView) view.findViewById(R.id.distance);
            mRootView = view.findViewById(R.id.root_layout);
            // Caps text widths at screen width minus 120dp for the address and 200dp for the name,
            // leaving room for the icon and distance.
            mAddress.setMaxWidth(ScreenUtils.getScreenWidth(ShopListMapFragment.this.getContext()) - ScreenUtils.dp2px(getContext(), 120));
            mName.setMaxWidth(ScreenUtils.getScreenWidth(ShopListMapFragment.this.getContext()) - ScreenUtils.dp2px(getContext(), 200));
            final BusinessBean bean = mDataList.get(position).getData();

            RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
            // Card width is screen width minus 34dp; the root must sit in a RelativeLayout or this
            // cast fails.
            params.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 34);
            mRootView.setLayoutParams(params);
            mName.setText(bean.name);
            mShopIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(bean.icon)));
            mDistance.setText(LocationUtils.covertSelfDistance(bean.distance));
            // An empty or null address is shown as a fallback string.
            mAddress.setText(TextUtils.isEmpty(bean.address) ? PetStringUtil.getString(R.string.pet_text_632) : bean.address);

            mRootView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    // Opens details for the shop this page was built for, by its id.
                    ShopDetailActivity.launch(getActivity(), bean.id);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem, since that view is the page key.
            container.removeView((View) object);
        }
    }

    // Animate 到商家位置
    private void animateCameraToShop() {
        // Centers on the first shop of the list only, at zoom 15 over 300; when that finishes,
        // zoom 15 is applied once more.
        if (mMapAdapter == null || mBusinessList == null || mBusinessList.isEmpty()) {
            return;
        }
        mMapAdapter.animateCameraAndzoomTo(mMapAdapter.getLatLng(mBusinessList.get(0).getLat(), mBusinessList.get(0).getLng()), 15f, 300, new CancelableCallback() {
            @Override
            public void onFinish() {
                mMapAdapter.animateCameraAndzoomTo(15f);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    // Animate 到当前位置
    private void animateCameraToUser(ClientLatLng clientLatLng) {
        // Same two-step animation as animateCameraToShop, centered on the given location; a null
        // location or unready map does nothing.
        if (mMapAdapter == null || clientLatLng == null) {
            return;
        }
        mMapAdapter.animateCameraAndzoomTo(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude), 15f, 300, new CancelableCallback() {
            @Override
            public void onFinish() {
                mMapAdapter.animateCameraAndzoomTo(15f);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void addCircle(final ILatLng latLng) {
        if (mMapAdapter != null) {
            // The ring starts at radius 0 with fill alpha 48; its runnable runs on the background
            // executor and each callback posts the map update back to the UI thread.
            ICircle circle = mMapAdapter.addCircle(latLng, 0, 0, 0, Color.argb(48, 0, 74, 255));
            mAddCircleRunnable = new LocationAddCircleRunnable(circle);
            mAddCircleRunnable.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
                @Override
                public void onNext(final ICircle circle, final int count, final boolean isAddCircle2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            circle.setRadius(CIRCLE_RADIUS * count);
                            // Alpha falls as the step count rises: count 0 gives 48, count 16
                            // gives 24, count 32 gives 0.
                            circle.setFillColor(Color.argb((32 - count) * 3 / 2, 0, 74, 255));
                            circle.setCenter(latLng);
                            // When the runnable asks for it, the second ring is restarted,
                            // replacing any second ring already running.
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
     * Same as addCircle, except its callback ignores isAddCircle2, so it never starts another
     * ring.
     */
    private void addCircle2(final ILatLng latLng) {
        if (mMapAdapter != null) {
            ICircle circle = mMapAdapter.addCircle(latLng, 0, 0, 0, Color.argb(48, 0, 74, 255));
            mAddCircleRunnable2 = new LocationAddCircleRunnable(circle);
            mAddCircleRunnable2.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
                @Override
                public void onNext(final ICircle circle, final int count, final boolean isAddCircle2) {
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
     * Leaves the field set; only the runnable's removeCircle is called.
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
     * Releases the cluster overlay and both rings; the map view itself is destroyed later in
     * onSafeDestroy.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mClusterOverlay != null) {
            mClusterOverlay.release();
        }
        removeCircle();
        removeCircle2();
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // Lifecycle calls are forwarded to the map view; the null check covers calls before
        // onSafeViewCreated has built mMap.
        if(mMap != null) {
            mMap.onResume();
        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        if(mMap != null) {
            mMap.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view save its own state into the bundle that initMapView later passes to
        // mMap.onCreate.
        if(mMap != null) {
            mMap.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if(mMap != null) {
            mMap.onDestroy();
        }
    }
}
