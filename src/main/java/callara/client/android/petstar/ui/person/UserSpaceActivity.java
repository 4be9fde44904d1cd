/*
 * Shows one user's profile space in a single RecyclerView: a header row with counts and cover, an
 * optional pets row, then a paged list of that user's posts, with a bottom bar to follow, message
 * or gift users other than the signed-in account. On start the user info is requested through
 * UserController, cached copy first and then the network result. When that request completes, the
 * first page of posts is loaded by a PageDataLoader whose results go to mUserPostsListener, which
 * fills the adapter and feeds the date and label decorations. mUserInfoBean is the shared state:
 * the header, title, cover, attention button and event handlers read it, and bus events for
 * attention, account, cover and deletions change it or reload the posts. The download listener and
 * the event bus are registered in onSafePostCreate and unregistered in onSafeRelease.
 */
package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.Poster;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.AdoptDeleteEvent;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.ExpertHelpDeleteEvent;
import callara.client.android.library.events.MateDeleteEvent;
import callara.client.android.library.events.MomentsPostDeleteEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.WalkpetDeleteEvent;
import callara.client.android.library.events.gift.GiftSendEvent;
import callara.client.android.library.events.person.CoverUpdateEvent;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.http.bean.GetMyPostsBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.gift.GiftReceiveActivity;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.media.picker.MediaPickerActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.person.decoration.PullZoomDecoration;
import callara.client.android.petstar.ui.person.decoration.RecordDateDecoration;
import callara.client.android.petstar.ui.person.decoration.RecordLabelDecoration;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.person.model.UserPetModel;
import callara.client.android.petstar.ui.person.model.UserPostModel;
import callara.client.android.petstar.ui.person.model.UserSpaceHeaderModel;
import callara.client.android.petstar.ui.person.other.OtherAttentionListActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.person.other.UserInfoSettingActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.users.LikeUserListActivity;
import callara.client.android.petstar.ui.users.UsersListActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.walk.WalkNearListActivity;
import callara.client.android.petstar.ui.walk.WalkTrackActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the click callbacks of the header row, pets row, post rows and attention popup, so
 * every navigation from the rows is routed through this activity.
 */
public class UserSpaceActivity extends PetstarActivity implements UserSpaceHeaderModel.OnHeaderClickListener, UserPetModel.OnPetModelClickListener, UserPostModel.OnPostClickListener, AttentionPopupWindow.onAttentionClickListener {
    public static final int TAB_SHARES = 0;
    public static final int TAB_PETS = 1;
    public static final int TAB_INFO = 2;

    public static final int LOAD_STATUS_NONE = -1; // 未开始
    public static final int LOAD_STATUS_LOADING = 0; // 加载中
    public static final int LOAD_STATUS_NODATA= 1; // 没有数据
    public static final int LOAD_STATUS_FAIL= 2; // 加载失败

    public static final int REQUEST_SET_USER_INFO = 0x199;

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private RecordLabelDecoration mLabelDecoration;
    private RecordDateDecoration mDateDecoration;
    private PullZoomDecoration mZoomDecoration;
    private YCEpoxyAdapter mAdapter;
    private UserSpaceHeaderModel mUserSpaceHeaderModel;
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;
    private UserPetModel mUserPetModel;
    private UserInfoBean mUserInfoBean;
    private AttentionPopupWindow mAttentionPopupWindow;
    private LinearLayout mBottomLayout;

    /**
     * True when the viewed uid equals the logged-in account's uid. It hides the bottom bar,
     * switches the empty-state text, enables the cover menu, always shows the pets row and makes
     * the title bar's right button open the account editor.
     */
    private boolean isMe;
    /**
     * Read from the "uid" intent extra. Its string form is the activity key that launch compares
     * to find an already open space for the same user.
     */
    private long mUserId;
    private PageDataLoader<GetMyPostsBean> mPostersPageDataLoader;
    /**
     * Posts request in flight. Each page request cancels the previous one first, so a late first
     * page cannot be mixed with a newer request's rows.
     */
    private Controller mLastController;
    /**
     * User info request in flight, cancelled before every reload and in onSafeRelease.
     */
    private Controller mLastDetailController;
    /**
     * Last cover shown: either a cover URL or the "user_cover_default" marker, with null meaning
     * nothing has been shown yet. setCover and setDefaultCover skip work when the value already
     * matches, which avoids decoding the same file again on every refresh.
     */
    private String mLastCoverUri;

    /**
     * Same as the three-argument launch with no user bean.
     */
    public static void launch(Activity activity, long uid) {
        launch(activity, uid, null);
    }

