/*
 * A screen that lists pets offered for mating and lets the user narrow the list by area, breed,
 * sort order and sex. Each filter pick stores a choice in a field and reloads the first page
 * through one PageDataLoader, whose overridden load methods read those fields to build the
 * AdoptMateController request. Results come back through one shared Listener that fills
 * MateListAdapter and turns load-more on or off. The device location fix and an area filter saved
 * per account decide the starting area. Bus events for a finished publish or a deleted mate update
 * the screen while it is registered.
 */
package callara.client.android.petstar.ui.services.mate;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MateDeleteEvent;
import callara.client.android.library.events.MatePublishCompleteEvent;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.exception.NoSupportLocationException;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.AdoptMatePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetCommonWindow;
import callara.client.android.petstar.ui.services.adopt.AdoptPetRaceWindow;
import callara.client.android.petstar.ui.services.mate.adapteritem.MateItem;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.ChoiceLocationWindow;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The filter choice fields are read on every page request, so they must be set before any load
 * runs; initView sets breed, sex and sort before onSafeCheckData can trigger the first load.
 */
public class MatePetActivity extends PetstarActivity {

    private FixedTextView mAreaTextView;
    private FixedTextView mVarietyTextView;
    private FixedTextView mSortTextView;
    private FixedTextView mSexTextView;
    private RecyclerView mRecyclerView;
    /**
     * Built in initView and used by every reload; it is null only before initView runs.
     */
    private PageDataLoader<GetMateListBean> mGetPetListPageDataLoader;
    private MateListAdapter mMateAdapter;
    /**
     * Starts as the "all" breed from PetRaceBean.createAllBean(); its id becomes the breed
     * argument of each request.
     */
    private PetRaceBean mChoicePetRaceBean;
    /**
     * Static, so the sort and sex option lists are built once per process and shared by every
     * instance of this screen. initPopWindowData fills them only while they are null.
     */
    private static ArrayList<AdoptPetCommonWindow.Category> mSortList ;
    private static ArrayList<AdoptPetCommonWindow.Category> mSexList;
    /**
     * Selections are compared with new picks by id, not by identity, so a Category built apart
     * from the lists still matches the list entry with the same id.
     */
    private AdoptPetCommonWindow.Category mChoiceSortCategory;
    private AdoptPetCommonWindow.Category mChoiceSexCategory;
    private ChoiceLocationWindow mChoiceLocationWindow;
    /**
     * The last known device location. showDistance compares its city with the query city, and it
     * is handed to the area window on each open.
     */
    private ClientLocation mLastClientLocation;
    private ClientLocation mChooseClientLocation; // 选择的Location

