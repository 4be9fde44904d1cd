/*
 * Shows the dog-walking screen: a weather header, a list or map of nearby places, and a horizontal
 * strip of the account's pets from which one to three are chosen before a walk starts. Location
 * callbacks from the registered location module drive the flow: each fix refreshes the weather
 * header and tells whichever list or map fragment exists to update. The start button either opens
 * pet creation, when the account has no pets, or runs the resume-or-start logic for walks. Both
 * fragments are created lazily on first switch and kept. An account pet change event closes the
 * screen.
 */
package callara.client.android.petstar.ui.walk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.HomeController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.exception.NoSupportLocationException;
import callara.client.android.library.http.bean.WeatherInfoBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.StarsView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.StartActivitysUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 遛狗，附近
 */
public class WalkNearListActivity extends PetstarActivity {

    /**
     * Values for mCurrentType; TYPE_LIST is also the field's default of 0, so the title bar toggle
     * treats the screen as list mode before any switch runs.
     */
    private final static int TYPE_LIST = 0;
    private final static int TYPE_MAP = 1;
    /**
     * Milliseconds for each slide between list and map.
     */
    private final static int TRANSLATE_DURATION = 300;

    private View mNearListFragmentContent;
    private WalkNearListFragment mWalkNearListFragment;
    private WalkNearMapParentFragment mWalkNearMapFragment;
    /**
     * Which of list or map is showing; read by the title bar's right button to decide the next
     * mode.
     */
    private int mCurrentType;

    private TextView mHeadTemperatureView;
    private StarsView mHeadStarsView;

    private TextView mStartView;
    private TextView mAddPetTipView;
    private RecyclerView mPetsRecyclerView;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    private List<PetBean> mPetList;
    /**
     * Pets chosen for the next walk, matched by id; holds 1 to 3 entries once set and stays null
     * while the account has no pets.
     */
    private List<PetBean> mChoosePets;
    /**
     * Weather request in flight, kept so a newer location can cancel it before issuing its own.
     */
    private Controller mLastWeatherController;

    public static void launch(Activity activity) {
        // A null activity is ignored, so callers need no check of their own.
        if (activity != null) {
            activity.startActivity(new Intent(activity, WalkNearListActivity.class));
        }
    }

    /**
     * Used by the finish-last-walk dialog to rebuild this screen under the track screen.
     */
    public static Intent getLaunchIntent(Activity activity) {
        return new Intent(activity, WalkNearListActivity.class);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The location module is registered before any view exists; its callbacks arrive as the
        // onGetClientLocation and GPS overrides further down.
        registerModule(LocationModule.class);
        setContentView(R.layout.activity_walk_nearlist);
        initTitleBar();
        initView();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }
    
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The first display skips the slide animation; animation is only used when toggled from
        // the title bar.
        switchToNearListFragment(false);
        initPets();
        // Registered here and unregistered in onSafeRelease, pairing the subscription with this
        // screen's lifetime.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }
    
