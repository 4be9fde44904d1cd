/*
 * Lets the user pick a topic inside one circle and returns it to the caller as an activity result.
 * Until a keyword is submitted, the list shows unexpired search history from the local cache,
 * followed by up to four hot topics. Submitting a keyword stores it in mSearchString and starts a
 * paged searchTopic query through mListDataLoader; mGetSearchPostListListener fills the same
 * adapter. Clearing the box cancels that query and puts the history and hot rows back. Tapping a
 * search result finishes with RESULT_OK and the chosen TopicBean under "topic".
 */
package callara.client.android.petstar.ui.moments.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GetSearchTopicBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.TopicListBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.moments.adapteritem.MomentSearchTopicItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.SearchEditView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicSearchActivity extends PetstarActivity {
    /**
     * Read from the intent extra; a value of zero or below makes the activity finish before any
     * view is created.
     */
    private long mCircleId;
    private RecyclerView mRecycleView;
    private PageDataLoader<GetSearchTopicBean> mListDataLoader;

    private Controller mGetHotTopicListController;
    private PostListAdapter mPostListAdapter;
    private SearchEditView mSearchEditView;
    /**
     * Built once at start-up: an optional history header (uiType 1) with its topics, then an
     * optional hot header (uiType 2) with its topics. The list is only appended to, and it is
     * shown again each time the search box is cleared.
     */
    private List<TopicBean> mHistoryAndHotTopicList = new ArrayList<>();
    /**
     * Keyword of the last submitted search; it stays empty until onSearch receives a non-empty
     * keyword, and both page callbacks send it to searchTopic.
     */
    private String mSearchString = "";

    /**
     * The caller receives the picked TopicBean in onActivityResult under the "topic" extra, with
     * RESULT_OK.
     */
    public static void launchForResult(Activity activity, long circleId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TopicSearchActivity.class)
                .putExtra("circleId", circleId), requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra falls back to 0, which takes the finish() branch.
        mCircleId = getIntent().getLongExtra("circleId", 0);
        if (mCircleId <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_moment_topic_search);
            initView();
            loadSearchHoistoryData();
        }
    }

    private void initView() {
        initTitleBar();
        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);
        LoadingView mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        // The adapter starts with no data; rows arrive later through setData or addDatas.
        mPostListAdapter = new PostListAdapter(null);
        mRecycleView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecycleView.addItemDecoration(new DividerDecoration(getActivity()));
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setAdapter(mPostListAdapter);
        setListener();
        // onSearch calls mListDataLoader, so the loader must be built here before the user can
        // submit a search.
        initDataLoad(mLoadingView);
    }

    private void initDataLoad(LoadingView mLoadingView) {
        // Page size is 20; the last argument is 5 on Wi-Fi and 2 otherwise, and it is fixed when
        // the activity is created.
        mListDataLoader = new PageDataLoader<GetSearchTopicBean>(mRecycleView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetSearchTopicBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first keeps only one search request held in
                // mGetHotTopicListController, so onClearDatas can cancel it by that reference.
                cancelController(mGetHotTopicListController);
                // needCache and pageNextNo are not used; paging goes only by pageNum and pageSize.
                registController(mGetHotTopicListController = MomentsController.getInstance()
                        .searchTopic(getLoginAccount(), mCircleId, mSearchString, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetSearchTopicBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetHotTopicListController);
                registController(mGetHotTopicListController = MomentsController.getInstance()
                        .searchTopic(getLoginAccount(), mCircleId, mSearchString, pageNum, pageSize, listener));
            }
        };
        // Results for first and later pages both reach this delegate listener, which tells them
        // apart with isLoadFirstData().
        mListDataLoader.setDelegateLoadListener(mGetSearchPostListListener);
        mListDataLoader.setDepositLoadingView(mLoadingView);
        // Load-more starts enabled; onNext switches it off once a page comes back empty or the
        // loaded count reaches result.count.
        mListDataLoader.setLoadMoreEnabled(true);
    }

    private void loadSearchHoistoryData() {
        // Only the cache callbacks are overridden. Both the success path and the failure path end
        // in loadHotTopicData, so history rows are added before any hot rows, and history always
        // sits above hot topics.
        registController(MomentsController.getInstance().getMomentSearchTopicHistory(getLoginAccount(), mCircleId, new Listener<TopicListBean>() {
            @Override
            public void onCacheComplete(Controller controller, final TopicListBean result) {
                if(result != null && result.topics != null && !result.topics.isEmpty()){
                    // Example: three cached topics, one with endTime at or before now. It is
                    // removed, a header plus two topics are added, and the cache is rewritten with
                    // the two that remain.
                    final List<TopicBean> overdueTopics = new ArrayList<>();
                    for(final TopicBean topic : result.topics){
                        if(topic.endTime <= System.currentTimeMillis()){//过期话题
                            overdueTopics.add(topic);
                        }
                    }
                    // This edits result.topics in place, and the same list is saved back to the
                    // cache below.
                    result.topics.removeAll(overdueTopics);

                    if(!result.topics.isEmpty()){//本地历史话题
                        final TopicBean topicBean = new TopicBean();
                        // uiType 1 makes the adapter draw this as a header with the history icon.
                        topicBean.content = PetStringUtil.getString(R.string.last_search_keyword);
                        topicBean.uiType = 1;
                        mHistoryAndHotTopicList.add(topicBean);
                        mHistoryAndHotTopicList.addAll(result.topics);
                    }

                    // Called before the cache rewrite; the rewrite only affects what later visits
                    // read.
                    loadHotTopicData();

                    if(!overdueTopics.isEmpty()){//本地删除过期话题
                        // Clearing and then saving leaves only unexpired topics stored; if every
                        // topic had expired, an empty list is saved.
                        getLoginAccount().getHttpCacheStoreManager().clearCache(TopicListBean.class, "MomentSearchTopicHistory", mCircleId);
                        MomentsController.getInstance().saveMomentSearchTopicHistory(getLoginAccount(), mCircleId, result.topics);
                    }
                } else {
                    loadHotTopicData();
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                loadHotTopicData();
            }
        }));
    }

    private void loadHotTopicData(){
        // Requests page 1 with 4 topics, the most hot topics that can appear.
        registController(MomentsController.getInstance().getHotTopicList(getLoginAccount(),true, mCircleId, 1, 4, new Listener<TopicListBean>() {
            @Override
            public void onNext(Controller controller, TopicListBean result) {
                super.onNext(controller, result);
                if(result != null && result.topics != null && !result.topics.isEmpty()){
                    final TopicBean topicBean = new TopicBean();
                    topicBean.content = PetStringUtil.getString(R.string.hot_at_present);
                    // uiType 2 makes the adapter draw this as a header with the hot icon.
                    topicBean.uiType = 2;
                    mHistoryAndHotTopicList.add(topicBean);
                    mHistoryAndHotTopicList.addAll(result.topics);
                }
                // The list is shown even without hot topics, so history alone still appears.
                // onError does the same. Rows of a submitted search that is still in the box are
                // kept.
                if (TextUtils.isEmpty(mSearchString) || mSearchEditView.isEditTextEmpty()) {
                    mPostListAdapter.setData(mHistoryAndHotTopicList);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                if (TextUtils.isEmpty(mSearchString) || mSearchEditView.isEditTextEmpty()) {
                    mPostListAdapter.setData(mHistoryAndHotTopicList);
                }
            }
        }));
    }

    private void setListener(){
        mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {
            @Override
            public void onSearch(String keyword) {
                // Blank submissions are ignored, so mSearchString only ever changes to a non-empty
                // value.
                if (!TextUtils.isEmpty(keyword)) {
                    KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
                    mSearchString = keyword;
                    // Clearing before the first page makes isDataEmpty() true, which lets the
                    // loading, no-data and failure views take the screen.
                    mPostListAdapter.clearDatas();
                    mListDataLoader.loadFirstPageData(false);
                }
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onClearDatas() {
                // Hides the loading view, cancels any pending search and puts back the history and
                // hot rows. mSearchString keeps the old keyword, so a late hot-topic response also
                // checks whether the edit text is empty.
                mListDataLoader.setUILoading(false);
                cancelController(mGetHotTopicListController);
                mPostListAdapter.clearDatas();
                // If neither history nor hot topics exist, the list stays empty after a clear.
                if(mHistoryAndHotTopicList != null && !mHistoryAndHotTopicList.isEmpty()) {
                    mPostListAdapter.setData(mHistoryAndHotTopicList);
                }
            }

            @Override
            public void onAfterTextChanged(String s) {
            }
        });
    }

    private Listener<GetSearchTopicBean> mGetSearchPostListListener = new Listener<GetSearchTopicBean>() {
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            // Only the first page shows the full loading view; later pages rely on the footer
            // spinner.
            if (mListDataLoader.isLoadFirstData()) {
                mListDataLoader.setUILoading();
            }
        }

        @Override
        public void onNext(Controller controller, GetSearchTopicBean result) {
            // Drops results that arrive after the activity is gone.
            if (getActivity() == null) {
                return;
            }
            if (result == null) {
                return;
            }
            // A first page replaces any rows; a later page appends. An empty page leaves the rows
            // as they are and falls through to disabling load-more.
            if (result.topicList != null && !result.topicList.isEmpty()) {
                if (mListDataLoader.isLoadFirstData()) {
                    mPostListAdapter.setData(result.topicList);
                } else {
                    mPostListAdapter.addDatas(result.topicList);
                }
            }

            // Example: count 45 with pages of 20. After 20 and then 40 rows, 40 < 45 keeps
            // load-more on. The third page brings 5 more, 45 is not below 45, so load-more turns
            // off and the footer updates.
            if (result.topicList != null && !result.topicList.isEmpty()
                    && mPostListAdapter.getDataCount() < result.count) {
                if (!mListDataLoader.isLoadMoreEnabled()) {
                    mListDataLoader.setLoadMoreEnabled(true);
                    mPostListAdapter.updateHeaderAndFooter();
                }
                // A short first page that still reports more rows at once fetches the next page.
                // Example: 12 rows with count 30 triggers loadNextPageData.
                if (mListDataLoader.isLoadFirstData() &&
                        mPostListAdapter.getDataCount() < mListDataLoader.getPageSize()) {
                    mListDataLoader.loadNextPageData();
                }
            } else {
                if (mListDataLoader.isLoadMoreEnabled()) {
                    mListDataLoader.setLoadMoreEnabled(false);
                    mPostListAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Shows the no-data text only when the whole request left the list empty.
            if (mPostListAdapter.isDataEmpty()) {
                mListDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if (getActivity() == null) {
                return;
            }
            // With no rows, the failure replaces the list area; with rows present, a toast reports
            // it and the rows stay.
            if (mPostListAdapter.isDataEmpty()) {
                mListDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The keyboard is hidden and the loader released here; the adapter is released later, in
        // onSafeDestroy.
        KeyBoardUtils.hideSoftInput(getActivity(),mSearchEditView);
        if (mListDataLoader != null) {
            mListDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mPostListAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen when the list is empty or the search box is empty. Otherwise it
        // calls the search view's setOnCancle instead of leaving.
        if(mPostListAdapter.isDataEmpty()){
            super.onBackPressed();
        }else if(mSearchEditView.isEditTextEmpty()){
            super.onBackPressed();
        }else {
            mSearchEditView.setOnCancle();
        }
    }

    /**
     * Renders TopicBean rows; each row's uiType picks between header views and the selectable
     * topic view.
     */
    public class PostListAdapter extends CommonRcvAdapter<TopicBean> {
        protected PostListAdapter(List<TopicBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The footer exists only while there are rows, load-more is enabled and the loader is
            // busy.
            return getDataCount() > 0
                    && mListDataLoader.isLoadMoreEnabled()
                    && mListDataLoader.isLoadingData();
        }

        @Override
        public int getItemType(int position, TopicBean topicBean) {
            // A null model falls back to the base type; otherwise the model's own uiType is the
            // view type.
            return topicBean == null ? super.getItemType(position,topicBean) : topicBean.uiType;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecycleView) {
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    // The spinner shows only while a later page is loading, because first-page
                    // loading uses the full loading view.
                    if (mListDataLoader.isLoadingData() && !mListDataLoader.isLoadFirstData()) {
                        mLoadingMoreView.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingMoreView.setVisibility(View.GONE);
                    }
                }
            };
        }

        @Override
        public AdapterItem<TopicBean> onCreateItem(int itemViewType) {
            // Types 1 and 2 are the history and hot headers; they share one layout and ignore
            // clicks and long clicks.
            if (itemViewType == 1 || itemViewType == 2) {
                return new AdapterItem<TopicBean>() {
                    private TextView title;
                    private View emptyView;

                    @Override
                    public int getLayoutResId() {
                        return R.layout.activity_moment_search_type_item;
                    }

                    @Override
                    public void onBindViews(View root) {
                        super.onBindViews(root);
                        title = (TextView) root.findViewById(R.id.title);
                        emptyView = root.findViewById(R.id.empty_view);
                    }

                    @Override
                    public void onUpdateViews(TopicBean model, final int position) {
                        super.onUpdateViews(model, position);
                        if (model != null) {
                            title.setText(model.content);
                            // Type 1 hides empty_view and uses the history icon; type 2 shows
                            // empty_view and uses the hot icon.
                            if(itemViewType == 1){
                                emptyView.setVisibility(View.GONE);
                                title.setCompoundDrawablesWithIntrinsicBounds(
                                        ContextCompat.getDrawable(BaseApplication.app, R.drawable.moment_search_topic_history_icon),null,null,null);
                            }else{
                                emptyView.setVisibility(View.VISIBLE);
                                title.setCompoundDrawablesWithIntrinsicBounds(
                                        ContextCompat.getDrawable(BaseApplication.app, R.drawable.moment_search_topic_hot_icon),null,null,null);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(TopicBean model, int position) {

                    }

                    @Override
                    public void onLongClickItem(TopicBean topicBean, int position) {

                    }
                };
            } else {
                // Every other view type is a selectable topic row.
                return new MomentSearchTopicItem() {
                    @Override
                    public void onClickItem(TopicBean model, int position) {
                        super.onClickItem(model, position);
                        if(model != null){
                            // Returns the tapped topic to the caller and closes the screen; a null
                            // model is ignored and nothing is returned.
                            setResult(RESULT_OK, new Intent().putExtra("topic", model));
                            finish();
                        }
                    }
                };
            }
        }
    }
}
