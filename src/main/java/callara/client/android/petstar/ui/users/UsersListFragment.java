/*
 * Shows a pull-to-refresh, paged list of users in one of five modes picked by a static factory:
 * users who liked a share, a user's fans, attention users, friends, or common attention users. The
 * factory stores the mode and ids in the fragment arguments; onSafeCreate reads them back, and
 * initView builds the one PageDataLoader that mode needs. Each loader's request hooks go through
 * UserController or ShareController, and a per-mode Listener turns the responses into rows on the
 * inner Epoxy adapter. Event-bus handlers are registered after creation and unregistered on
 * release. They patch, prepend or remove rows as attention, special, note or block events arrive,
 * and keep mCount in step for the end-of-list label.
 */
package callara.client.android.petstar.ui.users;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.FansUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetShareLikesBean;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.GetUserFansesBean;
import callara.client.android.library.http.bean.GetUserFriendsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetListActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.users.adaptermodel.SystemUserModel;
import callara.client.android.petstar.ui.users.adaptermodel.UserModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UsersListFragment extends PetstarFragment {
    /**
     * Mode codes stored under the "type" argument. Every dispatch in this class compares mType
     * against them. Attention and common-attention modes share the mAttentionUsersPageDataLoader
     * field and its listener, because both requests return GetUserAttentionsBean.
     */
    private final static int TYPE_LIKE_SHARE_USERS = 0;
    private final static int TYPE_FANS = 1;
    private final static int TYPE_ATTENTIONS = 2;
    private final static int TYPE_FRIENDS = 3;
    private final static int TYPE_COMMON_ATTENTIONS = 4;

    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    /**
     * Built in initView after the loader, so it stays null until the view exists. That is why the
     * listeners and event handlers test it for null before touching rows.
     */
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    /**
     * One of the TYPE_ codes, read in onSafeCreate. It stays fixed for the fragment's life, so
     * only one loader is ever built per instance.
     */
    private int mType;
    /**
     * Read from "uid": the list's user, or for the like-share list the share's author.
     */
    private long mUid;

    /**
     * initView builds at most one of these four, according to mType, and the others stay null.
     * That is why isLoadingData and onSafeRelease null-check each loader.
     */
    private PageDataLoader<GetShareLikesBean> mLikeUsersPageDataLoader;
    private PageDataLoader<GetUserAttentionsBean> mAttentionUsersPageDataLoader;
    private PageDataLoader<GetUserFansesBean> mFansUsersPageDataLoader;
    private PageDataLoader<GetUserFriendsBean>  mFriendUsersPageDataLoader;

    /**
     * The request that is currently running. Every load hook cancels it before starting a new one,
     * so a first-page request and a next-page request never run at once. onSafeRelease cancels
     * whatever is left.
     */
    private Controller mLastController;

    /**
     * Total size reported by the server's count field, set on every cache or network result. The
     * event handlers then raise or lower it by one as rows are prepended or removed, and
     * setupLoadEnd prints it for three of the modes.
     */
    private int mCount;

    /**
     * Stores "shareId", which the loader reads back from the arguments on each request, and the
     * share's author as "uid", which picks the empty text.
     */
    public static UsersListFragment newLikeShareUsersInstance(long shareId, long uid) {

        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_LIKE_SHARE_USERS);
        bundle.putLong("shareId", shareId);
        bundle.putLong("uid", uid);

        UsersListFragment fragment = new UsersListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Like the other factories, this puts only the mode and "uid" in the arguments. They are read
     * back in onSafeCreate, so these factories are the only supported way to build the fragment.
     */
    public static UsersListFragment newFansUsersInstance(long uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_FANS);
        bundle.putLong("uid", uid);

        UsersListFragment fragment = new UsersListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public static UsersListFragment newAttentionUsersInstance(long uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_ATTENTIONS);
        bundle.putLong("uid", uid);

        UsersListFragment fragment = new UsersListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public static UsersListFragment newFriendUsersInstance(long uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_FRIENDS);
        bundle.putLong("uid", uid);

        UsersListFragment fragment = new UsersListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }
    
    /**
     * Builds the common-attention list, which shares the attention loader field and listener but
     * issues getUserCommonAttentions instead.
     */
    public static UsersListFragment newCommonAttentionUsersInstance(long uid) {
        
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_COMMON_ATTENTIONS);
        bundle.putLong("uid", uid);

        UsersListFragment fragment = new UsersListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // getArguments() is dereferenced without a check, so an instance built without a factory
        // would fail here.
        mType = getArguments().getInt("type");
        mUid = getArguments().getLong("uid");
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout params are not resolved
        // against a parent. The fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_user_list, null);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        // Pulling down always reloads the first page with isNeedCache false, so a manual refresh
        // never shows cached rows first.
        mPullToRefreshView = (PullToRefreshView)view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadFirstPageData(false);
            }
        });
        mRecyclerView = (RecyclerView)view.findViewById(R.id.users_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The divider is skipped under the load-more footer. The anonymous class reads
        // mUsersRecyclerAdapter at draw time, after initView has assigned it at the end.
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), ContextCompat.getColor(BaseApplication.app, R.color.e7e7e7)) {

            @Override
            public boolean isNeedDivider(int position) {
                if (position == mUsersRecyclerAdapter.getLoadMoreModelPosition()) {
                    return false;
                }
                return super.isNeedDivider(position);
            }
        });

        // With no item animator, the frequent notifyModel calls from listeners and events redraw
        // rows in place, without change animations.
        mRecyclerView.setItemAnimator(null);

        // The loaders take mRecyclerView in their constructors, so the recycler view must be
        // looked up first. An mType outside the five codes builds no loader, and any later
        // loadFirstPageData call then does nothing.
        if (mType == TYPE_ATTENTIONS) {
            initAttentionUsersPageDataLoader(mPullToRefreshView);
        } else if (mType == TYPE_FANS) {
            initFansUsersPageDataLoader(mPullToRefreshView);
        } else if (mType == TYPE_FRIENDS) {
             initFriendUsersPageDataLoader(mPullToRefreshView);
        } else if (mType == TYPE_LIKE_SHARE_USERS) {
            initLikeUsersPageDataLoader(mPullToRefreshView);
        } else if (mType == TYPE_COMMON_ATTENTIONS) {
            initCommonAttentionUsersPageDataLoader(mPullToRefreshView);
        }

        mUsersRecyclerAdapter = new UsersRecyclerAdapter();

        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Registration happens only after creation, so events are delivered once the view and
        // adapter exist. The matching unregister is in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);

        // Every time the fragment becomes visible, a data check runs. Through onSafeCheckData this
        // can reload the first page.
        if (isVisibleToUser) {
            checkData();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Reloads the first page, allowing cache, only while visible and while the active loader
        // is idle. Repeated visibility changes therefore do not stack requests.
        if (isVisibleToUser()) {
            if (!isLoadingData()) {
                loadFirstPageData(true);
            }
        }
    }

    /**
     * Asks whichever loader matches mType whether it is busy. A missing loader or an unmatched
     * type counts as idle, so the caller proceeds.
     */
    private boolean isLoadingData() {
        if ((mType == TYPE_ATTENTIONS || mType == TYPE_COMMON_ATTENTIONS) && mAttentionUsersPageDataLoader != null) {
            return mAttentionUsersPageDataLoader.isLoadingData();
        } else if (mType == TYPE_FANS && mFansUsersPageDataLoader != null) {
            return mFansUsersPageDataLoader.isLoadingData();
        } else if (mType == TYPE_FRIENDS && mFriendUsersPageDataLoader != null) {
            return mFriendUsersPageDataLoader.isLoadingData();
        } else if (mType == TYPE_LIKE_SHARE_USERS && mLikeUsersPageDataLoader != null) {
            return mLikeUsersPageDataLoader.isLoadingData();
        }

        return false;
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // The in-flight request is cancelled and the bus unregistered before the loaders are
        // released, so no late callback or event reaches rows being torn down.
        cancelController(mLastController);

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

        if (mFriendUsersPageDataLoader != null) {
            mFriendUsersPageDataLoader.release();
        }

        if (mAttentionUsersPageDataLoader != null) {
            mAttentionUsersPageDataLoader.release();
        }
        
        if (mFansUsersPageDataLoader != null) {
            mFansUsersPageDataLoader.release();
        }

        if (mLikeUsersPageDataLoader != null) {
            mLikeUsersPageDataLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();

        // Detaching the adapter lets the RecyclerView drop its references to the row models on
        // destroy.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
    }

    private void initFansUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // The third constructor argument is 40 for the user lists and 20 for likes. The fourth is
        // 5 on Wi-Fi and 2 otherwise. Both are fixed when the loader is built, so switching
        // networks later does not change them.
        mFansUsersPageDataLoader = new PageDataLoader<GetUserFansesBean>(mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetUserFansesBean> listener, boolean needCache, long pageNextNo,
                    int pageNum, int pageSize) {
                // Cancelling first keeps mLastController pointing at the only live request.
                // registController then hands the new one to the base fragment.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), needCache,
                        mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserFansesBean> listener, long pageNextNo, int pageNum,
                    int pageSize) {
                cancelController(mLastController);
                // Next pages pass false for needCache, so only the first page can be served from
                // cache.
                mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), false,
                        mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }
            
        };

        // The loader is given the pull-to-refresh view to drive, and receives the listener that
        // fills the adapter, which is defined further down.
        mFansUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFansUsersPageDataLoader.setDelegateLoadListener(getGetUserFansesListener());
    }
    
    private void initFriendUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // Same paging setup as the fans loader, but it requests friends of mUid.
        mFriendUsersPageDataLoader = new PageDataLoader<GetUserFriendsBean>(mRecyclerView, false,
                40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetUserFriendsBean> listener, boolean needCache,
                    long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), needCache,
                        mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserFriendsBean> listener, long pageNextNo, int pageNum,
                    int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), false,
                        mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }

        };

        mFriendUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFriendUsersPageDataLoader.setDelegateLoadListener(getGetUserFriendsListener());
    }

    private void initAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView, false,
                40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener, boolean needCache,
                    long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // The two literal false flags are passed unchanged on both first and next pages.
                // Only needCache differs between the two hooks.
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), needCache,
                        false, false, mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long pageNextNo, int pageNum,
                    int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), false,
                        false, false, mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }

        };

        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAttentionUsersPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());
    }
    
    private void initCommonAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // Reuses mAttentionUsersPageDataLoader and the attention listener, since
        // getUserCommonAttentions delivers the same bean type. Only the request differs from
        // initAttentionUsersPageDataLoader.
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView, false,
                40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            
            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener, boolean needCache,
                    long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserCommonAttentions(getLoginAccount(), needCache,
                        mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }
            
            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long pageNextNo, int pageNum,
                    int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserCommonAttentions(getLoginAccount(), false,
                        mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }
            
        };
        
        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAttentionUsersPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());
    }

    private void initLikeUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        mLikeUsersPageDataLoader = new PageDataLoader<GetShareLikesBean>(mRecyclerView, false,
                20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetShareLikesBean> listener, boolean needCache,
                    long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // The share id is re-read from the arguments on each call rather than cached in a
                // field. getShareLikes takes no pageNum, so paging relies on pageNextNo and
                // pageSize.
                long shareId = getArguments().getLong("shareId");
                mLastController = ShareController.getInstance().getShareLikes(getLoginAccount(), needCache,
                        shareId, pageNextNo, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetShareLikesBean> listener, long pageNextNo, int pageNum,
                    int pageSize) {
                cancelController(mLastController);
                long shareId = getArguments().getLong("shareId");
                mLastController = ShareController.getInstance().getShareLikes(getLoginAccount(), false,
                        shareId, pageNextNo, pageSize, listener);
                registController(mLastController);
            }

        };

        mLikeUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mLikeUsersPageDataLoader.setDelegateLoadListener(getGetShareLikesListener());
    }

    /**
     * Starts a first-page load on the loader for mType. initView must already have run, because
     * the chosen loader is used without a null check.
     */
    private void loadFirstPageData(boolean isNeedCache) {
        if (mType == TYPE_ATTENTIONS) {
            mAttentionUsersPageDataLoader.loadFirstPageData(isNeedCache);
        } else if (mType == TYPE_FANS) {
            mFansUsersPageDataLoader.loadFirstPageData(isNeedCache);
        } else if (mType == TYPE_LIKE_SHARE_USERS) {
            mLikeUsersPageDataLoader.loadFirstPageData(isNeedCache);
        } else if (mType == TYPE_FRIENDS) {
            mFriendUsersPageDataLoader.loadFirstPageData(isNeedCache);
        } else if (mType == TYPE_COMMON_ATTENTIONS) {
            mAttentionUsersPageDataLoader.loadFirstPageData(isNeedCache);
        }
    }

    /**
     * Builds the listener for the like-share list. Cached and network results both replace the
     * rows when the loader is on its first page and append otherwise. Only the network path,
     * onNext, decides whether more pages follow.
     */
    private Listener<GetShareLikesBean> getGetShareLikesListener() {
        return new Listener<GetShareLikesBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetShareLikesBean result) {
                // Results that arrive after the activity is gone or before the adapter exists are
                // dropped.
                if (getActivity() != null && mLikeUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (result != null) {
                        mCount = result.count;
                        if (mLikeUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.clearAllItemModel();
                        }

                        mUsersRecyclerAdapter.addUsers(result.likes);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // When no cache is available, the loading model is shown until onNext or onError
                // arrives.
                mUsersRecyclerAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetShareLikesBean result) {
                if (getActivity() != null && mLikeUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (result != null) {
                        mCount = result.count;
                        if (mLikeUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.clearAllItemModel();
                        }

                        mUsersRecyclerAdapter.addUsers(result.likes);

                        // More pages are assumed only while the last page was non-empty and the
                        // rows shown are fewer than count. For example, if count is 50 and
                        // getPageSize() returns 20, a first page of 20 rows gives 20 < 50, which
                        // enables load-more. Then 20 < 20 is false, so no extra request starts. A
                        // first page of 5 rows with count 50 would immediately fetch the next
                        // page.
                        if (result.likes != null && !result.likes.isEmpty() &&
                                mUsersRecyclerAdapter.getItemModelsCount() < result.count) {
                            mLikeUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.setupLoadHasMore();
                            if (mLikeUsersPageDataLoader.isLoadFirstData() &&
                                    mUsersRecyclerAdapter.getItemModelsCount() < mLikeUsersPageDataLoader.getPageSize()) {
                                mLikeUsersPageDataLoader.loadNextPageData();
                            }
                        } else {
                            // An empty page stops paging even when count is larger. The footer
                            // becomes the empty message if no rows exist, or the end label
                            // otherwise.
                            mLikeUsersPageDataLoader.setLoadMoreEnabled(false);
                            if (!mUsersRecyclerAdapter.hasItemModel()) {
                                mUsersRecyclerAdapter.setupLoadEmpty();
                            } else {
                                mUsersRecyclerAdapter.setupLoadEnd();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null && mLikeUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    // A failure with no rows replaces the list with a retry item. It shows the
                    // error detail, or a fallback string when the detail is empty. If rows already
                    // exist, they stay and only a toast is shown.
                    if (!mUsersRecyclerAdapter.hasItemModel()) {
                        if (!StringUtils.isEmpty(error.getDetail())) {
                            mUsersRecyclerAdapter.setupLoadFailure(error.getDetail());
                        } else {
                            mUsersRecyclerAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                        }
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }

        };
    }

    /**
     * Fans listener: same flow as the likes listener, but each FansUserBean is unwrapped to its
     * user before rows are added.
     */
    private Listener<GetUserFansesBean> getGetUserFansesListener() {
        return new Listener<GetUserFansesBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserFansesBean result) {
                if (getActivity() != null && mFansUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (result != null) {
                        mCount = result.count;
                        // Unwrapping into a fresh list means a null or empty fans list still
                        // reaches addUsers, which then adds nothing.
                        List<UserBean> userBeans = new ArrayList<>();
                        if (result.fans != null && !result.fans.isEmpty()) {
                            for (FansUserBean userBean : result.fans) {
                                userBeans.add(userBean.user);
                            }
                        }

                        if (mFansUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.clearAllItemModel();
                        }

                        mUsersRecyclerAdapter.addUsers(userBeans);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                mUsersRecyclerAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetUserFansesBean result) {
                if (getActivity() != null && mFansUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (result != null) {
                        mCount = result.count;
                        List<UserBean> userBeans = new ArrayList<>();
                        if (result.fans != null && !result.fans.isEmpty()) {
                            for (FansUserBean userBean : result.fans) {
                                userBeans.add(userBean.user);
                            }
                        }

                        if (mFansUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.clearAllItemModel();
                        }

                        mUsersRecyclerAdapter.addUsers(userBeans);

                        // The more-pages test uses the raw fans list, so a page whose entries
                        // unwrap to no users still counts as non-empty.
                        if (result.fans != null && !result.fans.isEmpty() &&
                                mUsersRecyclerAdapter.getItemModelsCount() < result.count) {
                            mFansUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.setupLoadHasMore();
                            if (mFansUsersPageDataLoader.isLoadFirstData() &&
                                    mUsersRecyclerAdapter.getItemModelsCount() < mFansUsersPageDataLoader.getPageSize()) {
                                mFansUsersPageDataLoader.loadNextPageData();
                            }
                        } else {
                            mFansUsersPageDataLoader.setLoadMoreEnabled(false);
                            if (!mUsersRecyclerAdapter.hasItemModel()) {
                                mUsersRecyclerAdapter.setupLoadEmpty();
                            } else {
                                mUsersRecyclerAdapter.setupLoadEnd();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null && mFansUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (!mUsersRecyclerAdapter.hasItemModel()) {
                        if (!StringUtils.isEmpty(error.getDetail())) {
                            mUsersRecyclerAdapter.setupLoadFailure(error.getDetail());
                        } else {
                            mUsersRecyclerAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                        }
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }

        };
    }

    /**
     * Serves both attention and common-attention modes, because
     * initCommonAttentionUsersPageDataLoader stores its loader in the same field. Each
     * AttentionUserBean is unwrapped to its user.
     */
    private Listener<GetUserAttentionsBean> getGetUserAttentionsListener() {
        return new Listener<GetUserAttentionsBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserAttentionsBean result) {
                if (getActivity() != null && mAttentionUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (result != null) {
                        mCount = result.count;
                        List<UserBean> userBeans = new ArrayList<>();
                        if (result.attentions != null && !result.attentions.isEmpty()) {
                            for (AttentionUserBean userBean : result.attentions) {
                                userBeans.add(userBean.user);
                            }
                        }

                        if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.clearAllItemModel();
                        }

                        mUsersRecyclerAdapter.addUsers(userBeans);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                mUsersRecyclerAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetUserAttentionsBean result) {
                if (getActivity() != null && mAttentionUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (result != null) {
                        mCount = result.count;
                        List<UserBean> userBeans = new ArrayList<>();
                        if (result.attentions != null && !result.attentions.isEmpty()) {
                            for (AttentionUserBean userBean : result.attentions) {
                                userBeans.add(userBean.user);
                            }
                        }

                        if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.clearAllItemModel();
                        }

                        mUsersRecyclerAdapter.addUsers(userBeans);

                        // Same stop rule as the other lists: stop on an empty page, or when the
                        // rows shown reach count. A short first page triggers an immediate second
                        // request.
                        if (result.attentions != null && !result.attentions.isEmpty() 
                                && mUsersRecyclerAdapter.getItemModelsCount() < result.count) {
                            mAttentionUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.setupLoadHasMore();
                            if (mAttentionUsersPageDataLoader.isLoadFirstData() &&
                                    mUsersRecyclerAdapter.getItemModelsCount() < mAttentionUsersPageDataLoader.getPageSize()) {
                                mAttentionUsersPageDataLoader.loadNextPageData();
                            }
                        } else {
                            mAttentionUsersPageDataLoader.setLoadMoreEnabled(false);
                            if (!mUsersRecyclerAdapter.hasItemModel()) {
                                mUsersRecyclerAdapter.setupLoadEmpty();
                            } else {
                                mUsersRecyclerAdapter.setupLoadEnd();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null && mAttentionUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (!mUsersRecyclerAdapter.hasItemModel()) {
                        if (!StringUtils.isEmpty(error.getDetail())) {
                            mUsersRecyclerAdapter.setupLoadFailure(error.getDetail());
                        } else {
                            mUsersRecyclerAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                        }
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }

        };
    }

    /**
     * Friends listener: the friends list also holds AttentionUserBean entries, which are unwrapped
     * to users the same way.
     */
    private Listener<GetUserFriendsBean> getGetUserFriendsListener() {
        return new Listener<GetUserFriendsBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserFriendsBean result) {
                if (getActivity() != null && mFriendUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (result != null) {
                        mCount = result.count;
                        List<UserBean> userBeans = new ArrayList<>();
                        if (result.friends != null && !result.friends.isEmpty()) {
                            for (AttentionUserBean userBean : result.friends) {
                                userBeans.add(userBean.user);
                            }
                        }

                        if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.clearAllItemModel();
                        }

                        mUsersRecyclerAdapter.addUsers(userBeans);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                mUsersRecyclerAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetUserFriendsBean result) {
                if (getActivity() != null && mFriendUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (result != null) {
                        mCount = result.count;
                        List<UserBean> userBeans = new ArrayList<>();
                        if (result.friends != null && !result.friends.isEmpty()) {
                            for (AttentionUserBean userBean : result.friends) {
                                userBeans.add(userBean.user);
                            }
                        }

                        if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.clearAllItemModel();
                        }

                        mUsersRecyclerAdapter.addUsers(userBeans);

                        // Paging continues only while pages are non-empty and the rows shown are
                        // still fewer than the reported count.
                        if (result.friends != null && !result.friends.isEmpty() 
                                && mUsersRecyclerAdapter.getItemModelsCount() < result.count) {
                            mFriendUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.setupLoadHasMore();
                            if (mFriendUsersPageDataLoader.isLoadFirstData() &&
                                    mUsersRecyclerAdapter.getItemModelsCount() < mFriendUsersPageDataLoader.getPageSize()) {
                                mFriendUsersPageDataLoader.loadNextPageData();
                            }
                        } else {
                            mFriendUsersPageDataLoader.setLoadMoreEnabled(false);
                            if (!mUsersRecyclerAdapter.hasItemModel()) {
                                mUsersRecyclerAdapter.setupLoadEmpty();
                            } else {
                                mUsersRecyclerAdapter.setupLoadEnd();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null && mFriendUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (!mUsersRecyclerAdapter.hasItemModel()) {
                        if (!StringUtils.isEmpty(error.getDetail())) {
                            mUsersRecyclerAdapter.setupLoadFailure(error.getDetail());
                        } else {
                            mUsersRecyclerAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                        }
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }

        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {

        if (getActivity() == null || mUsersRecyclerAdapter == null) {
            return;
        }

        List<EpoxyModel<?>> users = mUsersRecyclerAdapter.getItemModels();
        for (int i = 0; i < users.size(); i++) {
            UserModel userModel = (UserModel)users.get(i);
            if (userModel.getUser().uid == event.user.uid) {
                userModel.getUser().nickName = event.user.nickName;
                userModel.getUser().note = event.user.note;

                mUsersRecyclerAdapter.notifyModel(userModel);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {

        if (getActivity() == null || mUsersRecyclerAdapter == null) {
            return;
        }

        // The remaining handlers act only when the list belongs to the logged-in account, since
        // only then do that account's attention changes alter membership.
        if (mUid != getLoginAccount().getUid()) {
            return;
        }

        // A newly followed user belongs in the friends list only if isFriend, and in either
        // attention list if isAttentionOrFriend. If the user is already shown, the row is re-bound
        // to the event's bean. Otherwise it is prepended and mCount grows by one.
        if (event.user.isFriend() && mType == TYPE_FRIENDS
                || event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS
                || event.user.isAttentionOrFriend() && mType == TYPE_COMMON_ATTENTIONS) {

            if (mUsersRecyclerAdapter.contains(event.user)) {
                List<EpoxyModel<?>> users = mUsersRecyclerAdapter.getItemModels();
                for (int i = 0; i < users.size(); i++) {
                    UserModel userModel = (UserModel)users.get(i);
                    if (userModel.getUser().uid == event.user.uid) {

                        userModel.setup(event.user);

                        mUsersRecyclerAdapter.notifyModel(userModel);
                        break;
                    }
                }
            } else {
                mCount++;
                mUsersRecyclerAdapter.addUserToFirst(event.user);
            }
        }

        // In the fans list the user is already present as a fan, so following back only sets the
        // attention flag on the matching row. Nobody is added.
        if (mType == TYPE_FANS) {
            List<EpoxyModel<?>> users = mUsersRecyclerAdapter.getItemModels();
            for (int i = 0; i < users.size(); i++) {
                UserModel user = (UserModel)users.get(i);
                if (user.getUser().uid == event.user.uid) {
                    user.getUser().setAttention(true);
                    mUsersRecyclerAdapter.notifyModel(user);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {

        if (getActivity() == null || mUsersRecyclerAdapter == null) {
            return;
        }

        if (mUid != getLoginAccount().getUid()) {
            return;
        }

        // Unfollowing removes the first matching row from the attention, friends and
        // common-attention lists, and lowers mCount to keep the end label in step.
        if (mType == TYPE_ATTENTIONS || mType == TYPE_FRIENDS || mType == TYPE_COMMON_ATTENTIONS) {
            List<EpoxyModel<?>> users = mUsersRecyclerAdapter.getItemModels();
            for (int i = 0; i < users.size(); i++) {
                UserModel userModel = (UserModel)users.get(i);
                if (userModel.getUser().uid == event.user.uid) {
                    mCount--;
                    mUsersRecyclerAdapter.removeModel(userModel);
                    break;
                }
            }
        }

        // In the fans list, a user who is still a fan keeps the row with the attention flag
        // cleared. A fan not yet listed is prepended and counted.
        if (mType == TYPE_FANS && event.user.isFans()) {
            if (mUsersRecyclerAdapter.contains(event.user)) {
                List<EpoxyModel<?>> users = mUsersRecyclerAdapter.getItemModels();
                for (int i = 0; i < users.size(); i++) {
                    UserModel user = (UserModel)users.get(i);
                    if (user.getUser().uid == event.user.uid) {
                        user.getUser().setAttention(false);
                        mUsersRecyclerAdapter.notifyModel(user);
                        break;
                    }
                }
            } else if (event.user.isFans()) {
                mCount++;
                mUsersRecyclerAdapter.addUserToFirst(event.user);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {

        if (getActivity() == null || mUsersRecyclerAdapter == null) {
            return;
        }

        if (mUid != getLoginAccount().getUid()) {
            return;
        }

        // Marking a user special uses the same membership test as UserAttentionEvent. An existing
        // row gets its special flag set, and a missing user is prepended with mCount increased.
        if (event.user.isFriend() && mType == TYPE_FRIENDS
                || event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS
                || event.user.isAttentionOrFriend() && mType == TYPE_COMMON_ATTENTIONS) {

            if (mUsersRecyclerAdapter.contains(event.user)) {
                List<EpoxyModel<?>> users = mUsersRecyclerAdapter.getItemModels();
                for (int i = 0; i < users.size(); i++) {
                    UserModel user = (UserModel)users.get(i);
                    if (user.getUser().uid == event.user.uid) {
                        user.getUser().setSpecial(true);
                        mUsersRecyclerAdapter.notifyModel(user);
                        break;
                    }
                }
            } else {
                mCount++;
                mUsersRecyclerAdapter.addUserToFirst(event.user);
            }
        }

        // In the fans list, marking a fan special also implies following them, so both flags are
        // set on the matching row.
        if (mType == TYPE_FANS) {
            List<EpoxyModel<?>> users = mUsersRecyclerAdapter.getItemModels();
            for (int i = 0; i < users.size(); i++) {
                UserModel user = (UserModel)users.get(i);
                if (user.getUser().uid == event.user.uid) {
                    user.getUser().setSpecial(true);
                    user.getUser().setAttention(true);
                    mUsersRecyclerAdapter.notifyModel(user);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {

        if (getActivity() == null || mUsersRecyclerAdapter == null) {
            return;
        }

        if (mUid != getLoginAccount().getUid()) {
            return;
        }

        // Clearing special never changes membership, so the first matching row only has its flag
        // cleared, and mCount is untouched.
        if (event.user.isFriend() && mType == TYPE_FRIENDS
                || event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS
                || event.user.isAttentionOrFriend() && mType == TYPE_COMMON_ATTENTIONS) {
            List<EpoxyModel<?>> users = mUsersRecyclerAdapter.getItemModels();
            for (int i = 0; i < users.size(); i++) {
                UserModel user = (UserModel)users.get(i);
                if (user.getUser().uid == event.user.uid) {
                    user.getUser().setSpecial(false);
                    mUsersRecyclerAdapter.notifyModel(user);
                    break;
                }
            }
        }

        // A fan taken off special care still follows, so the row stays with the flag cleared.
        if (mType == TYPE_FANS) {
            List<EpoxyModel<?>> users = mUsersRecyclerAdapter.getItemModels();
            for (int i = 0; i < users.size(); i++) {
                UserModel user = (UserModel)users.get(i);
                if (user.getUser().uid == event.user.uid) {
                    user.getUser().setSpecial(false);
                    mUsersRecyclerAdapter.notifyModel(user);
                    break;
                }
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserSetEvent event) {
        
        if (getActivity() == null || mUsersRecyclerAdapter == null) {
            return;
        }

        if (mUid != getLoginAccount().getUid()) {
            return;
        }
        
        List<EpoxyModel<?>> users = mUsersRecyclerAdapter.getItemModels();
        for (int i = 0; i < users.size(); i++) {
            UserModel user = (UserModel)users.get(i);
            if (user.getUser().uid == event.user.uid) {
                mCount--;
                mUsersRecyclerAdapter.removeModel(user);
                break;
            }
        }
    }

    /**
     * Epoxy adapter that holds the user rows plus the loading/failure model and the load-more
     * footer passed to YCEpoxyAdapter. It chooses per-mode empty and end texts and picks the row
     * class for each user.
     */
    private class UsersRecyclerAdapter extends YCEpoxyAdapter {

        public UsersRecyclerAdapter() {
            // Tapping the failure item retries the first page of the active mode without cache,
            // using the same mode dispatch as loadFirstPageData.
            super(new LoadingModel() {

                @Override
                protected void onClickLoadFailItem() {
                    if (mType == TYPE_LIKE_SHARE_USERS) {
                        mLikeUsersPageDataLoader.loadFirstPageData(false);
                    } else if (mType == TYPE_FANS) {
                        mFansUsersPageDataLoader.loadFirstPageData(false);
                    } else if (mType == TYPE_ATTENTIONS || mType == TYPE_COMMON_ATTENTIONS) {
                        mAttentionUsersPageDataLoader.loadFirstPageData(false);
                    } else if (mType == TYPE_FRIENDS) {
                        mFriendUsersPageDataLoader.loadFirstPageData(false);
                    }
                }

            }, new LoadMoreModel());
        }

        /**
         * The empty message depends on the mode and on whether mUid is the logged-in account. For
         * the like-share list mUid is the share's author. The final else covers the friends mode.
         */
        public void setupLoadEmpty() {
            if (mType == TYPE_LIKE_SHARE_USERS) {
                if (mUid == getLoginAccount().getUid()) {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_423));
                } else {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_308));
                }
            } else if (mType == TYPE_FANS) {
                if (mUid == getLoginAccount().getUid()) {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_920));
                } else {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_81));
                }
            } else if (mType == TYPE_ATTENTIONS) {
                if (mUid == getLoginAccount().getUid()) {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_1129));
                } else {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_371));
                }
            }  else if (mType == TYPE_COMMON_ATTENTIONS) {
                if (mUid == getLoginAccount().getUid()) {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_868));
                } else {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_1417));
                }
            } else {
                if (mUid == getLoginAccount().getUid()) {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_1097));
                } else {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_335));
                }
            }
        }

        @Override
        public void setupLoadEnd() {
            if (mType == TYPE_ATTENTIONS) {
                // Builds the end label by putting mCount before a per-mode string. For example,
                // mCount 12 in attention mode gives "12" followed by pet_text_1205.
                super.setupLoadEnd(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_1205));
            } else if (mType == TYPE_FRIENDS) {
                super.setupLoadEnd(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_65));
            } else if (mType == TYPE_FANS) {
                super.setupLoadEnd(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_692));
            }  else if (mType == TYPE_COMMON_ATTENTIONS) {
                // Common attention mode counts the rows actually held by the adapter instead of
                // mCount, so this label ignores the server total. The like-share mode falls
                // through to the default end footer.
                super.setupLoadEnd(String.valueOf(mUsersRecyclerAdapter.getItemModelsCount()) + PetStringUtil.getString(R.string.pet_text_580));
            } else {
                super.setupLoadEnd();
            }
        }

        /**
         * Converts beans to rows in one batch, so addItemModels is called once per page. A null or
         * empty collection adds nothing.
         */
        public void addUsers(Collection<UserBean> userBeans) {
            if (userBeans != null && !userBeans.isEmpty()) {
                List<EpoxyModel<?>> models = new ArrayList<EpoxyModel<?>>();
                for (UserBean userBean : userBeans) {
                    // Users flagged by isSpecialUser get a SystemUserModel that only opens the
                    // user space. All other users get a UserModel whose pet tap and more-pets tap
                    // open the pet space and the pet list.
                    if (UserController.getInstance().isSpecialUser(userBean.uid)) {
                        SystemUserModel userModel = new SystemUserModel(userBean) {
                            @Override
                            public void onClickItem(UserBean user) {
                                UserSpaceActivity.launch(getActivity(), user.uid, user);
                            }
                        };
                        models.add(userModel);
                    } else {
                        UserModel userModel = new UserModel(userBean) {
                            @Override
                            public void onClickItem(UserBean user) {
                                UserSpaceActivity.launch(getActivity(), user.uid, user);
                            }
                            @Override
                            public void onClickPet(UserBean user, PetBean pet) {
                                PetSpaceActivity.launch(getActivity(), pet.id, user.uid, user);
                            }
                            @Override
                            public void onClickPetMore(UserBean user) {
                                OtherPetListActivity.launch(getActivity(), user.uid, user.nickName);
                            }
                        };
                        models.add(userModel);
                    }
                }

                addItemModels(models);
            }
        }

        /**
         * Rows prepended by event handlers always use UserModel with all three click targets,
         * whatever isSpecialUser would say for that uid.
         */
        public void addUserToFirst(UserBean user) {
            UserModel userModel = new UserModel(user) {
                @Override
                public void onClickItem(UserBean user) {
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }
                @Override
                public void onClickPet(UserBean user, PetBean pet) {
                    PetSpaceActivity.launch(getActivity(), pet.id, user.uid, user);
                }
                @Override
                public void onClickPetMore(UserBean user) {
                    OtherPetListActivity.launch(getActivity(), user.uid, user.nickName);
                }
            };
            addItemModelToFirst(userModel);
        }

        /**
         * Matches by uid, not by object identity, and checks only UserModel rows. A null or empty
         * model list returns false.
         */
        public boolean contains(UserBean user) {
            List<EpoxyModel<?>> allUserModels = getItemModels();
            if (allUserModels != null && !allUserModels.isEmpty()) {
                for (EpoxyModel<?> userModel : allUserModels) {
                    if (userModel instanceof UserModel) {
                        if (((UserModel)userModel).getUser().uid == user.uid) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

    }

}