    private void initPets(){
        mPetList = getLoginAccount().getPets();
        // The first pet is preselected only when there is no selection yet, so running this again
        // keeps the pets the user already chose.
        if (!mPetList.isEmpty() && mChoosePets == null) {
            mChoosePets = new ArrayList<PetBean>();
            mChoosePets.add(mPetList.get(0));
        }
        
        // With no pets the strip is hidden and the start button opens pet creation in place of
        // starting a walk.
        if (mPetList.isEmpty()) {
            mAddPetTipView.setVisibility(View.VISIBLE);
            mPetsRecyclerView.setVisibility(View.GONE);
            mStartView.setText(PetStringUtil.getString(R.string.walk_pet_add_pet));
            mStartView.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    AddPetActivity.launchToWalkPet(getActivity());
                }
            });
        }else {
            mAddPetTipView.setVisibility(View.GONE);
            mPetsRecyclerView.setVisibility(View.VISIBLE);
            mPetsRecyclerAdapter.setData(mPetList);
            mStartView.setText(PetStringUtil.getString(R.string.walk_pet_start));
            mStartView.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    gotoWalkingPet();
                }
            });
        }
    }
    
    private void gotoWalkingPet() {
        WalkBean walkPetCacheBean = WalkPetManager.getInstance().getWalkingCacheBean(getLoginAccount());
        //非正常遛狗逻辑完成时跳转遛狗
        if (walkPetCacheBean == null || walkPetCacheBean.pets == null) {
            WalkingPetActivity.launch(getActivity(), mChoosePets);
        } else {//非正常遛狗逻辑
            // A stored walk goes one of three ways: valid for the last known location resumes it,
            // valid but not resumable offers to finish it, anything else is cleared and a fresh
            // walk starts.
            if (WalkPetManager.getInstance().isValidWalking(walkPetCacheBean,
                    ClientLocationStore.getInstance().getLastClientLatLng())) {// 继续遛
                WalkingPetActivity.launch(getActivity(), walkPetCacheBean);
            } else if (WalkPetManager.getInstance().isValidWalk(walkPetCacheBean)) {// 结束遛
                showFinishLastWalkPetDialog(walkPetCacheBean);
            } else {// 废弃遛
                WalkPetManager.getInstance().clearLastWalkPetBean(getLoginAccount());
                WalkingPetActivity.launch(getActivity(), mChoosePets);
            }
        }
    }
    
    private void showFinishLastWalkPetDialog(final WalkBean walkPetCacheBean) {
        getDialogModule().showTwoButtonDialog(null,
                PetStringUtil.getString(R.string.finish_last_walk_pet_dialog_title),
                PetStringUtil.getString(R.string.pet_text_11),
                PetStringUtil.getString(R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Starts two intents together, this screen then the finish screen for the
                        // stored walk, so backing out of finishing lands on this walk list.
                        StartActivitysUtil startActivitysUtil = new StartActivitysUtil();
                        startActivitysUtil.addIntent(getLaunchIntent(getActivity()));
                        startActivitysUtil.addIntent(WalkTrackActivity
                                .getLaunchToFinishIntent(getActivity(), walkPetCacheBean));
                        startActivitysUtil.start(getActivity());
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The second button drops the stored walk and reopens this screen.
                        WalkPetManager.getInstance().clearLastWalkPetBean(getLoginAccount());
                        WalkNearListActivity.launch(getActivity());
                    }
                });
    }
    
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }
    
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event){
        // Any change to the account's pets closes the screen, so the pet strip and selection are
        // never left stale.
        finish();
    }

    private void initView(){
        mHeadTemperatureView = (TextView) findViewById(R.id.temperature);
        mHeadStarsView = (StarsView) findViewById(R.id.stars_view);
        mNearListFragmentContent = findViewById(R.id.near_list);
        mStartView = (TextView) findViewById(R.id.start);
        mAddPetTipView = (TextView) findViewById(R.id.add_pet_tip);
        mPetsRecyclerView = (RecyclerView) findViewById(R.id.pets_recycler_view);
        // Horizontal strip of pet icons.
        mPetsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false));
        // No item animator, so the rebind from notifyDataSetChanged after each tap updates check
        // marks without change animations.
        mPetsRecyclerView.setItemAnimator(null);
        // mPetList is still null here; initPets later supplies the data through setData once the
        // account's pets are read.
        mPetsRecyclerAdapter = new PetsRecyclerAdapter(mPetList);
        mPetsRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }
    
    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is handed back to the base class's release helper when the screen is
        // destroyed.
        releaseCommonAdapter(mPetsRecyclerAdapter);
    }

    private void initTitleBar() {
        final TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.walk_pet));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }

        });
        // The right icon shows the mode the next tap will switch to: location for map while in
        // list mode, list while in map mode.
        mTitleBar.setRightView(R.drawable.selector_ic_location);
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View view) {
                if (mCurrentType == TYPE_LIST) {
                    mTitleBar.setRightView(R.drawable.selector_ic_list);
                    switchToNearMapFragment();
                    // Only the list-to-map switch logs this event; switchToNearMapFragment logs
                    // another of its own.
                    StatisticsController.getInstance().onStatisticsEvent(
                            UmengStatistics.newCommonStatistics(36125002));
                } else {
                    mTitleBar.setRightView(R.drawable.selector_ic_location);
                    switchToNearListFragment(true);
                }
            }
        });
    }

    private void switchToNearListFragment(boolean isAnimation) {
        mCurrentType = TYPE_LIST;
        // The fragment is made once; later switches only change the list container's visibility,
        // keeping its loaded state.
        if (mWalkNearListFragment == null) {
            mWalkNearListFragment = WalkNearListFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.near_list, mWalkNearListFragment)
                    .commitAllowingStateLoss();
        }
        if (isAnimation) {
            mNearListFragmentContent.setVisibility(View.VISIBLE);
            // Slides in from one own-width to the left, e.g. a 1080 px wide view starts at x
            // offset -1080 and reaches 0 over 300 ms.
            mNearListFragmentContent.startAnimation(
                    createTranslationAnimation(-1, 0, 0, 0));
        }
    }

    private void switchToNearMapFragment() {
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(34025008));
        mCurrentType = TYPE_MAP;
        // Same lazy creation as the list; the map sits in its own container, which this class
        // never hides.
        if (mWalkNearMapFragment == null) {
            mWalkNearMapFragment = WalkNearMapParentFragment.newInstance(getContext());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.near_map, mWalkNearMapFragment)
                    .commitAllowingStateLoss();
        }
        // Visibility is set before the slide-out starts, so when the animation ends without
        // fill-after the list stays hidden.
        mNearListFragmentContent.setVisibility(View.GONE);
        mNearListFragmentContent
                .startAnimation(createTranslationAnimation(0, -1, 0, 0));
    }

    /**
     * Values are fractions of the view's own size because of RELATIVE_TO_SELF; fill-after is off,
     * so the view snaps back to its laid-out position when done.
     */
    private Animation createTranslationAnimation(float fromXValue, float toXValue,
            float fromYValue, float toYValue) {
        final int type = Animation.RELATIVE_TO_SELF;
        final TranslateAnimation an = new TranslateAnimation(type, fromXValue,
                type, toXValue, type, fromYValue, type, toYValue);
        an.setDuration(TRANSLATE_DURATION);
        an.setFillAfter(false);
        return an;
    }

    /**
     * Both buttons log the same statistics event and tell them apart by the "type" parameter, 2
     * for the first and 1 for the second.
     */
    public void showGpsDialog() {
        getDialogModule().showTwoButtonDialog(null,
                PetStringUtil.getString(R.string.walk_pet_gps_dialog_title),
                PetStringUtil.getString(R.string.pet_text_195),
                PetStringUtil.getString(R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Map<String, Object> statisticsParamsMap = new ArrayMap<>();
                        statisticsParamsMap.put("type", 2);
                        StatisticsController.getInstance()
                                .onStatisticsEvent(UmengStatistics.newCommonStatistics(
                                        34025012,
                                        statisticsParamsMap));
                        Intent GPSIntent = IntentUtils.openGPS();
                        // If no activity resolves the GPS settings intent, the dialog is closed
                        // and a toast shown instead of starting an activity that cannot launch.
                        if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                            startActivity(GPSIntent);
                        } else {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(),
                                    PetStringUtil.getString(R.string.pet_text_1254),
                                    Toast.LENGTH_LONG);
                        }
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Map<String, Object> statisticsParamsMap = new ArrayMap<>();
                        statisticsParamsMap.put("type", 1);
                        StatisticsController.getInstance()
                                .onStatisticsEvent(UmengStatistics.newCommonStatistics(
                                        34025012,
                                        statisticsParamsMap));
                    }
                });
    }

    private void getWeatherInfo(ClientLatLng location) {
        // Cancelling the previous request first means only the newest location's answer reaches
        // the header.
        cancelController(mLastWeatherController);
        mLastWeatherController = HomeController.getInstance().getWeather(
                getLoginAccount(), true,
                location != null ? location.getLongLat() : 0,
                        location != null ? location.getLongLng() : 0,
                                new Listener<WeatherInfoBean>() {

                                    @Override
                                    public void onCacheComplete(Controller controller,
                                            WeatherInfoBean result) {
                                        // Cached and fresh results update the header the same way;
                                        // a result with no weather part still shows the header but
                                        // leaves its values unchanged.
                                        findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
                                        if (result != null && result.weather != null) {
                                            mHeadStarsView.setStars(result.weather.walkIndex);
                                            mHeadTemperatureView
                                            .setText(result.weather.temperature);
                                        }
                                    }

                                    @Override
                                    public void onNext(Controller controller,
                                            WeatherInfoBean result) {
                                        findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
                                        if (result != null && result.weather != null) {
                                            mHeadStarsView.setStars(result.weather.walkIndex);
                                            mHeadTemperatureView
                                            .setText(result.weather.temperature);
                                        }
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        // The header is hidden on error only while no temperature
                                        // has ever been shown, so an earlier cached or fresh value
                                        // stays on screen.
                                        if (TextUtils.isEmpty(mHeadTemperatureView.getText().toString()
                                                .trim())) {
                                            findViewById(R.id.top_layout).setVisibility(View.GONE);
                                        }
                                    }

                                });
        registController(mLastWeatherController);
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng,boolean isCache) {
        getWeatherInfo(clientLatLng);
        if (mWalkNearListFragment != null) {
            mWalkNearListFragment.initData();
        }
        if (mWalkNearMapFragment != null) {
            mWalkNearMapFragment.addUserLocationMarket(clientLatLng);
        }
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // Missing permission gets a dialog, unsupported location is silent, and every other
        // failure gets a short toast.
        if (e instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(
                    PetStringUtil.getString(R.string.not_access_location),
                    PetStringUtil.getString(R.string.pet_text_508), null);
        } else if (!(e instanceof NoSupportLocationException)) {
            ToastUtils.show(getContext(),
                    PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    public void onGPSChangeEnable() {
        // Once GPS is switched on, a new location request is made so the screen can update.
        getLocationModule().getClientLocation(false,false,false);
    }

    @Override
    public void onCheckGpsDisEnable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may be gone by the time the runnable runs, so the dialog is only
                // shown while it still exists.
                if (getActivity() != null) {
                    showGpsDialog();
                }
            }
        }, 500);
    }
    
    /**
     * Pet strip adapter; the check overlay and tap handling read and change the outer mChoosePets.
     */
    public class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean>{

        protected PetsRecyclerAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int itemViewType) {
            return new AdapterItem<PetBean>() {
                public FrescoImageView petIcon;
                public ImageView checkView;
                @Override
                public int getLayoutResId() {
                    return R.layout.walk_pet_start_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    petIcon = (FrescoImageView)root.findViewById(R.id.pet_icon);
                    checkView = (ImageView)root.findViewById(R.id.check_cover);
                }

                @Override
                public void onUpdateViews(PetBean model, int position) {
                    super.onUpdateViews(model, position);
                    petIcon.setImageURI(model.getBigIconUri());
                    boolean isCheck = false;
                    // Selection is matched by id, not object identity, so a pet counts as chosen
                    // even if the list holds a different PetBean instance with the same id.
                    for (PetBean chooseBean : mChoosePets) {
                        if (model.id == chooseBean.id) {
                            isCheck = true;
                            break;
                        }
                    }
                    checkView.setVisibility(isCheck?View.VISIBLE:View.GONE);
                }
                
                @Override
                public void onClickItem(PetBean model, int position) {
                    boolean isContain = false;
                    for (PetBean chooseBean : mChoosePets) {
                        if (model.id == chooseBean.id) {
                            isContain = true;
                            break;
                        }
                    }
                    // Selection stays within 1 to 3 pets: tapping the only chosen pet, or a fourth
                    // while three are chosen, shows a toast and changes nothing.
                    if (isContain) {
                        if (mChoosePets.size() == 1) {
                            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.choose_pet_less));
                            return;
                        }
                        mChoosePets.remove(model);
                    }else {
                        if (mChoosePets.size() == 3) {
                            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.choose_pet_max));
                            return;
                        }
                        mChoosePets.add(model);
                    }
                    // Rebinds every item so each check overlay matches the new selection.
                    notifyDataSetChanged();
                }

                @Override
                public void onLongClickItem(PetBean t, int position) {
                    
                }
            };
        }
    }
}