    /**
     * Does nothing for a null activity. Ids from 1 to 20000 open SpecialSpaceActivity instead, and
     * the userBean is forwarded only there. Otherwise, if an open instance already has the key for
     * this uid (uid 42 gives the key "42"), it is passed to closeToTarget and no second copy is
     * started.
     */
    public static void launch(Activity activity, long uid, UserBean userBean) {
        if (activity == null) {
            return;
        }

        if (uid >= 1 && uid <= 20000) {
            SpecialSpaceActivity.launch(activity, uid, userBean);
            return;
        }

        List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(UserSpaceActivity.class);
        if (activities != null) {
            for (Activity activityItem : activities) {
                UserSpaceActivity detailActivity = (UserSpaceActivity)activityItem;
                String id = String.valueOf(uid);
                if (id.equals(detailActivity.getActivityKey())) {
                    ActivitiesHelper.getInstance().closeToTarget(activityItem);
                    return;
                }
            }
        }

        // Only the uid travels in the intent; the user info is always fetched again by the new
        // activity.
        Intent intent = new Intent(activity, UserSpaceActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // Info kept by onSaveInstanceState lets onSafeCheckData build the header at once instead
        // of waiting for the network.
        if (savedInstanceState != null) {
            mUserInfoBean = (UserInfoBean) savedInstanceState.getSerializable("data");
        }

        // A missing extra gives -1, which fails the check below and finishes the activity before
        // any view is set up.
        mUserId = getIntent().getLongExtra("uid", -1);
        isMe = mUserId == getLoginAccount().getUid();
        if (mUserId <= 0) {
            finish();
            return;
        }

        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_other_space);
        // initLoadingModel must run before the adapter is built, because both models go into the
        // YCEpoxyAdapter constructor. initView must run before the loader, which is given
        // mRecyclerView.
        initLoadingModel();
        initView();

        mAdapter = new YCEpoxyAdapter(mLoadingModel, mLoadMoreModel);
        mRecyclerView.setAdapter(mAdapter);

        // Prefetch is 2 by default and 5 on Wi-Fi; it is passed to the loader together with a page
        // size of 20.
        int prefetch = 2;
        if (NetworkUtils.isWifiConnected(getContext())) {
            prefetch = 5;
        }
        mPostersPageDataLoader = new PageDataLoader<GetMyPostsBean>(mRecyclerView, false, 20, prefetch) {

            @Override
            protected void onLoadFirstPageData(Listener<GetMyPostsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getMyPosts(getLoginAccount(), needCache, mUserId, pageNextNo, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMyPostsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getMyPosts(getLoginAccount(), false, mUserId, pageNextNo, pageSize, listener));
            }
        };

        // All page results go through mUserPostsListener, which decides between rows, the empty
        // state and the failure state.
        mPostersPageDataLoader.setDelegateLoadListener(mUserPostsListener);
    }

    /**
     * The failure row retries the first page with cache allowed; the empty row opens the media
     * picker to share something.
     */
    private void initLoadingModel() {
        mLoadingModel = new LoadingModel() {
            @Override
            public void onClickLoadFailItem() {
                mPostersPageDataLoader.loadFirstPageData(true);
            }

            @Override
            public void onClickLoadEmptyItem() {
                MediaPickerActivity.launchToShare(getActivity());
            }
        };
        mLoadMoreModel = new LoadMoreModel();
    }

    /**
     * This value is what the static launch compares against to reuse an open instance.
     */
    @Override
    public String getActivityKey() {
        return String.valueOf(mUserId);
    }