    /**
     * A null activity is ignored, so no screen is opened.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, MatePetActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The location module is registered before any load; initData later asks it for a fix, and
        // the answer arrives in onGetClientLocation or onGetClientLocationError.
        registerModule(LocationModule.class);
        setContentView(R.layout.activity_mate_list);
        initTitleBar();
        initView();
        initPopWindowData();
    }

    @Override
    protected void onSafePostCreate(){
        super.onSafePostCreate();
        // Registration here is matched by the unregister in onSafeRelease; the two @Subscribe
        // methods receive events only between these two calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        ServicesStatistics.addStatisticEvent(14040);
        /**
         * 获取上次定位位置  在首次进入时
         */
        mLastClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
    }

    /**
     * Holds the most recent list request. Each load cancels it before starting a new one, and
     * onSafeRelease cancels whichever is still held.
     */
    private Controller mLastController;
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.my_post_list_category_mate));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MatePetActivity.this.finish();
            }
        });
    }

    /**
     * Builds the static option lists once. The first option of each list is created with true and
     * the others with false.
     */
    private void initPopWindowData() {
        //初始化默认排序和性别
        if(mSortList == null){
            mSortList = new ArrayList<>();
            mSortList.add(AdoptPetCommonWindow.Category.createSortByTime(true));
            mSortList.add(AdoptPetCommonWindow.Category.createSortByLocation(false));
        }

        if(mSexList == null){
            mSexList = new ArrayList<>();
            mSexList.add(AdoptPetCommonWindow.Category.createGenderOther(true));
            mSexList.add(AdoptPetCommonWindow.Category.createGenderMale(false));
            mSexList.add(AdoptPetCommonWindow.Category.createGenderFemale(false));
        }
    }

    /**
     * Wires the publish button, the list, pull-to-refresh, the page loader and the four filter
     * buttons, then sets the default filter choices that later requests read.
     */
    private void initView() {
        final LinearLayout publicMateTextView = (LinearLayout) findViewById(R.id.publish_mate_layout);
        publicMateTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ServicesStatistics.addStatisticEvent(14033);
                launchPulish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), ContextCompat.getColor(BaseApplication.app, R.color.e7e7e7)));
        mRecyclerView.setItemAnimator(null);

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // A pull reloads the first page without cache, using whatever filters are chosen at that
        // moment.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPageData(false);
            }
        });
        //设置上拉刷新控件属性
        if (NetworkUtils.isWifiConnected(getContext())) {
            // Both branches build the same loader with the same overrides and scroll animation;
            // the only difference is the last constructor argument, 5 on Wi-Fi and 2 otherwise.
            mGetPetListPageDataLoader = new PageDataLoader<GetMateListBean>(mRecyclerView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
                @Override
                public void onScrolling() {
                    // While the list scrolls, the publish button slides 300 pixels down, and
                    // onScrollEnd slides it back to 0.
                    ObjectAnimator translationY = ObjectAnimator.ofFloat(publicMateTextView, "translationY", 0, 300);
                    translationY.start();
                }

                @Override
                public void onScrollEnd() {
                    ObjectAnimator translationY = ObjectAnimator.ofFloat(publicMateTextView, "translationY", 300, 0);
                    translationY.start();
                }
            }, null), false, 20, 5) {
                @Override
                protected void onLoadFirstPageData(Listener<GetMateListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                    // Each request first cancels the previous one and then keeps the new one, so
                    // only the latest controller stays referenced in mLastController.
                    cancelController(mLastController);
                    // Null filters become defaults: 0 for city, province, breed, sex, latitude and
                    // longitude, and 1 for sort. For example, with no chosen location, the "all"
                    // breed and default sort, the request sends city 0, province 0 and sort 1,
                    // together with the breed and sex ids held in the fields.
                    mLastController = registController(AdoptMateController.getInstance().getMatePetsList(getLoginAccount(),needCache,
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getCityId(),
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getProvinceId(),
                            mChoicePetRaceBean == null ? 0 : mChoicePetRaceBean.id,
                            mChoiceSexCategory == null ? 0 : (int)mChoiceSexCategory.id,
                            mChoiceSortCategory == null ? 1 : (int)mChoiceSortCategory.id,
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getLongLat(),
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getLongLng(),
                            pageNum, pageSize, pageNextNo, listener));
                }

                @Override
                protected void onLoadNextPageData(Listener<GetMateListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                    // Next pages always pass false for the cache flag, so only a first-page load
                    // can be served from cache.
                    cancelController(mLastController);
                    mLastController = registController(AdoptMateController.getInstance().getMatePetsList(getLoginAccount(),false,
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getCityId(),
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getProvinceId(),
                            mChoicePetRaceBean == null ? 0 : mChoicePetRaceBean.id,
                            mChoiceSexCategory == null ? 0 : (int)mChoiceSexCategory.id,
                            mChoiceSortCategory == null ? 1 : (int)mChoiceSortCategory.id,
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getLongLat(),
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getLongLng(),
                            pageNum, pageSize, pageNextNo, listener));
                }
            };
        } else {
            // Same as the Wi-Fi branch apart from the last constructor argument.
            mGetPetListPageDataLoader = new PageDataLoader<GetMateListBean>(mRecyclerView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
                @Override
                public void onScrolling() {
                    ObjectAnimator translationY = ObjectAnimator.ofFloat(publicMateTextView, "translationY", 0, 300);
                    translationY.start();
                }

                @Override
                public void onScrollEnd() {
                    ObjectAnimator translationY = ObjectAnimator.ofFloat(publicMateTextView, "translationY", 300, 0);
                    translationY.start();
                }
            }, null), false, 20, 2) {
                @Override
                protected void onLoadFirstPageData(Listener<GetMateListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                    cancelController(mLastController);
                    mLastController = registController(AdoptMateController.getInstance().getMatePetsList(getLoginAccount(),needCache,
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getCityId(),
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getProvinceId(),
                            mChoicePetRaceBean == null ? 0 : mChoicePetRaceBean.id,
                            mChoiceSexCategory == null ? 0 : (int)mChoiceSexCategory.id,
                            mChoiceSortCategory == null ? 1 : (int)mChoiceSortCategory.id,
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getLongLat(),
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getLongLng(),
                            pageNum, pageSize, pageNextNo, listener));
                }

                @Override
                protected void onLoadNextPageData(Listener<GetMateListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                    cancelController(mLastController);
                    mLastController = registController(AdoptMateController.getInstance().getMatePetsList(getLoginAccount(),false,
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getCityId(),
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getProvinceId(),
                            mChoicePetRaceBean == null ? 0 : mChoicePetRaceBean.id,
                            mChoiceSexCategory == null ? 0 : (int)mChoiceSexCategory.id,
                            mChoiceSortCategory == null ? 1 : (int)mChoiceSortCategory.id,
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getLongLat(),
                            mChooseClientLocation == null ? 0 : mChooseClientLocation.getLongLng(),
                            pageNum, pageSize, pageNextNo, listener));
                }
            };
        }
        // The loader is handed the refresh view and loading view, and the shared listener is set
        // as its delegate, so all results arrive through getListener().
        mGetPetListPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGetPetListPageDataLoader.setDepositLoadingView(loadingView);
        mGetPetListPageDataLoader.setDelegateLoadListener(getListener());
        // The adapter starts with no data; onSafeCheckData sees it as empty and so triggers the
        // first load.
        mMateAdapter = new MateListAdapter(null);
        mRecyclerView.setAdapter(mMateAdapter);

        // Default filters are set here, and the labels are left as they are in the layout until
        // the user picks something.
        mChoicePetRaceBean = PetRaceBean.createAllBean();
        mChoiceSexCategory = AdoptPetCommonWindow.Category.createGenderOther(false);
        mChoiceSortCategory = AdoptPetCommonWindow.Category.createSortByTime(false);

        //设置筛选条件
        mAreaTextView = (FixedTextView) findViewById(R.id.area_check);
        mVarietyTextView = (FixedTextView) findViewById(R.id.variety_check);
        mSortTextView = (FixedTextView) findViewById(R.id.sort_check);
        mSexTextView = (FixedTextView) findViewById(R.id.sex_check);

        mAreaTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                showAreaFilterPopWindow();
            }
        });

        mVarietyTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickPetRace();
            }
        });

        mSortTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showCommonPopWindow(mSortTextView,mSortList,mChoiceSortCategory);
            }
        });

        mSexTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showCommonPopWindow(mSexTextView,mSexList,mChoiceSexCategory);
            }
        });
    }

    /**
     * Opens a list popup for sort or sex. The chosen category is stored according to its typeId,
     * the button label takes its name, and the first page reloads.
     */
    private void showCommonPopWindow(final FixedTextView parentTextView, ArrayList<AdoptPetCommonWindow.Category> mCategoryList, AdoptPetCommonWindow.Category choiceCategory) {
        AdoptPetCommonWindow adoptPetCommonWindow = new AdoptPetCommonWindow(getActivity());
        adoptPetCommonWindow.setmOnClickItemListener(new AdoptPetCommonWindow.OnClickItemListener() {
            @Override
            public void onClick(AdoptPetCommonWindow adoptPetCommonWindow, AdoptPetCommonWindow.Category category) {
                // typeId 1 marks a sort option and 2 a sex option. The stored choice and the
                // statistic event change only when the id differs from the current one.
                if(category.typeId ==1){
                    // sort
                    if(mChoiceSortCategory == null || mChoiceSortCategory.id != category.id){
                        mChoiceSortCategory = category;
                        UmengStatistics.addStatisticEvent(36010005,"type",mChoiceSortCategory.id);
                    }
                } else if(category.typeId == 2){
                    //sex
                    if(mChoiceSexCategory == null || mChoiceSexCategory.id != category.id){
                        mChoiceSexCategory = category;
                        UmengStatistics.addStatisticEvent(36010004,"type",mChoiceSexCategory.id);
                    }
                }
                // The label is updated and the list reloads even when the same option is picked
                // again.
                parentTextView.setText(category.name);
                loadFirstPageData(false);
            }
        });
        adoptPetCommonWindow.showPopupWindow(parentTextView,mCategoryList,choiceCategory);
    }

    /**
     * Opens the breed popup with the current breed marked. A pick replaces the breed field,
     * updates the label, reloads the first page and logs the chosen breed id.
     */
    private void clickPetRace(){
        AdoptPetRaceWindow adoptPetRaceWindow = new AdoptPetRaceWindow(getActivity());
        adoptPetRaceWindow.setmOnClickPetRaceItemListener(new AdoptPetRaceWindow.OnClickPetRaceItemListener() {
            @Override
            public void onClick(AdoptPetRaceWindow adoptPetRaceWindow, PetRaceBean petRaceBean) {
                mChoicePetRaceBean = petRaceBean;
                mVarietyTextView.setText(mChoicePetRaceBean.name);
                loadFirstPageData(false);
                UmengStatistics.addStatisticEvent(36010003,"type",petRaceBean.id);
            }
        });
        adoptPetRaceWindow.showPopupWindow(mVarietyTextView,mChoicePetRaceBean);
    }

    /**
     * The area last picked in the window, or the saved filter area loaded in initData. It is
     * reused and overwritten in place by each pick.
     */
    private ClientLocation mLastChoiceLocationBean;
    /**
     * The window is created once and then reused. A fresh listener is set on every open, replacing
     * the one set before.
     */
    private void showAreaFilterPopWindow() {
        if (mChoiceLocationWindow == null) {
            mChoiceLocationWindow = new ChoiceLocationWindow(getContext());
        }
        mChoiceLocationWindow.setOnChoiceLocationWindow(new ChoiceLocationWindow.OnChoiceLocationWindowListener() {
            @Override
            public void onChoice(ChoiceLocationWindow choiceLocationWindow, ProvinceBean province, CityBean city, DistrictBean county) {
                // Missing levels stay 0. For example, picking a province and a city with no county
                // gives district 0, and picking only a province gives city 0 and district 0.
                int provinceID = 0;
                int cityID = 0;
                int districtID = 0;
                if (province != null && city != null && county != null) {
                    provinceID = province.getProvinceId();
                    cityID = city.getCityId();
                    districtID = county.getDistrictId();
                } else if (province != null && city != null) {
                    provinceID = province.getProvinceId();
                    cityID = city.getCityId();
                } else if (province != null) {
                    provinceID = province.getProvinceId();
                }
                // One ClientLocation is reused across picks and overwritten field by field. It
                // becomes the query location (so the reload asks for the picked area) and is saved
                // under the mate key for the account's next visit.
                if(mLastChoiceLocationBean == null){
                    mLastChoiceLocationBean = new ClientLocation();
                }
                mLastChoiceLocationBean.setProvinceId(provinceID);
                mLastChoiceLocationBean.setCityId(cityID);
                mLastChoiceLocationBean.setDistrictId(districtID);
                mChooseClientLocation = mLastChoiceLocationBean;
                // The label uses the most specific name available: the city, then the province,
                // then the whole-country string when neither is set.
                mAreaTextView.setText(city != null ? city.getName() : province != null ? province.getName() : getString(R.string.location_whole_country));
                loadFirstPageData(false);
                // Saving comes after the reload starts, keyed to the logged-in account, and
                // initData reads it back on the next first load.
                AdoptMatePreferencesStore.saveMateLastFillterLocation(getLoginAccount(),mLastChoiceLocationBean);
            }
        });
        // The last picked province, city and district ids preselect the window. When nothing has
        // been picked yet, -1 is passed for all three.
        mChoiceLocationWindow.show(mAreaTextView,mLastClientLocation,false,true,false, mLastChoiceLocationBean == null ? -1 : mLastChoiceLocationBean.getProvinceId(),mLastChoiceLocationBean == null ? -1 : mLastChoiceLocationBean.getCityId(),mLastChoiceLocationBean == null ? -1 :mLastChoiceLocationBean.getDistrictId());
    }

    /**
     * False until initData runs once. After that, an empty list only triggers a cached first-page
     * reload instead of running initData again.
     */
    private boolean mIsInitData = false;
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loading happens only when the adapter holds no items, so returning to a filled list does
        // not reload it.
        if (mMateAdapter.isDataEmpty()) {
            if (mIsInitData) {
                loadFirstPageData(true);
            } else {
                initData();
            }
        }
    }

    /**
     * Picks the starting query area in this order: the area filter saved for the account, then the
     * last device location, then none. With none, the location fields send 0 until
     * onGetClientLocation supplies a fix. It then loads the first page with cache and asks for a
     * fresh location.
     */
    private void initData() {
        mIsInitData = true;
        ClientLocation lastLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (lastLocation != null) {
            mLastClientLocation = lastLocation;
        }
        // A saved filter also becomes mLastChoiceLocationBean, so the area window opens on it and
        // the next pick overwrites that same object.
        ClientLocation lastFilterLocation = AdoptMatePreferencesStore.getMateLastFillterLocation(getLoginAccount());
        if(lastFilterLocation != null){
            mChooseClientLocation = lastFilterLocation;
            mLastChoiceLocationBean = lastFilterLocation;
        }

        if(mChooseClientLocation == null && mLastClientLocation != null){
            mChooseClientLocation  = mLastClientLocation;
        }
        loadFirstPageData(true);
        // The answer reaches onGetClientLocation, which may replace the query area or offer to
        // switch it, after the first load has already started.
        getLocationModule().getClientLocation(false,true,false);
    }

    /**
     * The checks run in order, and any one that stops returns before the next. The visitor check
     * comes first, then the avatar check, then the phone-binding check, and last whether the user
     * has a pet.
     */
    private void launchPulish(){
        if(InterceptUtils.interceptVistor()){
            return;
        }
        if(InterceptUtils.interceptAvatar()){
            return;
        }
        Account account = AccountManager.getInstance().getLoginAccount();
        // An account with a login type other than 1 and no bound phone is sent to bind a mobile
        // number before publishing.
        if(account.getLoginType() != 1 && !account.isBindPhone()){
            BindMobileActivity.launchFromMate(getActivity());
            return;
        }

        // With no pet, a dialog is shown, and its positive button opens the add-pet screen on the
        // route back to publishing a mate.
        if (getLoginAccount().hasPet()) {
            MatePetChoiceActivity.launch(getActivity());
        } else {
            getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1122), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    AddPetActivity.launchToPublicMate(getActivity());
                }
            }, null);
        }
    }

    /**
     * 加载第一页
     */
    private void loadFirstPageData(boolean isNeedCache) {
        // Every reload passes through here. The loader calls onLoadFirstPageData, which reads the
        // current filter fields.
        mGetPetListPageDataLoader.loadFirstPageData(isNeedCache);
    }

    /**
     * When no area is chosen yet, the fix becomes both the device location and the query area, and
     * the list reloads. When the city differs from the chosen area, the user is asked whether to
     * switch. When it is the same city, nothing happens.
     */
    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        if(mChooseClientLocation == null) {
            mLastClientLocation = clientLocation;
            mChooseClientLocation = clientLocation;
            loadFirstPageData(false);
        }else if(mChooseClientLocation.getCityId() != clientLocation.getCityId() ) {
            showChangeDialog(clientLocation);
        }
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        if (e instanceof NoSupportLocationException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_support_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else if (e instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    /**
     * The format string takes the province and city names twice, in that order.
     */
    private void showChangeDialog(final ClientLocation clientLocation) {
        getDialogModule().showTwoButtonDialog(null, String.format(getString(R.string.pet_text_447), clientLocation.getProvinceName(),
                clientLocation.getCityName(), clientLocation.getProvinceName(), clientLocation.getCityName()),
                PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming sets the new fix as the query area but leaves
                        // mLastClientLocation unchanged, so showDistance still compares against
                        // the earlier device location. Cancelling keeps the current area.
                        mChooseClientLocation = clientLocation;
                        loadFirstPageData(false);
                    }
                }, null);
    }

    /**
     * Cached and network results both replace the list on a first-page load and append to it on
     * later pages, as isLoadFirstData reports.
     */
    private Listener<GetMateListBean> getListener() {
        return new Listener<GetMateListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetMateListBean result) {
                if (mGetPetListPageDataLoader.isLoadFirstData()) {
                    mMateAdapter.setData(result.mates);
                } else {
                    mMateAdapter.addDatas(result.mates);
                }
            }

            @Override
            public void onNext(Controller controller, GetMateListBean result) {
                // A null network result is ignored, leaving the list and the load-more state as
                // they were.
                if (result == null) {
                    return;
                }

                if (mGetPetListPageDataLoader.isLoadFirstData()) {
                    mMateAdapter.setData(result.mates);
                } else {
                    mMateAdapter.addDatas(result.mates);
                }

                // Load-more turns off when a page is empty or the adapter already holds at least
                // result.count items. For example, with count 30 and 30 items shown, it turns off.
                // The footer is refreshed only when the flag actually changes.
                if (result.mates == null || result.mates.isEmpty() || mMateAdapter.getDataCount() >= result.count) {
                    if (mGetPetListPageDataLoader.isLoadMoreEnabled()) {
                        mGetPetListPageDataLoader.setLoadMoreEnabled(false);
                        mMateAdapter.updateHeaderAndFooter();
                    }
                } else {
                    if (!mGetPetListPageDataLoader.isLoadMoreEnabled()) {
                        mGetPetListPageDataLoader.setLoadMoreEnabled(true);
                        mMateAdapter.updateHeaderAndFooter();
                    }

                    // A first page shorter than the page size, with more items left on the server,
                    // loads the next page at once. For example, with page size 20, count 30 and 15
                    // items returned, 15 is less than 20, so page two is requested without a
                    // scroll.
                    if (mGetPetListPageDataLoader.isLoadFirstData() && mMateAdapter.getDataCount() < mGetPetListPageDataLoader.getPageSize()) {
                        mGetPetListPageDataLoader.loadNextPageData();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data view is shown only when the finished load left the adapter empty.
                if (mMateAdapter.isDataEmpty()) {
                    mGetPetListPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1175));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing on screen, the loader shows a failure view. With items already
                // shown, they stay and the error appears as a toast.
                if (mMateAdapter.isDataEmpty()) {
                    mGetPetListPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The pending request is cancelled and the bus unregistered before the loader is released.
        // The adapter itself is released later, in onSafeDestroy.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mGetPetListPageDataLoader != null) {
            mGetPetListPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mMateAdapter);
    }

    /**
     * Backs the list with MateInfoBean items and reads the page loader's state to decide whether
     * the loading footer shows.
     */
    private class MateListAdapter extends CommonRcvAdapter<MateInfoBean> {

        protected MateListAdapter(List<MateInfoBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, the list has at least one item and a
            // page request is running.
            return mGetPetListPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGetPetListPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<MateInfoBean> onCreateItem(int itemViewType) {
            return new MateItem() {
                @Override
                public void onClickItem(MateInfoBean model, int position) {
                    MateDetailActivity.launch(getActivity(), model.mateInfo.id);
                }

                @Override
                public void showDistance(MateInfoBean model, int position) {
                    // Distances are shown only when the device location and the query area share a
                    // city id. If either is null, or the cities differ, the distance view is
                    // hidden.
                    if(mLastClientLocation != null && mChooseClientLocation != null && mLastClientLocation.getCityId() == mChooseClientLocation.getCityId()){
                        distance.setVisibility(View.VISIBLE);
                        distance.setText(LocationUtils.covertSelfDistance(model.distance));
                    }else{
                        distance.setVisibility(View.GONE);
                    }
                }
            };
        }

        /**
         * 删除指定 mate
         */
        public void deleteData(long mateId){
            // Only the first item with a matching id is removed, by removeData alone (getData is
            // the adapter's live list). i then holds the number of items before it, which is that
            // item's index. With an empty list or no match, nothing changes.
            List<MateInfoBean>  petList = getData();
            // isDelete records whether a match was found, and i counts the items checked before
            // it.
            boolean isDelete = false;
            int i = 0;
            if(!petList.isEmpty()){
                Iterator<MateInfoBean> it = petList.iterator();
                while(it.hasNext()){
                    MateInfoBean bean = it.next();
                    if(mateId == bean.mateInfo.id){
                        isDelete = true;
                        break;
                    }
                    i ++;
                }

                if(isDelete){
                    mMateAdapter.removeData(i);
                }
            }
        }
    }


    /**
     * Runs on the main thread after a publish finishes. The positive button opens the logged-in
     * user's own space.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MatePublishCompleteEvent event) {
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_435), PetStringUtil.getString(R.string.pet_text_495), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                UserSpaceActivity.launch(getActivity(),getLoginAccount().getUid(), null);
            }
        }, null);
    }

    /**
     * mate 被删除
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MateDeleteEvent event) {
        // A null event is ignored. Otherwise the mate with that id is removed from the list if it
        // is present.
        if(event != null){
            mMateAdapter.deleteData(event.mateId);
        }
    }

}
