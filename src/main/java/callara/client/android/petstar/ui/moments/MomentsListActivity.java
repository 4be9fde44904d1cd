/*
 * Shows a two-column grid of channels: a "my channel" section built from the joined list, followed
 * by the other channels, which are paged in. loadData fetches the joined list first, and on
 * success or failure it starts the first page of the not-joined list through the PageDataLoader.
 * The loader's delegate listener then stores each page in mOtherMomentBean and asks the adapter to
 * build both sections. The adapter reads the two result beans held as activity fields. It also
 * keeps its own lists of the models it added, so that event-bus handlers for join, quit and
 * post-published can find a channel by its circle id and update the grid.
 */
package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MomentBean;
import callara.client.android.library.bean.MomentCommonBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.http.bean.GetMomentsListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.moments.adaptermodel.MomentModel;
import callara.client.android.petstar.ui.moments.adaptermodel.TextModel;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentsListActivity extends PetstarActivity {
    /**
     * Page size for the other-channel loader only; the joined list is always requested as page 1
     * with size 30 in loadData.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The two requests are held so that each new request cancels the one still running, and so
     * that onSafeRelease can cancel both.
     */
    private Controller mGetMyChannelController;
    private Controller mGetOtherChannelController;

    /**
     * Latest joined-list result, set only in loadData's onNext. After a failed fetch it keeps the
     * previous value, which setupJoinMomentModel then renders again.
     */
    private GetMomentsListBean mJoinMomentBean;
    /**
     * Holds only the most recent page of other channels; each page replaces it, and
     * setupOtherMomentModel appends just that page.
     */
    private GetMomentsListBean mOtherMomentBean;
    /**
     * Created in initView, so onSafeCheckData and the listeners rely on initView having run first.
     */
    private PageDataLoader<GetMomentsListBean> mMomentsPageDataLoader;
    private RecyclerView mRecyclerView;
    private MomentsRecyclerAdapter mMomentsRecyclerAdapter;

    public static void launch(Activity activity) {
        // A null activity is ignored and nothing is launched.
        if (activity != null) {
            Intent intent = new Intent(activity, MomentsListActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Views and the loader must exist before onSafeCheckData, which reads
        // mMomentsPageDataLoader without a null check.
        setContentView(R.layout.activity_moments_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease; the three @Subscribe handlers below
        // run on the main thread.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Starts a cached load only when no page request is running and the grid is still empty,
        // so returning to a filled screen does not reload it.
        if (!mMomentsPageDataLoader.isLoadingData() && (mMomentsRecyclerAdapter == null || !mMomentsRecyclerAdapter
                .hasModels())) {
            loadData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels both pending requests before releasing the loader, so no listener fires into a
        // released loader.
        cancelController(mGetOtherChannelController);
        cancelController(mGetMyChannelController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(MomentsListActivity.this);
        if (mMomentsPageDataLoader != null) {
            mMomentsPageDataLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (mRecyclerView != null) {
            // Detaches the adapter so the RecyclerView drops its references to the adapter and its
            // models.
            mRecyclerView.setAdapter(null);
        }
    }

    private void initView() {
        PullToRefreshView mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh skips the cache and the loading placeholder, then re-fetches the
                // joined list and the first page of other channels.
                loadData(false);
            }
        });

        final int spanCount = 2;
        mMomentsRecyclerAdapter = new MomentsRecyclerAdapter();
        // Span count 2; the adapter's span-size lookup decides how many columns each model takes.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), spanCount);
        mMomentsRecyclerAdapter.setSpanCount(spanCount);
        layoutManager.setSpanSizeLookup(mMomentsRecyclerAdapter.getSpanSizeLookup());

        mRecyclerView = (RecyclerView) findViewById(R.id.moments_recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);
        // With no item animator, inserts, removals and notifyModel rebinds appear without
        // animation.
        mRecyclerView.setItemAnimator(null);

        // The last argument is chosen once, from the Wi-Fi state at creation, and is not
        // re-evaluated when the connection changes.
        mMomentsPageDataLoader = new PageDataLoader<GetMomentsListBean>(mRecyclerView, false, PAGE_SIZE, NetworkUtils
                .isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsListBean> listener, boolean needCache, long
                    pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetOtherChannelController);
                registController(mGetOtherChannelController = MomentsController.getInstance()
                        .getNotJoinList(getLoginAccount(), needCache, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsListBean> listener, long pageNextNo, int pageNum,
                                              int pageSize) {
                cancelController(mGetOtherChannelController);
                registController(mGetOtherChannelController = MomentsController.getInstance()
                        .getNotJoinList(getLoginAccount(), false, pageNum, pageSize, listener));
            }
        };
        // The loader drives the pull-to-refresh view, and every page result is passed on to the
        // delegate listener built below.
        mMomentsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mMomentsPageDataLoader.setDelegateLoadListener(getGetMomentListListener());

        mRecyclerView.setAdapter(mMomentsRecyclerAdapter);
    }

    /**
     * The joined list is fetched first so that mJoinMomentBean is set when the first other-channel
     * page arrives; setupMomentModel then places the joined section above the other channels.
     */
    private void loadData(final boolean needCache) {
        cancelController(mGetMyChannelController);
        registController(mGetMyChannelController = MomentsController.getInstance().getMomentsJoinList(
                getLoginAccount(), needCache, 1, 30, new Listener<GetMomentsListBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // The loading placeholder is shown only for the cached load. On a
                        // pull-to-refresh the pull view already shows progress.
                        if (getActivity() != null && mMomentsPageDataLoader != null && mMomentsRecyclerAdapter !=
                                null) {
                            if (needCache) {
                                mMomentsRecyclerAdapter.setupLoading();
                            }
                        }
                    }

                    @Override
                    public void onNext(Controller controller, final GetMomentsListBean result) {
                        super.onNext(controller, result);
                        if (getActivity() != null && mMomentsPageDataLoader != null && mMomentsRecyclerAdapter !=
                                null) {
                            // The joined result is not rendered here. It is drawn when the first
                            // other-channel page reaches the delegate listener.
                            mJoinMomentBean = result;
                            mMomentsPageDataLoader.loadFirstPageData(needCache);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        if (getActivity() != null && mMomentsPageDataLoader != null && mMomentsRecyclerAdapter !=
                                null) {
                            // A failed joined-list fetch still loads the other channels, so the
                            // grid can show them without a joined section.
                            mMomentsPageDataLoader.loadFirstPageData(needCache);
                        }
                    }
                }));
    }

    /**
     * Turns loader results into adapter models, and decides whether more pages exist or whether to
     * show the empty, end or failure state.
     */
    private Listener<GetMomentsListBean> getGetMomentListListener() {
        return new Listener<GetMomentsListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetMomentsListBean result) {
                if (getActivity() != null && mMomentsPageDataLoader != null && mMomentsRecyclerAdapter != null) {
                    if (result != null) {
                        // Clearing only on the first page lets the joined section and the
                        // other-channel header be rebuilt, while later pages just append.
                        if (mMomentsPageDataLoader.isLoadFirstData()) {
                            mMomentsRecyclerAdapter.clearAllMomentItemModels();
                        }
                        mOtherMomentBean = result;
                        mMomentsRecyclerAdapter.setupMomentModel();
                    }
                }
            }

            @Override
            public void onNext(Controller controller, final GetMomentsListBean result) {
                if (getActivity() != null && mMomentsPageDataLoader != null && mMomentsRecyclerAdapter != null) {
                    if (result != null) {
                        if (mMomentsPageDataLoader.isLoadFirstData()) {
                            mMomentsRecyclerAdapter.clearAllMomentItemModels();
                        }
                        mOtherMomentBean = result;
                        mMomentsRecyclerAdapter.setupMomentModel();

                        // otherMomentModels holds every page so far. For example, with count 45
                        // and page size 20, it is 20 after page 1 and 40 after page 2, both below
                        // 45, so more pages are allowed; page 3 adds 5, making 45, and the list
                        // ends.
                        if (result.circles != null && !result.circles.isEmpty() && mMomentsRecyclerAdapter
                                .otherMomentModels.size() < result.count) {
                            mMomentsPageDataLoader.setLoadMoreEnabled(true);
                            mMomentsRecyclerAdapter.setupLoadHasMore();
                            // If the first page leaves the adapter with fewer item models than a
                            // page, the next page is requested at once instead of waiting for a
                            // scroll.
                            if (mMomentsPageDataLoader.isLoadFirstData() && mMomentsRecyclerAdapter
                                    .getItemModelsCount() < mMomentsPageDataLoader.getPageSize()) {
                                mMomentsPageDataLoader.loadNextPageData();
                            }
                        } else {
                            mMomentsPageDataLoader.setLoadMoreEnabled(false);
                            // A non-empty result that is the last page shows the end footer; an
                            // empty grid shows the no-data message instead.
                            if (!mMomentsRecyclerAdapter.hasItemModel()) {
                                mMomentsRecyclerAdapter.setupLoadEmpty(PetStringUtil.getString(R.string
                                        .loading_no_data));
                            } else {
                                mMomentsRecyclerAdapter.setupLoadEnd();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null && mMomentsPageDataLoader != null && mMomentsRecyclerAdapter != null) {
                    // With nothing shown, the failure view appears, and its retry tap (set in the
                    // adapter constructor) calls loadData(false); otherwise the current grid stays
                    // and only a toast is shown.
                    if (!mMomentsRecyclerAdapter.hasItemModel()) {
                        mMomentsRecyclerAdapter.setupLoadFailure(error.getDetail(), PetStringUtil.getString(R.string
                                .pet_text_548));
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.all_channel));
        titleBar.setLeftViewIsBack();
        // The back control closes this screen.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsJoinEvent event) {
        // Adds the joined channel at the top of the joined section and removes it from the other
        // channels.
        if (!isDestroyedActivity() && mMomentsRecyclerAdapter != null) {
            mMomentsRecyclerAdapter.insertModelToJoinList(event.moments, event.postCount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsQuitEvent event) {
        // Rebuilds the list from the server only if the quit channel is currently in the joined
        // section.
        if (!isDestroyedActivity() && mMomentsRecyclerAdapter != null) {
            mMomentsRecyclerAdapter.deleteModelInJoinList(event.momentsId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        // Raises the post count shown for the matching channel.
        if (!isDestroyedActivity() && mMomentsRecyclerAdapter != null) {
            mMomentsRecyclerAdapter.updateModel(event.momentsId);
        }
    }

    /**
     * The two TextModels are the section headers. The two lists track the MomentModels added to
     * each section, so that channels can be found by circle id and so that paging can compare
     * their count with the server total.
     */
    private class MomentsRecyclerAdapter extends YCEpoxyAdapter {
        private TextModel joinMomentTextModel;
        private TextModel otherMomentTextModel;

        private List<EpoxyModel<?>> joinedMomentModels = new ArrayList<>();
        private List<EpoxyModel<?>> otherMomentModels = new ArrayList<>();

        private MomentsRecyclerAdapter() {
            // The loading model's failure-item tap reloads both lists without the cache;
            // LoadMoreModel serves as the paging footer.
            super(new LoadingModel() {
                @Override
                public void onClickLoadFailItem() {
                    loadData(false);
                }
            }, new LoadMoreModel());
        }

        private void setupMomentModel() {
            // The joined section is built first because addItemModel appends, which keeps it above
            // the other channels.
            setupJoinMomentModel();
            setupOtherMomentModel();
        }

        private void clearAllMomentItemModels() {
            // Emptying joinedMomentModels as well lets setupJoinMomentModel rebuild the joined
            // section on the next first page.
            clearAllItemModel();
            joinedMomentModels.clear();
            otherMomentModels.clear();
        }

        private void setupJoinMomentModel() {
            // Built once per first page: later pages of other channels leave this section alone.
            if (joinedMomentModels.isEmpty() && mJoinMomentBean != null && mJoinMomentBean.circles != null && !mJoinMomentBean.circles.isEmpty()) {
                addItemModel(joinMomentTextModel = new TextModel(PetStringUtil.getString(R.string.my_channel), false));

                for (MomentCommonBean momentCommonBean : mJoinMomentBean.circles) {
                    // Each tap records a statistics event and then opens a screen by circleType: 1
                    // opens the channel detail with its post count, 2 the adopt screen, 3 the mate
                    // screen. Any other type, or a null bean or circle, only records the event.
                    MomentModel momentModel = new MomentModel(momentCommonBean) {
                        @Override
                        public void onClcikItem(MomentCommonBean bean) {
                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics
                                    (3021019));
                            if (bean != null && bean.circle != null) {
                                if (bean.circle.circleType == 1) {
                                    MomentsDetailActivity.launch(getActivity(), bean.circle, bean.postCount);
                                } else if (bean.circle.circleType == 2) {
                                    AdoptPetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(37003008);
                                } else if (bean.circle.circleType == 3) {
                                    MatePetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(37003009);
                                }
                            }
                        }
                    };
                    joinedMomentModels.add(momentModel);
                }
                // The models are added to the adapter in one call after the header, in server
                // order.
                addItemModels(joinedMomentModels);
            }
        }

        private void setupOtherMomentModel() {
            if (mOtherMomentBean != null && mOtherMomentBean.circles != null && !mOtherMomentBean
                    .circles.isEmpty()) {
                // isJoined selects the header text: "other channel" when a joined section exists,
                // "all channel" when it does not. The same flag is passed as the TextModel's
                // second argument.
                boolean isJoined = joinedMomentModels != null && !joinedMomentModels.isEmpty();
                String content = isJoined ? PetStringUtil.getString(R.string.other_channel) : PetStringUtil.getString(R
                        .string.all_channel);
                // The header is added with the first page only; later pages append their channels.
                if (otherMomentModels.isEmpty()) {
                    otherMomentTextModel = new TextModel(content, isJoined);
                    addItemModel(otherMomentTextModel);
                }
                // Only this page's models are appended to the adapter, while otherMomentModels
                // keeps every page for lookups and for the count check in onNext.
                List<MomentModel> pageModels = new ArrayList<>();

                for (MomentCommonBean momentCommonBean : mOtherMomentBean.circles) {
                    MomentModel momentModel = new MomentModel(momentCommonBean) {
                        @Override
                        public void onClcikItem(MomentCommonBean bean) {
                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics
                                    (3021019));
                            if (bean != null && bean.circle != null) {
                                if (bean.circle.circleType == 1) {
                                    MomentsDetailActivity.launch(getActivity(), bean.circle, bean.postCount);
                                } else if (bean.circle.circleType == 2) {
                                    AdoptPetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(37003008);
                                } else if (bean.circle.circleType == 3) {
                                    MatePetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(37003009);
                                }
                            }
                        }
                    };
                    pageModels.add(momentModel);
                }
                otherMomentModels.addAll(pageModels);
                addItemModels(pageModels);
            }
        }

        /**
         * deletePostId is compared with circle.id. A match triggers a full reload without the
         * cache instead of removing the single model.
         */
        private void deleteModelInJoinList(long deletePostId) {
            boolean isDelete = false;
            // With no joined section there is nothing to quit from, so nothing is reloaded.
            if (joinedMomentModels == null || joinedMomentModels.isEmpty()) {
                return;
            }

            for (int i = 0; i < joinedMomentModels.size(); i++) {
                EpoxyModel model = joinedMomentModels.get(i);
                if (model instanceof MomentModel) {
                    MomentCommonBean bean = ((MomentModel) model).getMomentBean();
                    if (bean != null && bean.circle != null && bean.circle.id == deletePostId) {
                        isDelete = true;
                        break;
                    }
                }
            }
            if (isDelete) {
                loadData(false);
            }
        }

        /**
         * Wraps the event's channel in a bean marked as joined, so the new model renders like a
         * server-provided joined channel.
         */
        private void insertModelToJoinList(final MomentBean momentBean, int postCount) {
            MomentCommonBean momentCommonBean = new MomentCommonBean();
            momentCommonBean.circle = momentBean;
            momentCommonBean.postCount = postCount;
            momentCommonBean.setJoin(true);

            MomentModel momentModel = new MomentModel(momentCommonBean) {
                // Same tap routing as the server-built models: a statistics event first, then a
                // screen chosen by circleType 1, 2 or 3.
                @Override
                public void onClcikItem(MomentCommonBean bean) {
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics
                            (3021019));
                    if (bean != null && bean.circle != null) {
                        if (bean.circle.circleType == 1) {
                            MomentsDetailActivity.launch(getActivity(), bean.circle, bean.postCount);
                        } else if (bean.circle.circleType == 2) {
                            AdoptPetActivity.launch(getActivity());
                            UmengStatistics.addStatisticEvent(37003008);
                        } else if (bean.circle.circleType == 3) {
                            MatePetActivity.launch(getActivity());
                            UmengStatistics.addStatisticEvent(37003009);
                        }
                    }
                }
            };

            if (joinedMomentModels != null) {
                // The model is put at the front first and the header after it, so the header ends
                // up above the model. The other-channel header is then relabelled and told to show
                // its margin now that a joined section exists.
                if (joinedMomentModels.isEmpty()) {
                    addItemModelToFirst(momentModel);
                    addItemModelToFirst(joinMomentTextModel = new TextModel(PetStringUtil.getString(R.string
                            .my_channel), false));
                    joinedMomentModels.add(momentModel);

                    if (otherMomentTextModel != null) {
                        otherMomentTextModel.setupIsNeedShowMargin(true);
                        otherMomentTextModel.setup(PetStringUtil.getString(R.string.other_channel));
                        notifyModel(otherMomentTextModel);
                    }
                } else {
                    // The old header is removed and then re-added in front of the new model. For
                    // example, [H, A, B] becomes [A, B], then [X, A, B], then [H, X, A, B], so the
                    // newest joined channel comes first.
                    removeModel(joinMomentTextModel);
                    addItemModelToFirst(momentModel);
                    addItemModelToFirst(joinMomentTextModel = new TextModel(PetStringUtil.getString(R.string
                            .my_channel), false));
                    joinedMomentModels.add(0, momentModel);
                }
                // Scrolls to the top so the newly joined channel is visible.
                mRecyclerView.scrollToPosition(0);
            }

            // Removes the same channel from the other section so it does not show twice. It
            // returns after the first match, and nothing changes if the channel was never loaded
            // there.
            if (otherMomentModels != null && !otherMomentModels.isEmpty()) {
                for (int i = 0; i < otherMomentModels.size(); i++) {
                    EpoxyModel model = otherMomentModels.get(i);
                    if (model instanceof MomentModel) {
                        MomentCommonBean bean = ((MomentModel) model).getMomentBean();
                        if (bean != null && bean.circle != null && bean.circle.id == momentBean.id) {
                            removeModel(model);
                            otherMomentModels.remove(model);
                            return;
                        }
                    }
                }
            }
        }

        /**
         * The bean's postCount is changed in place, and notifyModel rebinds that model. In each
         * section only the first model with a matching circle.id is updated; a channel that
         * appears in both sections is raised once in each.
         */
        private void updateModel(long deletePostId) {
            if (otherMomentModels != null && !otherMomentModels.isEmpty()) {
                for (int i = 0; i < otherMomentModels.size(); i++) {
                    EpoxyModel model = otherMomentModels.get(i);
                    if (model instanceof MomentModel) {
                        MomentCommonBean bean = ((MomentModel) model).getMomentBean();
                        if (bean != null && bean.circle != null && bean.circle.id == deletePostId) {
                            bean.postCount++;
                            notifyModel(model);
                            break;
                        }
                    }
                }
            }

            if (joinedMomentModels != null && !joinedMomentModels.isEmpty()) {
                for (int i = 0; i < joinedMomentModels.size(); i++) {
                    EpoxyModel model = joinedMomentModels.get(i);
                    if (model instanceof MomentModel) {
                        MomentCommonBean bean = ((MomentModel) model).getMomentBean();
                        if (bean != null && bean.circle != null && bean.circle.id == deletePostId) {
                            bean.postCount++;
                            notifyModel(model);
                            return;
                        }
                    }
                }
            }
        }
    }
}