    /**
     * Called once from onSafeCreate; it binds the recycler view and wires the three buttons of the
     * bottom bar.
     */
    private void initView() {
        initTitleBar();

        mAttentionPopupWindow = new AttentionPopupWindow(getActivity());
        mAttentionPopupWindow.setOnAttentionClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        View attentionLayout = mBottomLayout.findViewById(R.id.attention_layout);
        View sendMsgTextViewLayout = mBottomLayout.findViewById(R.id.send_msg_layout);
        View sendGiftTextViewLayout = mBottomLayout.findViewById(R.id.send_gift_layout);
        sendMsgTextViewLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The click goes on only when InterceptUtils.interceptVistor() returns false.
                if (!InterceptUtils.interceptVistor()) {

                    // The message screen takes the UserBean, so until the user info has loaded a
                    // toast is shown instead.
                    if (mUserInfoBean == null) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                        return;
                    }
                    UserMessageActivity.launch(getActivity(), mUserInfoBean.user);
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(13171));
                }
            }
        });

        sendGiftTextViewLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!InterceptUtils.interceptVistor()) {
                    // The gift screen needs only the id, so this button works before the user info
                    // arrives.
                    GiftSendActivity.launch((PetstarActivity) getActivity(), mUserId);
                }

            }
        });
        attentionLayout.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Clicks before the user info loads are ignored. A special user is unfollowed at
                // once, a followed user or friend gets the popup with more options, and anyone
                // else is followed. The statistics value is 3 for the first case and 1 for the
                // last.
                if (mUserInfoBean != null) {
                    if(mUserInfoBean.user.isSpecial()) {
                        registController(UserController.getInstance().delFriend(getLoginAccount(), mUserInfoBean.user, null));
                        UmengStatistics.addStatisticEvent(37019002, 3L);
                    } else if (mUserInfoBean.user.isAttentionOrFriend()) {
                        mAttentionPopupWindow.show(mBottomLayout, true);
                    } else {
                        // This listener handles only errors, as a toast. The bottom bar label
                        // changes only when refreshSpaceLayout runs, which the attention event
                        // handlers below do.
                        registController(UserController.getInstance().addFriend(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getActivity(), exception.getDetail());
                            }

                        }));
                        UmengStatistics.addStatisticEvent(37019002, 1L);
                    }
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Paired with the removal and unregistration in onSafeRelease. Without them, this activity
        // would keep receiving downloads and bus events after release.
        DownloadController.getInstance().addListener(mDownloadListener);

        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // User info restored from saved state builds the header rows straight away, then loads the
        // posts (loadUserInfo, which would start them, is skipped).
        if (mUserInfoBean != null && mUserSpaceHeaderModel == null) {
            initHeadModels(mUserInfoBean);
            initTitleBar();
            refreshSpaceLayout();
            mPostersPageDataLoader.loadFirstPageData(true);
        }

        // With no info yet, loadUserInfo starts the request, and its completion loads the posts.
        // With info present but no post rows, the first posts page is loaded directly.
        if (mUserInfoBean == null || mAdapter.isEmpty()) {
            if (mUserInfoBean == null) {
                loadUserInfo();
            }
            if (mUserInfoBean != null && !mAdapter.hasItemModel()) {
                mPostersPageDataLoader.loadFirstPageData(true);
            }
        }
    }

    public void gotoShares() {
        // Opens the picker module's share flow and expects a result back.
        getPickerModule().launchPickerToShareForResult();
    }

    @Override
    protected void onSafeRelease() {
        // Releases the posts loader, removes the download listener, leaves the event bus and
        // cancels the user info request, so no callback touches the views afterwards.
        super.onSafeRelease();
        if (mPostersPageDataLoader != null) {
            mPostersPageDataLoader.release();
        }
        DownloadController.getInstance().removeListener(mDownloadListener);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mLastDetailController != null) {
            mLastDetailController.cancelController();
        }
    }

    /**
     * Runs again after every user info change to refresh the title. Each call finds the view again
     * and replaces its listeners. The title is set only once info exists.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });

        if (mUserInfoBean != null) {
            mTitleBar.setTitleView(mUserInfoBean.user.getDisplayName());
        }

        mTitleBar.setRightViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The right button opens the account editor for the own space and the info
                // settings for others. Before info loads it only shows a wait toast; the
                // statistics event is sent in every case.
                if (isMe) {
                    AccountInfoActivity.launch(getActivity());
                } else if (mUserInfoBean != null) {
                    UserInfoSettingActivity.launch(getActivity(), mUserId, mUserInfoBean);
                } else {
                    ToastUtils.show(getContext(), R.string.dialog_waitting);
                }
                UmengStatistics.addStatisticEvent(37014005);
            }
        });

        mTitleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;// 消除传递给RecycleView
            }
        });
    }

    /**
     * Returns true only if all compared fields match: like, charm, fans and follow counts, display
     * name, level, icon, city, auth text, vip and sign text. City and auth text treat null and
     * non-null as different. Any exception, such as a null user or icon, returns false so the
     * caller redraws.
     */
    private boolean userInfoNeverChange(UserInfoBean oldInfo, UserInfoBean newInfo) {
        try {
            if (oldInfo.likeNum != newInfo.likeNum
            || oldInfo.charmValue != newInfo.charmValue
            || oldInfo.fansNum != newInfo.fansNum
            || oldInfo.attNum != newInfo.attNum
            || !oldInfo.user.getDisplayName().equals(newInfo.user.getDisplayName())
            || oldInfo.user.level != newInfo.user.level
            || !oldInfo.user.icon.equals(newInfo.user.icon)
            || (oldInfo.user.cityName == null && newInfo.user.cityName != null)
            || (oldInfo.user.cityName != null && !oldInfo.user.cityName.equals(newInfo.user.cityName))
            || (oldInfo.user.authExplain == null && newInfo.user.authExplain != null)
            || (oldInfo.user.authExplain != null && !oldInfo.user.authExplain.equals(newInfo.user.authExplain))
            || oldInfo.user.vip != newInfo.user.vip) {
                return false;
            }
            // Both sign texts null counts as equal. Old null with new set is a change, and old set
            // with new null fails equals, so it is also a change.
            if (oldInfo.user.signText != null || newInfo.user.signText != null) {
                if (oldInfo.user.signText == null) {
                    return false;
                }
                if (!oldInfo.user.signText.equals(newInfo.user.signText)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The first call creates the header row and adds the pull-zoom decoration both as a decoration
     * and as a touch listener. It links that decoration to the title bar and shadow view, then
     * sets the bottom bar's visibility. Later calls only swap in the new info and redraw when
     * userInfoNeverChange reports a difference.
     */
    private void initHeadModels(UserInfoBean userInfoBean) {
        if (mUserSpaceHeaderModel == null) {
            mUserSpaceHeaderModel = new UserSpaceHeaderModel(userInfoBean, isMe);
            mAdapter.addHeaderModel(mUserSpaceHeaderModel);
            mUserSpaceHeaderModel.setOnHeaderClickListener(this);

            mZoomDecoration = new PullZoomDecoration(mRecyclerView);
            mRecyclerView.addItemDecoration(mZoomDecoration);
            mRecyclerView.addOnItemTouchListener(mZoomDecoration);
            mZoomDecoration.setTitleBarForUpdate(mTitleBar);
            mZoomDecoration.setShaderViewForUpdate(findViewById(R.id.shadow));

            mUserSpaceHeaderModel.setOnHeadPagerChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Only while swiping off the first header page, the front-page alpha follows
                    // the offset: an offset of 0.5 gives (int)(154 * 0.5) = 77, and a full swipe
                    // approaches 154.
                    if (position == 0) {
                        mZoomDecoration.updateFrontPageAlpha((int)(154.0F * positionOffset));
                    }
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            mBottomLayout.setVisibility(isMe ? View.GONE :View.VISIBLE);
        } else {
            // New info is compared with what the header currently shows, not with mUserInfoBean,
            // which the caller may already have replaced.
            if (!userInfoNeverChange(userInfoBean, mUserSpaceHeaderModel.getDetailInfo())) {
                mUserSpaceHeaderModel.setDetailInfo(userInfoBean);
                mAdapter.notifyModel(mUserSpaceHeaderModel);
                // The zoom decoration draws from the header's state, so the decorations must be
                // redrawn along with the row.
                mRecyclerView.invalidateItemDecorations();
            }
        }

        // The pets row is kept for the own space even with no pets, and for others only with at
        // least one pet. If another user's pets disappear, the row is removed and its field
        // cleared, so a later call creates it again.
        if (isMe || (userInfoBean.pets != null && userInfoBean.pets.size() > 0)) {
            if (mUserPetModel == null) {
                mUserPetModel = new UserPetModel(userInfoBean.pets, isMe);
                mAdapter.addHeaderModel(mUserPetModel);
                mUserPetModel.setPetClickListener(this);
            } else {
                mUserPetModel.setPetList(userInfoBean.pets);
                mAdapter.notifyModel(mUserPetModel);
            }
        } else if (mUserPetModel != null) {
            mAdapter.removeModel(mUserPetModel);
            mUserPetModel = null;
        }
    }

    /**
     * Cancels any earlier info request before starting a new one. A cache miss shows the loading
     * row, while a cached copy fills the header at once. The network result refreshes it the same
     * way, and completion loads the first posts page with cache allowed.
     */
    private void loadUserInfo() {
        cancelController(mLastDetailController);
        registController(mLastDetailController = UserController.getInstance().getUserInfo(
                getLoginAccount(), mUserId, new Listener<UserInfoBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        startLoading();
                    }

                    @Override
                    public void onCacheComplete(Controller controller, UserInfoBean result) {
                        // mUserInfoBean must be set before initTitleBar and refreshSpaceLayout
                        // run, because both read the field rather than the result.
                        mUserInfoBean = result;
                        initHeadModels(result);
                        initTitleBar();
                        refreshSpaceLayout();
                    }

                    @Override
                    public void onNext(Controller controller, UserInfoBean result) {
                        initHeadModels(result);
                        mUserInfoBean = result;
                        initTitleBar();
                        refreshSpaceLayout();
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        super.onComplete(controller);
                        mPostersPageDataLoader.loadFirstPageData(true);
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        // On error, posts still load if some info is already shown, for example
                        // from the cache. Otherwise the failure row appears and the posts are not
                        // requested.
                        if (mUserInfoBean != null) {
                            mPostersPageDataLoader.loadFirstPageData(true);
                        } else {
                            loadFail(PetStringUtil.getString(R.string.load_fail));
                        }
                    }

                }));
    }

    /**
     * Reacts only to finished downloads whose URL equals the current cover URL. Those files are
     * decoded as the cover; downloads for any other URL are ignored.
     */
    private DownloadController.DownloadListener mDownloadListener = new DownloadController.BaseDownloadListener() {

        @Override
        public void completed(BaseDownloadTask task) {
            if (mUserInfoBean != null && task.getUrl().equals(mUserInfoBean.cover)) {
                setCover(mUserInfoBean.cover, task.getPath());
            }
        }

    };

    private void setDefaultCover() {
        // Skipped when the default is already shown. If the zoom decoration does not exist yet,
        // nothing is recorded, so a later call can still apply the default.
        if (mLastCoverUri == null || !mLastCoverUri.equals(String.valueOf("user_cover_default"))) {
            if (mZoomDecoration != null) {
                mZoomDecoration.setDefaultCover();
                mLastCoverUri = String.valueOf("user_cover_default");
            }
        }
    }

    private void setCover(String coverUri, String imageFilePath) {
        // Decodes the file only when the URI differs from the last cover shown. The URI is
        // recorded only once the zoom decoration exists.
        if (mLastCoverUri == null || !mLastCoverUri.equals(coverUri)) {
            if (mZoomDecoration != null) {
                mLastCoverUri = coverUri;
                Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
                mZoomDecoration.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * No cover URL means the default cover. A missing file starts a download, and the default is
     * shown only if no cover was ever shown, so an older cover stays while a new one downloads. A
     * present file with no running task is shown only if the downloader reports it finished.
     */
    private void refreshUserCover() {
        if (mUserInfoBean != null && !TextUtils.isEmpty(mUserInfoBean.cover)) {
            File coverFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), mUserInfoBean.cover);
            if (!FileUtils.checkFile(coverFile)) {
                if (mLastCoverUri == null) {
                    setDefaultCover();
                }
                DownloadController.getInstance().download(mUserInfoBean.cover, coverFile);
            } else {
                // A running task means the file may still be partial; mDownloadListener will show
                // it when the download completes.
                BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(mUserInfoBean.cover);
                if (task == null) {
                    int downloadId = FileDownloadUtils.generateId(mUserInfoBean.cover, coverFile.getAbsolutePath());
                    long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                    long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                    // A total of 0 means the downloader has no finished record, and so far below
                    // total means an interrupted file. Both start the download again; only so far
                    // equal to a positive total, for example 2048 of 2048, is decoded.
                    if (totalBytes > 0 && soFarBytes == totalBytes) {
                        setCover(mUserInfoBean.cover, coverFile.getPath());
                    } else {
                        DownloadController.getInstance().download(mUserInfoBean.cover, coverFile);
                    }
                }
            }
        } else {
            setDefaultCover();
        }
    }

    /**
     * Refreshes the cover first, then the attention button for other users. The checks run in this
     * order: friend, special, followed, none. A friend who is also special therefore shows the
     * friend label, and the special state is the only one without an icon.
     */
    private void refreshSpaceLayout() {
        refreshUserCover();
        if (mUserInfoBean != null) {

            TextView attentionText = (TextView) mBottomLayout.findViewById(R.id.attention_view);

            if (!isMe) {

                UserBean userBean = mUserInfoBean.user;
                if (userBean.isFriend()) {
                    attentionText.setText(R.string.pet_text_301);
                    ViewUtils.setLeftDrawable(attentionText, getResources().getDrawable(R.drawable.ico_connected));
                } else if (userBean.isSpecial()) {
                    ViewUtils.setLeftDrawable(attentionText, null);
                    attentionText.setText(R.string.special_care);
                } else if (userBean.isAttention()) {
                    ViewUtils.setLeftDrawable(attentionText, getResources().getDrawable(R.drawable.ico_followed));
                    attentionText.setText(R.string.pet_text_346);
                } else {
                    ViewUtils.setLeftDrawable(attentionText, getResources().getDrawable(R.drawable.ico_follow));
                    attentionText.setText(R.string.pet_text_300);
                }
            }
        }
    }

    /**
     * Pushes the current pets list into the pets row. It relies on the row that initHeadModels
     * always creates for the own space.
     */
    private void refreshAccountPets() {
        if (mUserInfoBean != null && mUserInfoBean.pets != null) {
            mUserPetModel.setPetList(mUserInfoBean.pets);
            mAdapter.notifyModel(mUserPetModel);
        }
    }

    /**
     * Builds one UserPostModel per PosterBean, in server order, each clicking back to this
     * activity. A null result or an empty list gives an empty list, not null.
     */
    private List<UserPostModel> getItemModels(GetMyPostsBean result) {
        List<UserPostModel> models = new ArrayList<UserPostModel>();

        if (result != null && result.postList != null && result.postList.size() > 0) {
            for (PosterBean posterBean : result.postList) {
                UserPostModel model = new UserPostModel(posterBean.getPoster());
                model.setOnPostClickListener(this);
                models.add(model);
            }
        }

        return models;
    }

    /**
     * Adds the section label decoration the first time it is asked for; later calls with true do
     * nothing.
     */
    private void initLabelDecoration(boolean isShow) {
        if (isShow) {
            if (mLabelDecoration == null) {
                mLabelDecoration = new RecordLabelDecoration(mRecyclerView, PetStringUtil.getString(R.string.dynamics));
                mRecyclerView.addItemDecoration(mLabelDecoration);
            }
        } else {
            if (mLabelDecoration != null) {
                mRecyclerView.removeItemDecoration(mLabelDecoration);
            }
        }
    }

    /**
     * Created on first use. getOffset reads the header-row count live, 1 with only the header or 2
     * with the pets row, so it follows the pets row being added or removed. Hiding removes the
     * decoration and clears the field, so showing it again builds a fresh one.
     */
    private void initDateDecoration(boolean isShow) {
        if (isShow) {
            if (mDateDecoration == null) {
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
                mDateDecoration = null;
            }
        }
    }

    /**
     * Gives the date decoration the posters in the same order as the rows from getItemModels, so
     * the two lists line up index by index.
     */
    private List<Poster> getPosters(List<PosterBean> posterBeanList) {
        List<Poster> posterList = new ArrayList<>();
        for (PosterBean posterBean : posterBeanList) {
            posterList.add(posterBean.getPoster());
        }
        return posterList;
    }

    private Listener<GetMyPostsBean> mUserPostsListener = new Listener<GetMyPostsBean>() {
        @Override
        public void onStart(Controller controller) {
            // Each request starts by showing the has-more footer; onNext replaces it with the end
            // or empty state.
            hasMore();
        }

        @Override
        public void onCacheFail(Controller controller) {
        }

        @Override
        public void onCacheComplete(Controller controller, GetMyPostsBean result) {
            // A cached page replaces the rows only when it has posts, so an empty cache leaves the
            // current rows in place until the network answers.
            if (result != null && result.postList != null && result.postList.size() > 0) {
                mAdapter.clearAllItemModel();
                mAdapter.addItemModels(getItemModels(result));

                initLabelDecoration(true);
                initDateDecoration(true);
                mDateDecoration.setPosters(getPosters(result.postList));
            }
        }

        @Override
        public void onNext(Controller controller, GetMyPostsBean result) {
            if (result != null) {
                if (result.postList != null) {
                    initLabelDecoration(true);
                    initDateDecoration(true);
                    // A first page clears the rows and restarts the date list; later pages append
                    // to both in the same order.
                    if (mPostersPageDataLoader.isLoadFirstData()) {
                        mAdapter.clearAllItemModel();
                        mDateDecoration.setPosters(getPosters(result.postList));
                    } else {
                        mDateDecoration.addPosters(getPosters(result.postList));
                    }
                    mAdapter.addItemModels(getItemModels(result));
                }
                // Paging ends on a null or empty list, or once the rows reach the server's count.
                // With a count of 45 and pages of 20, the third page brings the rows to 45 and
                // turns load-more off.
                if (result.postList == null || result.postList.isEmpty() || mAdapter.getItemModelsCount() >= result.count) {
                    mPostersPageDataLoader.setLoadMoreEnabled(false);
                    if (mAdapter.hasItemModel()) {
                        notHasMore();
                    } else {
                        noData();
                        // The pets row sits below the header, so when present it is the last
                        // header row. The empty row is sized to the screen height below that row,
                        // minus the bottom bar.
                        YCEpoxyModelWithHolder headModel = mUserPetModel != null ? mUserPetModel : mUserSpaceHeaderModel;
                        if (headModel != null && headModel.getHolder() != null) {
                            mLoadingModel.reSize(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()) - headModel.getHolder().getItemView().getBottom() - mBottomLayout.getHeight());
                        }
                        mAdapter.notifyModel(mLoadingModel);
                        mLoadingModel.show();
                        initDateDecoration(false);
                    }
                } else {
                    hasMore();
                    mPostersPageDataLoader.setLoadMoreEnabled(true);

                    // If the first page filled less than a page while the count says more exist,
                    // for example 12 rows with a page size of 20, the next page is requested at
                    // once.
                    if (mPostersPageDataLoader.isLoadFirstData() && mAdapter.getItemModelsCount() < mPostersPageDataLoader.getPageSize()) {
                        mPostersPageDataLoader.loadNextPageData();
                    }
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            // With no rows at all, the error is only a toast. Otherwise the failure row is sized
            // to the screen below the last header row and shown.
            if (!mAdapter.hasModels()) {
                ToastUtils.show(getContext(), exception.getDetail());
            } else {
                loadFail(getString(R.string.load_failed_try_again));
                YCEpoxyModelWithHolder headModel = mUserPetModel != null ? mUserPetModel : mUserSpaceHeaderModel;
                if (headModel != null && headModel.getHolder() != null) {
                    mLoadingModel.reSize(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()) - headModel.getHolder().getItemView().getBottom());
                }
                mAdapter.notifyModel(mLoadingModel);
                mLoadingModel.show();
            }
        }

    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CoverUpdateEvent event) {
        if (mUserInfoBean != null && isMe) {
            mUserInfoBean.cover = event.cover;
            refreshSpaceLayout();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GiftSendEvent event) {
        if (mUserInfoBean != null) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (mUserInfoBean != null) {

            if (ActivitiesHelper.getInstance().getTopActivity() == getActivity()) {
                mAttentionPopupWindow.show(mBottomLayout, false);
            }
            if (mUserInfoBean.user.uid == event.user.uid) {
                mUserInfoBean.user.setAttention(true);
                mUserInfoBean.fansNum = mUserInfoBean.fansNum + 1;
                refreshSpaceLayout();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostDeleteEvent event) {
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WalkpetDeleteEvent event) {
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExpertHelpDeleteEvent event) {
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptDeleteEvent event) {
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MateDeleteEvent event) {
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDeleteEvent event) {
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mUserInfoBean != null) {
            if (mUserInfoBean.user.uid == event.user.uid) {
                mUserInfoBean.user.setAttention(false);
                mUserInfoBean.fansNum = Math.max(0, mUserInfoBean.fansNum - 1);
                refreshSpaceLayout();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoChangeEvent event) {
        if (mUserInfoBean != null && mUserInfoBean.user != null && mUserInfoBean.user.uid == getLoginAccount().getUid()) {
            mUserInfoBean = getLoginAccount().makeUserInfoBean();
            initHeadModels(mUserInfoBean);
            initTitleBar();
            refreshSpaceLayout();
            refreshAccountPets();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        if (mUserInfoBean != null && mUserInfoBean.user != null && mUserInfoBean.user.uid == getLoginAccount().getUid()) {
            mUserInfoBean = getLoginAccount().makeUserInfoBean();
            refreshAccountPets();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (mUserInfoBean != null) {
            if (mUserInfoBean.user.uid == event.user.uid) {
                if (!mUserInfoBean.user.isAttention()) {
                    mUserInfoBean.fansNum = mUserInfoBean.fansNum + 1;
                }
                mUserInfoBean.user.setSpecial(true);
                mUserInfoBean.user.setAttention(true);
                mUserInfoBean.isBlack = 0;
                refreshSpaceLayout();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (mUserInfoBean != null && mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.user.setSpecial(false);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (data != null) {
            UserInfoBean tempUserInfoBean = (UserInfoBean) data.getSerializableExtra("user");
            if (tempUserInfoBean != null && mUserInfoBean != null) {
                mUserInfoBean.isBlack = tempUserInfoBean.isBlack;
                mUserInfoBean.user.nickName = tempUserInfoBean.user.nickName;
                mUserInfoBean.user.note = tempUserInfoBean.user.note;
                // The info changed in place, and the header may hold this same object, so it is
                // handed over and redrawn without comparing.
                if (mUserSpaceHeaderModel != null) {
                    mUserSpaceHeaderModel.setDetailInfo(mUserInfoBean);
                    mAdapter.notifyModel(mUserSpaceHeaderModel);
                }
                initTitleBar();
                refreshSpaceLayout();
            }
        }

    }

    /**
     * Opens a sheet with a cancel button and one other button. That button opens the background
     * chooser for a result, passing the current cover URL. onClickCover opens this sheet only for
     * the own space.
     */
    public void showUserInfoBackgroundActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_340))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onDismiss(
                            ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        ChoiceUserInfoBackgroundActivity.launchForResult(UserSpaceActivity.this, mUserInfoBean.cover);
                        StatisticsController.getInstance().onStatisticsEvent(
                                UmengStatistics.newCommonStatistics(13014));
                    }

                }).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The saved info is what onSafeCreate restores, so a recreated screen can draw its header
        // before the network answers.
        if (mUserInfoBean != null) {
            outState.putSerializable("data", mUserInfoBean);
        }
        outState.putLong("userId", mUserId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClickPet(PetBean petBean) {
        PetSpaceActivity.launch(getActivity(), petBean.id, mUserId, mUserInfoBean.user);
    }

    @Override
    public void onClickAddPet() {
        AddPetActivity.launch(getActivity());
    }

    @Override
    public void onPostClick(Poster poster) {
        long objectId = poster.getId();
        switch (poster.getType()) {
            case 1:
                ExpertHelpDetailActivity.launch(getActivity(), objectId);
                break;
            case 3:
                MateDetailActivity.launch(getActivity(), objectId);
                break;
            case 2:
                AdoptDetailActivity.launch(getActivity(), objectId);
                break;
            case 4:
            case 8:
                MomentsPostDetailActivity.launch(getActivity(), poster.getId(), false);
                break;
            case 5:
                ShareDetailActivity.launch(getActivity(), objectId);
                break;
            case 6:
                WalkTrackActivity.launchToDetail(getActivity(), objectId, null);
                break;
            case 7:
                MomentsDetailActivity.launch(getActivity(), objectId);
                break;
        }
    }

    @Override
    public void onPostLongClick(Poster poster) {
    }

    @Override
    public void onPostTypeClick(Poster poster) {
        switch (poster.getType()) {
            case 4:
                MomentsDetailActivity.launch(getActivity(), poster.getSourceId());
                break;
            case 5:
                MainActivity.launchToShow(getActivity());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                break;
            case 6:
                WalkNearListActivity.launch(getActivity());
                break;
            case 1:
                ExpertHelpActivity.launch(getActivity());
                break;
            case 2:
                AdoptPetActivity.launch(getActivity());
                break;
            case 3:
                MatePetActivity.launch(getActivity());
                break;
            case 8:
                TopicDetailActivity.launch(getActivity(), poster.getSourceId());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickCover() {
        if (isMe) {
            showUserInfoBackgroundActionMenu();
        }
    }

    @Override
    public void onClickLike() {
        LikeUserListActivity.launch(getActivity(), mUserId);
    }

    @Override
    public void onClickCharm() {
        GiftReceiveActivity.launch(getActivity(), mUserId);
        UmengStatistics.addStatisticEvent(37019001);
    }

    @Override
    public void onClickAttention() {
        OtherAttentionListActivity.launch(getActivity(), mUserId);
    }

    @Override
    public void onClickFans() {
        UsersListActivity.launch(getActivity(), mUserId, 1);
    }

    /**
     * These helpers only set the adapter's loading, empty, failure and footer states. noData adds
     * the send-posts button text only on the own space.
     */
    public void startLoading() {
        mAdapter.setupLoading();
    }

    public void noData() {
        if (isMe) {
            mAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_posts_tip_me), PetStringUtil.getString(R.string.send_posts));
        } else {
            mAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_posts_tip_other));
        }
    }

    public void loadFail(String failTip) {
        mAdapter.setupLoadFailure(failTip);
    }

    public void hasMore() {
        mAdapter.setupLoadHasMore();
    }

    public void notHasMore() {
        mAdapter.setupLoadEnd();
    }

    @Override
    public void onSpecialAttentionClick() {
        registController(UserController.getInstance().specialAdd(getLoginAccount(), mUserInfoBean.user, null));
    }

    @Override
    public void onCancelAttentionClick() {
        registController(UserController.getInstance().delFriend(getLoginAccount(), mUserInfoBean.user, null));
    }
}
