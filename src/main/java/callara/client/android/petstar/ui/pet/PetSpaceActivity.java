/*
 * Shows one pet's space: a header built from the pet's detail, then a paged list of the pet's
 * record posts, with an add-record item and panel when the pet belongs to the logged-in account.
 * onSafeCreate reads the extras and builds the adapter and page loader, and onSafeCheckData asks
 * for the detail and, for the owner, the record event list. The detail listener fills the header
 * and, once the detail request ends, starts the first page of records, whose listener fills the
 * list and the date decoration. Bus events registered in onSafePostCreate and dropped in
 * onSafeRelease keep the header and list in step with changes made on other screens.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.bean.PetEventListBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.bean.Poster;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.events.PetNoticeDeleteEvent;
import callara.client.android.library.events.pet.PetRecordAddEvent;
import callara.client.android.library.events.pet.PetRecordDelEvent;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.decoration.RecordDateDecoration;
import callara.client.android.petstar.ui.person.decoration.RecordLabelDecoration;
import callara.client.android.petstar.ui.person.model.UserPostModel;
import callara.client.android.petstar.ui.pet.me.EditPetInfoActivity;
import callara.client.android.petstar.ui.pet.model.PetRecordAddModel;
import callara.client.android.petstar.ui.pet.model.PetSpaceHeaderModel;
import callara.client.android.petstar.ui.pet.notice.PetNoticeListActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetInfoActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.shares.TextPublishActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.walk.WalkTrackActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PetSpaceActivity extends PetstarActivity implements PetRecordAddPanel.OnAddRecordListener,
        PetSpaceHeaderModel.OnPetHeaderListener, UserPostModel.OnPostClickListener {

    /**
     * Before starting a new screen, looks for an open PetSpaceActivity whose key equals the pet id
     * as a string; if one is found it is brought back with closeToTarget and nothing new is
     * started. A null activity does nothing.
     */
    public static void launch(Activity activity, long petId, long userId, UserBean user) {
        if (activity != null) {
            List<Activity> petStarsActivity = ActivitiesHelper.getInstance().getTargetActivity(PetSpaceActivity.class);
            if (petStarsActivity != null) {
                for (Activity targetActivity : petStarsActivity) {
                    PetSpaceActivity petStarsActivity1 = (PetSpaceActivity) targetActivity;
                    if (String.valueOf(petId).equals(petStarsActivity1.getActivityKey())) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        return;
                    }
                }
            }
            // The three extras are read back in onSafeCreate; a pet id or user id of zero or less
            // makes the new screen finish at once.
            activity.startActivity(new Intent(activity, PetSpaceActivity.class).putExtra("petId", petId).putExtra("userId", userId)
                            .putExtra("user", user));
        }
    }

    public static final int TAB_RECORD = 0;
    public static final int TAB_SHARES = 1;
    public static final int TAB_INFO = 2;

    /**
     * Matched in onSafeActivityResult to take a chosen food back and send it to the server.
     */
    private final static int REQUEST_CODE_CHOICE_FOOD = 0x6002;
    private final static int REQUEST_CODE_PUBLISH_TEXT = 0x6003;

    private PetRecordAddPanel mAddRecordPanel;
    private TitleBar mTitleBar;
    private UserBean mUserBean;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    private View mInfoView;

    private PetRecordAddModel mRecordAddModel;

    /**
     * Picker for record events; its event list is filled by loadPetRecordEventList, and
     * onAddRecord type 4 shows it.
     */
    private EventWindow mEventDialog;

    /**
     * Loaded pet detail. Each path that sets it also calls initHeadModels, so while it is non-null
     * the header model exists. Most actions (pet card, share, add record, notices) do nothing or
     * show a toast until it is set.
     */
    private GetPetDetailBean mGetPetDetailBean;

    /**
     * Kept only to tell onSafeCheckData that the owner's event list has arrived, so it is not
     * requested again.
     */
    private PetEventListBean mPetEventListBean;

    private RecyclerView mRecyclerView;

    /**
     * Starts from the extra and is replaced with the detail's pet id in refreshPetInfoUI;
     * getActivityKey and every bus event filter compare against it.
     */
    private long mPetId; //宠物id
    private long mUserId; //用户id
    /**
     * Decided once in onSafeCreate from the login account; it controls the add-record model, its
     * placeholder poster, the event list request, the info view target and the delete dialog.
     */
    private boolean isMe;

    /**
     * 加载状态
     */
    public static final int LOAD_STATUS_NONE = -1;
    public static final int LOAD_STATUS_LOADING = 0;
    public static final int LOAD_STATUS_NODATA = 1;
    public static final int LOAD_STATUS_FAIL = 2;

    /**
     * Sent as the page size of every record request, by both loader callbacks.
     */
    private static final int mPageSize = 32;

    private RecordLabelDecoration mLabelDecoration;
    private RecordDateDecoration mDateDecoration;

    private YCEpoxyAdapter mAdapter;
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;

    private PetSpaceHeaderModel mHeaderModel;

    private PageDataLoader<GetUserRecordListBean> mPostersPageDataLoader;

    /**
     * Each of these holds the latest request of its kind, so it is cancelled before a new one
     * starts and only the newest result reaches its listener.
     */
    private Controller mLastController;
    private Controller mLastGetPetDetailController;
    private Controller mLastGetEventController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Restores the detail saved under "data" in onSaveInstanceState, so a recreated screen can
        // draw its header without a new detail request.
        if (savedInstanceState != null) {
            mGetPetDetailBean = (GetPetDetailBean) savedInstanceState.getSerializable("data");
        }
        mUserBean = (UserBean) getIntent().getSerializableExtra("user");
        mUserId = getIntent().getLongExtra("userId", -1);
        mPetId = getIntent().getLongExtra("petId", -1);

        if (mPetId <= 0 || mUserId <= 0) {
            finish();
            return;
        }

        // Computed after the id check, so it is only set for a screen that stays open.
        isMe = getLoginAccount().isMyPet(mPetId);

        setContentView(R.layout.activity_other_petinfo);

        // The loading and load-more models must exist before the adapter is built from them on the
        // next lines, and initView must find the recycler view before the adapter is set on it.
        initLoadingModel();
        initView();

        mAdapter = new YCEpoxyAdapter(mLoadingModel, mLoadMoreModel);
        mRecyclerView.setAdapter(mAdapter);

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager1);
        mAddRecordPanel.setOnAddRecordListener(this);

        // The loader works on the recycler view; its last argument is 5 on Wi-Fi and 2 otherwise.
        // Both callbacks cancel the previous record request before asking for the page number the
        // loader gives, so a first-page reload drops a next-page request still in flight.
        mPostersPageDataLoader = new PageDataLoader<GetUserRecordListBean>(mRecyclerView, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserRecordListBean> listener, boolean isNeedCache, long pageNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = PetController.getInstance().getUserRecordList(getLoginAccount(), true,
                        mPetId, mPageSize, pageNo, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserRecordListBean> listener, long pageNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = PetController.getInstance().getUserRecordList(getLoginAccount(), true,
                        mPetId, mPageSize, pageNo, listener);
                registController(mLastController);
            }
        };

        // Results of every record request go to mGetPetRecordListener, which rebuilds or extends
        // the list.
        mPostersPageDataLoader.setDelegateLoadListener(mGetPetRecordListener);
        // A detail restored after recreation skips the detail request, whose onComplete would
        // start the records: the header and the records are loaded here.
        if (mGetPetDetailBean != null) {
            initHeadModels(mGetPetDetailBean);
            loadFirstPageData(true);
        }
    }

    private void initLoadingModel() {
        // Tapping the failure item asks the loader again for the first page, cache allowed; the
        // loader is set later in onSafeCreate, before any item can be tapped.
        mLoadingModel = new LoadingModel() {
            @Override
            public void onClickLoadFailItem() {
                mPostersPageDataLoader.loadFirstPageData(true);
            }

            @Override
            public void onClickLoadEmptyItem() {
                // nothing
            }
        };

        mLoadMoreModel = new LoadMoreModel();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease; the handlers below check mAdapter or
        // mGetPetDetailBean before touching the list.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

    }

    @Override
    public String getActivityKey() {
        // Lets launch find an open screen for the same pet; it follows mPetId, so it changes if
        // the detail brings another pet id.
        return String.valueOf(mPetId);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Only the owner needs the event list, because only the owner can open the event picker.
        if (isMe && mPetEventListBean == null) {
            loadPetRecordEventList();
        }

        // Without a detail nothing else is loaded here: the records start from the detail
        // listener's onComplete or onError.
        if (mGetPetDetailBean == null) {
            loadPetDetailData();
        }

        // With a detail and items already shown, the first page of records is asked for again,
        // cache allowed, refreshing the list.
        if ((mGetPetDetailBean != null && mAdapter.hasItemModel())) {
            loadFirstPageData(true);
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mAddRecordPanel = (PetRecordAddPanel) findViewById(R.id.record_add_panel);
        initTitleBar();

        mInfoView = findViewById(R.id.info_view);
        // The owner goes to the edit screen by pet id; anyone else needs the loaded detail to open
        // the read-only info screen, else a toast appears.
        mInfoView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (isMe) {
                    EditPetInfoActivity.launch(getActivity(), mPetId);
                } else {
                    if (mGetPetDetailBean != null) {
                        OtherPetInfoActivity.launch(getActivity(), mGetPetDetailBean);
                    } else {
                        ToastUtils.show(getContext(), R.string.pet_text_1207);
                    }
                }
            }
        });

        mEventDialog = new EventWindow(getActivity());
        // Choosing an event and date sends an add-event request for this pet; this listener only
        // overrides onError, which shows the error text.
        mEventDialog.setOnRecordEventChoiceListener(new EventWindow.OnRecordEventChoiceListener() {
            @Override
            public void onRecordEventChoice(PetEventBean event, long date) {
                registController(PetController.getInstance().petRecordAddEvent(getLoginAccount(), mPetId, event, date, new Listener<PetRecordBean>() {
                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        ToastUtils.show(getApplicationContext(), exception.getDetail());
                    }
                }));
            }
        });

    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The loader may be null when onSafeCreate finished early for bad ids.
        if (mPostersPageDataLoader != null) {
            mPostersPageDataLoader.release();
        }
        cancelController(mLastGetPetDetailController);
        cancelController(mLastGetEventController);

        // Pairs with the registration in onSafePostCreate.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setRightView(R.drawable.selector_ic_pet_card);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The pet card keeps the right view; sharing takes the second right view.
        mTitleBar.setRightView2(R.drawable.ico_share_white);
        mTitleBar.setRightView2IsVisible();

        // The title is only set when a user bean came with the intent.
        if (mUserBean != null) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_detail));
        }
        // The pet card needs the loaded detail; taps before it arrives are ignored.
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mGetPetDetailBean != null) {
                    PetCardActivity.launch(getActivity(), mGetPetDetailBean, mUserBean);
                }
            }
        });
        mTitleBar.setRightView2OnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                share();
            }
        });
    }

    private void initHeadModels(GetPetDetailBean result) {
        // The header is created and added once, with this activity as its listener; later details
        // only update its data and notify the adapter, so it is never added twice.
        if (mHeaderModel == null) {
            mHeaderModel = new PetSpaceHeaderModel(result, isMe);
            mAdapter.addHeaderModel(mHeaderModel);
            mHeaderModel.setOnPetHeaderListener(this);
        } else {
            mHeaderModel.setData(result);
            mAdapter.notifyModel(mHeaderModel);
        }
    }

    public void loadPetDetailData() {
        // Cancelling first keeps a single detail request in flight; the reload from a notice
        // change replaces any earlier one.
        cancelController(mLastGetPetDetailController);
        mLastGetPetDetailController = PetController.getInstance().getPetDetail(getLoginAccount(), true, mPetId, mGetPetDetailListener);
        registController(mLastGetPetDetailController);
    }

    private void loadPetRecordEventList() {
        cancelController(mLastGetEventController);
        mLastGetEventController = PetController.getInstance().petRecordEventList(getLoginAccount(), mPetId, new Listener<PetEventListBean>() {
            // Cached and network results do the same thing: keep the list and hand its events to
            // the event picker.
            @Override
            public void onCacheComplete(Controller controller, PetEventListBean result) {
                mPetEventListBean = result;
                mEventDialog.setPetEvents(result.events);
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
            }

            @Override
            public void onError(Controller controller, ClientException exp) {
                super.onError(controller, exp);
            }

            @Override
            public void onNext(Controller controller, PetEventListBean result) {
                mPetEventListBean = result;
                mEventDialog.setPetEvents(result.events);
            }
        });
        registController(mLastGetEventController);
    }

    private Listener<GetPetDetailBean> mGetPetDetailListener = new Listener<GetPetDetailBean>() {

        // Cached and network details are handled alike: store, make or update the header, then
        // refreshPetInfoUI, which updates mPetId as well.
        @Override
        public void onCacheComplete(Controller controller, GetPetDetailBean result) {
            mGetPetDetailBean = result;
            initHeadModels(mGetPetDetailBean);
            refreshPetInfoUI(result);
        }

        @Override
        public void onNext(Controller controller, GetPetDetailBean result) {
            mGetPetDetailBean = result;
            initHeadModels(mGetPetDetailBean);
            refreshPetInfoUI(result);
        }

        // No cached detail means nothing to show yet, so the list shows its loading state until
        // the network answers.
        @Override
        public void onCacheFail(Controller controller) {
            startLoading();
        }

        // The records only start once the detail request has finished, so the header is in place
        // above them.
        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);

            loadFirstPageData(true);
        }

        // If a cached detail was shown, the records still load; otherwise the list shows the
        // load-failure item, whose tap reloads the first page of records.
        @Override
        public void onError(Controller controller, ClientException exp) {
            super.onError(controller, exp);

            if (mGetPetDetailBean != null) {
                loadFirstPageData(true);
            } else {
                loadFail(PetStringUtil.getString(R.string.load_fail));
            }

            // Error code 6205 also closes the screen, whatever was loaded.
            if (exp.getCode() == 6205) {
                finish();
            }
        }
    };

    private void loadFirstPageData(boolean isNeedCache) {
        mPostersPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private Listener<GetUserRecordListBean> mGetPetRecordListener = new Listener<GetUserRecordListBean>() {

        // Each record request first sets the footer to its has-more state; onNext settles it once
        // the page arrives.
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            hasMore();
        }

        @Override
        public void onCacheComplete(Controller controller, GetUserRecordListBean result) {
            // A cached first page replaces everything: items cleared, the add-record model put
            // back first for the owner, then the posts. An empty cache leaves the list as it is.
            if (result != null && result.records != null && result.records.size() > 0) {
                mAdapter.clearAllItemModel();
                initAddPetModel();
                mAdapter.addItemModels(getItemModels(result));

                // Both decorations are added on first use only; the poster list gets the owner's
                // placeholder so it lines up with the add-record item.
                initLabelDecoration(true);
                initDateDecoration(true);
                mDateDecoration.setPosters(getPosters(result, true));
            }
        }

        @Override
        public void onNext(Controller controller, GetUserRecordListBean result) {
            if (result != null && result.records != null && result.records.size() > 0) {

                initDateDecoration(true);

                initLabelDecoration(true);

                // On a first page the old items are dropped and the add-record model re-added;
                // later pages are appended after the items already shown.
                if (mPostersPageDataLoader.isLoadFirstData()) {
                    mAdapter.clearAllItemModel();
                    initAddPetModel();
                }
                mAdapter.addItemModels(getItemModels(result));

                // Only a first page gets the placeholder poster in front, matching the single
                // add-record model at the top of the items.
                mDateDecoration.setPosters(getPosters(result, mPostersPageDataLoader.isLoadFirstData()));
            }

            // Paging stops on a null or empty page, or once the records held reach result.count.
            // The add-record model is not a record, so it is left out of the item count.
            int recordCount = mAdapter.getItemModelsCount() - (isMe && mRecordAddModel != null ? 1 : 0);
            if (result == null || result.records == null || result.records.isEmpty() || recordCount >= result.count) {
                notHasMore();
                // Turning load-more off stops the loader from asking for further pages until a
                // later page turns it back on.
                mPostersPageDataLoader.setLoadMoreEnabled(false);
            } else {
                hasMore();
                mPostersPageDataLoader.setLoadMoreEnabled(true);
            }

        }

        @Override
        public void onError(Controller controller, ClientException exp) {
            // A record error keeps the items already shown and only shows the error text.
            super.onError(controller, exp);

            ToastUtils.show(getApplicationContext(), exp.getDetail());
        }

    };

    private void initAddPetModel() {
        // Only the owner gets this item. It is made once and added again after each
        // clearAllItemModel, so it is always the first item model when present.
        if (isMe) {
            if (mRecordAddModel == null) {
                mRecordAddModel = new PetRecordAddModel();
                mRecordAddModel.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        // Opens the add-record panel, whose choice comes back through onAddRecord;
                        // a panel already open is left alone.
                        if (!mAddRecordPanel.isShowing()) {
                            mAddRecordPanel.show();
                        }
                    }
                });
            }
            mAdapter.addItemModel(mRecordAddModel);
        }
    }

    private List<UserPostModel> getItemModels(GetUserRecordListBean result) {
        // Wraps each record in a post model with this activity as its click listener; a null or
        // empty result gives an empty list.
        List<UserPostModel> models = new ArrayList<>();

        if (result != null && result.records != null && result.records.size() > 0) {
            for (PetRecordBean posterBean : result.records) {
                UserPostModel model = new UserPostModel(posterBean);
                model.setOnPostClickListener(this);
                models.add(model);
            }
        }
        return models;
    }

    private void initLabelDecoration(boolean isShow) {
        if (isShow) {
            // The field keeps the label decoration from being added twice to the recycler view.
            if (mLabelDecoration == null) {
                mLabelDecoration = new RecordLabelDecoration(mRecyclerView, PetStringUtil.getString(R.string.pet_text_271));
                mRecyclerView.addItemDecoration(mLabelDecoration);
            }
        } else {
            if (mLabelDecoration != null) {
                mRecyclerView.removeItemDecoration(mLabelDecoration);
            }
        }
    }

    private void initDateDecoration(boolean isShow) {
        if (isShow) {
            if (mDateDecoration == null) {
                // The offset is the number of header models, so date positions are counted from
                // the first item after the header.
                mDateDecoration = new RecordDateDecoration() {
                    @Override
                    public int getOffset() {
                        return mAdapter.getHeaderModelsCount();
                    }
                };
                mRecyclerView.addItemDecoration(mDateDecoration);
            }
        } else {
            if (mDateDecoration != null) {
                mRecyclerView.removeItemDecoration(mDateDecoration);
            }
        }
    }

    /**
     * For the owner's first page the records are copied and a placeholder with the current time
     * goes to index 0, so the posters follow the item models: placeholder where the add-record
     * item sits. Example: records A, B give posters placeholder, A, B beside items add-record, A,
     * B. Other pages return the records list itself.
     */
    private List<PetRecordBean> getPosters(GetUserRecordListBean result, boolean isFirstLoadData) {
        List<PetRecordBean> list;
        if (isFirstLoadData && isMe) {
            list = new ArrayList<>(result.records);
            PetRecordBean addRecordBean = new PetRecordBean();
            addRecordBean.createTime = System.currentTimeMillis();
            list.add(0, addRecordBean);
        } else {
            list = result.records;
        }

        return list;
    }

    /**
     * Same placeholder insertion as getPosters, for any list and only for the owner; others get
     * the list back unchanged.
     */
    private List<PetRecordBean> insertAddBean(List<PetRecordBean> list1) {
        List<PetRecordBean> list;
        if (isMe) {
            list = new ArrayList<>(list1);
            PetRecordBean addRecordBean = new PetRecordBean();
            addRecordBean.createTime = System.currentTimeMillis();
            list.add(0, addRecordBean);
        } else {
            list = list1;
        }

        return list;
    }

    private void refreshPetInfoUI(GetPetDetailBean result) {
        // Needs the header model, which exists whenever a detail has been stored; a null detail is
        // ignored.
        if (result != null) {
            mGetPetDetailBean = result;
            // Adopting the detail's pet id changes the activity key and the filter used by the bus
            // events.
            mPetId = mGetPetDetailBean.pet.id;
            mHeaderModel.setData(result);
            mAdapter.notifyModel(mHeaderModel);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetRecordAddEvent event) {
        // A new record for this pet reloads the first page without cache, so the list comes
        // straight from the server.
        if (mGetPetDetailBean != null && mAdapter != null && event.petId == mPetId && event.petRecordBean != null) {
            loadFirstPageData(false);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        // With no detail yet there is no header to update.
        if (mGetPetDetailBean == null) {
            return;
        }
        List<PetBean> pets = getLoginAccount().getPets();
        Iterator<PetBean> iterator = pets.iterator();
        while (iterator.hasNext()) {
            PetBean next = iterator.next();
            // Every account pet with the loaded pet's id replaces the pet inside the held detail
            // and redraws the header.
            if (next.id == mGetPetDetailBean.pet.id) {
                mGetPetDetailBean.pet = next;
                refreshPetInfoUI(mGetPetDetailBean);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetRecordDelEvent event) {
        // Removes each item model whose id equals the deleted record's id, then drops that record
        // from the date decoration too.
        if (mAdapter != null && event.petId == mPetId) {
            Iterator<? extends EpoxyModel> itemModels = mAdapter.getItemModels().iterator();
            EpoxyModel epoxyModel;
            while (itemModels.hasNext()) {
                epoxyModel = itemModels.next();
                if (epoxyModel.id() == event.petRecordBean.getId()) {
                    mAdapter.removeModel(epoxyModel);
                }
            }
            if (mDateDecoration != null) {
                mDateDecoration.removePoster(event.petRecordBean);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent event) {

        // Counts only likes on shares of this user's pet: each event adds one to the held like
        // count. Example: 12 likes and one event gives 13 in the header.
        if (mAdapter != null && event.share.user.uid == mUserId && event.share.pet.id == mPetId) {
            if (mGetPetDetailBean != null) {
                mGetPetDetailBean.likeNum = mGetPetDetailBean.likeNum + 1;
                refreshPetInfoUI(mGetPetDetailBean);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharePublishEvent event) {
        // A new share from this user for this pet reloads the first page without cache.
        if (event.share.user.uid == mUserId && event.share.pet.id == mPetId) {
            loadFirstPageData(false);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDeleteEvent event) {
        // Removes each item model whose id equals the deleted share's id.
        if (mAdapter != null && event.share.user.uid == mUserId && event.share.pet.id == mPetId) {
            Iterator<? extends EpoxyModel> epoxyModelIterator = mAdapter.getItemModels().iterator();
            EpoxyModel model;
            while (epoxyModelIterator.hasNext()) {
                model = epoxyModelIterator.next();
                if (model.id() == event.share.getId()) {
                    mAdapter.removeModel(model);
                }
            }
        }
    }

    public void showDeleteDialog(final int type, final long petRecordId) {
        // The dialog has a single entry, so any selection deletes. The request uses the held
        // detail's pet and the poster type; this listener only overrides onError, which shows the
        // error text.
        new DraviDorDialogBuilder(getActivity()).items(new String[]{PetStringUtil.getString(R.string.pet_text_48)}).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                registController(PetController.getInstance().petEventRecordDel(getLoginAccount(), mGetPetDetailBean.pet, type, petRecordId, new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        super.onError(controller, exception);
                        ToastUtils.show(getApplicationContext(), exception.getDetail());
                    }
                }));
            }
        }).show();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHOICE_FOOD:
                // A canceled pick or missing data changes nothing. The update sends the pet id,
                // the food in the held detail and the chosen food, with no listener.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    PetFoodBean petFoodBean = (PetFoodBean) data.getSerializableExtra("result");
                    registController(PetController.getInstance().updatePetFood(getLoginAccount(), mGetPetDetailBean.pet.id, mGetPetDetailBean.food, petFoodBean, null));
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the key onSafeCreate reads back; with no detail nothing is saved and the
        // screen reloads it after recreation.
        if (mGetPetDetailBean != null) {
            outState.putSerializable("data", mGetPetDetailBean);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAddRecord(int type) {
        // Nothing happens until the detail is loaded. Types 1 to 4 open text, photo, video or the
        // event picker, and each logs statistic 37014006 with the type as its value; any other
        // type does nothing.
        if (mGetPetDetailBean != null) {
            switch (type) {
                case 1:
                    TextPublishActivity.launch(this, mPetId);
                    UmengStatistics.addStatisticEvent(37014006, 1L);
                    break;
                case 2:
                    getPickerModule().launchRecorderToShareOnlyPhoto();
                    UmengStatistics.addStatisticEvent(37014006, 2L);
                    break;
                case 3:
                    getPickerModule().launchRecorderToShareOnlyVideo();
                    UmengStatistics.addStatisticEvent(37014006, 3L);
                    break;
                case 4:
                    // The event picker is anchored to the window's decor view and gets the pet's
                    // birthday.
                    mEventDialog.show(getWindow().getDecorView(), mGetPetDetailBean.pet.birthday);
                    UmengStatistics.addStatisticEvent(37014006, 4L);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the add-record panel; only a second press leaves the screen.
        if (mAddRecordPanel != null && mAddRecordPanel.isShowing()) {
            mAddRecordPanel.hide();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeChangeEvent event) {
        // Only notice changes for this screen's pet count.
        if (mAdapter != null && event.petId == mPetId) {
            setPetNoticeChange(event);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeDeleteEvent event) {
        if (mAdapter != null && event.petId == mPetId) {
            deletePetNotice();
        }
    }

    public void deletePetNotice() {
        if (mGetPetDetailBean != null) {
            // Clears the held detail's notice list in place; nothing happens when either the
            // detail or its list is null.
            List<PetNoticeBean> noticeBeanList = mGetPetDetailBean.notices;
            if (noticeBeanList != null) {
                noticeBeanList.clear();
            }
        }
    }

    public void setPetNoticeChange(PetNoticeChangeEvent event) {

        // A notice change for the loaded pet fetches the whole detail again, which refreshes the
        // header through the detail listener.
        if (mGetPetDetailBean != null && mGetPetDetailBean.pet.id == event.petId) {
            loadPetDetailData();
        }
    }

    @Override
    public void OnPetNoticeClick() {
        // The notice list screen needs the detail, so a tap before it loads only shows a toast.
        if (mGetPetDetailBean == null) {
            ToastUtils.show(getContext(), R.string.pet_text_1207);
        } else {
            PetNoticeListActivity.launch(getActivity(), mGetPetDetailBean);
            UmengStatistics.addStatisticEvent(37019003);
        }
    }

    @Override
    public void onPostClick(Poster poster) {
        long id = poster.getId();
        // Types 12 and 13 open the share detail and type 16 the walk track detail, both by the
        // poster's id; any other type is ignored.
        switch (poster.getType()) {
            case 12:
            case 13:
                ShareDetailActivity.launch(getActivity(), id);
                break;
            case 16:
                WalkTrackActivity.launchToDetail(getActivity(), id, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostLongClick(Poster poster) {
        // Only the owner can delete, and only posters of type 14 or 11; the type is passed on to
        // the delete request.
        if (isMe) {
            if (poster.getType() == 14 || poster.getType() == 11) {
                showDeleteDialog(poster.getType(), poster.getId());
            }
        }
    }

    @Override
    public void onPostTypeClick(Poster poster) {
        // Types 12 and 13 go to the main screen and close every other open activity except
        // MainActivity.
        switch (poster.getType()) {
            case 12:
            case 13:
                MainActivity.launchToShow(getActivity());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                break;
            default:
                break;
        }
    }


    private void share() {

        // Needs the detail with a pet. The share URLs use mUserId, which is always set once the
        // screen is shown.
        if (mGetPetDetailBean != null && mGetPetDetailBean.pet != null) {

            // Statistic 13052 is logged each time the panel is about to show.
            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(13052));

            String title = mGetPetDetailBean.pet.name + PetStringUtil.getString(R.string.pet_text_666);
            String imageUrl = mGetPetDetailBean.pet.getIcon();
            String content = PetStringUtil.getString(R.string.third_share_pet_space_content);
            // The builder is made once and reused; its parameters are set again on every share
            // from the current detail.
            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }
            // Each target gets the same pet card web URL built from the user id, the account code
            // and the pet id, differing only in the source constant for that target.
            mThirdShareBuilder.setWeiboParams(content, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id,
                    WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
            mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id,
                    WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(" ", content, imageUrl, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id,
                    WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id,
                    WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(content, " ", imageUrl, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id,
                    WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
            mThirdShareBuilder.setFacebookParams(content, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id,
                    WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);

            // The panel is built from the builder on the first share and shown again on later
            // ones.
            if (mThirdSharePannel == null) {
                mThirdSharePannel = mThirdShareBuilder.build();
            }
            mThirdSharePannel.show();
        }
    }


    public void startLoading() {
        mAdapter.setupLoading();
    }

    /**
     * Sets the empty text on the loading model itself, not through the adapter.
     */
    public void noData() {
        mLoadingModel.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_1400));
    }

    public void loadFail(String text) {
        mAdapter.setupLoadFailure(text);
    }

    /**
     * Sets the footer to its has-more state; the record listener calls this on start and when more
     * pages remain.
     */
    public void hasMore() {
        mAdapter.setupLoadHasMore();
    }

    /**
     * Sets the footer to its end state once paging stops.
     */
    public void notHasMore() {
        mAdapter.setupLoadEnd();
    }

}
