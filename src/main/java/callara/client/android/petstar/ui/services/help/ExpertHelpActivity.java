/*
 * Shows a pull-to-refresh list of help posts for the selected help category and race. A head item
 * sits above the posts and holds a horizontal strip of recommended professionals, two tool entries
 * and the category/type menu. Data loads in a chain: the category list comes first and selects its
 * first entry, then that category's recommended professionals, and only then the first page of
 * posts through the PageDataLoader, whose listener fills PostAdapter. mCurrentCategory, mRaceId
 * and mExpertList are shared by the loader callbacks, the head item and the menu popups, and a
 * popup selection clears the posts and restarts part of the chain. Event bus subscriptions apply
 * deletions and new posts made elsewhere, and a result from the detail screen updates a post's
 * review count.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.ProfessionalController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ExpertHelpDeleteEvent;
import callara.client.android.library.events.ExpertHelpPublishCompleteEvent;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.ProfessionalListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpItem;
import callara.client.android.petstar.ui.services.tools.DiseaseWikiChoiceRaceActivity;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.viewpagerindicator.CircleCountIndicator;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExpertHelpActivity extends PetstarActivity {
    private PullToRefreshView mPullToRefreshView;

    private RecyclerView mRecyclerView;
    private PostAdapter mPostAdapter;

    /**
     * Categories from the last non-empty category response. It stays null until one arrives, and
     * while it is null updateData restarts the chain from the category request.
     */
    private List<HelpCategoryBean> mHelpCategoryList;
    /**
     * Selected category. Its type filters both the recommended list and the post pages, and no
     * page request is sent while it is null.
     */
    public HelpCategoryBean mCurrentCategory;
    /**
     * Race choices for the type popup, filled in onSafePostCreate. A popup position indexes this
     * list.
     */
    private List<PetRaceBean> mRacesList = new ArrayList<>();
    /**
     * Race id sent with every page request. It starts at 0, the id of the first entry in
     * mRacesList.
     */
    private long mRaceId;

    private PageDataLoader<GetExpertHelpListBean> mHelpsPageDataLoader;
    private ExpertHelpMainHeadItem mExpertHelpMainHeadItem;
    /**
     * Recommended professionals for the current category. Null means they were never loaded, which
     * makes updateData fetch them before the first page.
     */
    private List<ProfessionalBean> mExpertList;

    /**
     * Each of these three fields holds the latest request of one kind. A new request of that kind
     * can then cancel the old one, and onSafeRelease cancels all three.
     */
    private Controller mLastController;
    private Controller mLastRecommedListController;
    private Controller mLastCategoryListController;

    /**
     * Pixel sizes for the professional strip, computed once in onSafeCreate.
     */
    private int mExpertListItemWidth;
    private int mExpertListDividerWidth;
    private int mExpertListDividerHeight;

    private HelpMenuManager mMenuManager;

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertHelpActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_help_main);
        // Fits four items across the screen after 40dp of margin. For a 1080px screen at 3 pixels
        // per dp, (1080 - 120) / 4 gives 240px per item.
        mExpertListItemWidth = (ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dp2px(getContext(), 40)) / 4;
        mExpertListDividerWidth = ScreenUtils.dp2px(getContext(), 8);
        mExpertListDividerHeight = ScreenUtils.dp2px(getContext(), 10);
        // Order matters: initPageLoader uses mRecyclerView, mMenuManager and mPullToRefreshView,
        // which initView sets.
        initTitleBar();
        initView();
        initPageLoader();
    }

    private void initView() {

        mRecyclerView = (RecyclerView) findViewById(R.id.post_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Skips the divider at position 0, where the head item sits, so only post rows get
        // separators.
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), ContextCompat.getColor(BaseApplication.app, R.color.e7e7e7)) {
            @Override
            public boolean isNeedDivider(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return super.isNeedDivider(position);
                }
            }

        });
        // With no item animator, changes from setData, insertData, removeData and updateItem show
        // at once.
        mRecyclerView.setItemAnimator(null);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the recommended list without letting it start a page load, because
                // updateData(false) below starts the page itself or, when categories are missing,
                // the whole chain.
                loadExpertList(false, false);
                updateData(false);
            }
        });
        mExpertHelpMainHeadItem = new ExpertHelpMainHeadItem(getActivity(), mRecyclerView);
        // The menu manager works with both the head item's type layout and the activity's own
        // type_layout view, and its scroll listener is handed to the page loader.
        mMenuManager = new HelpMenuManager(mExpertHelpMainHeadItem.typeLayout, findViewById(R.id.type_layout));
        mMenuManager.setOnMenuClickListener(new HelpMenuManager.OnMenuClickListener() {
            @Override
            public void onClickMenu(HelpMenuManager.TYPE type, View rootView) {
                if (type == HelpMenuManager.TYPE.TYPE) {
                    showTypePopWindow(rootView);
                } else {
                    showCategoryPopWindow(rootView);
                }
            }
        });
        mMenuManager.attach();
    }

    private void initPageLoader() {
        // The last argument is 5 on Wi-Fi and 2 otherwise.
        mHelpsPageDataLoader = new PageDataLoader<GetExpertHelpListBean>(mRecyclerView, mMenuManager.getScrollListener(), false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // With no category selected, no request is sent and the loader gets no callback
                // until the category chain sets one.
                if (mCurrentCategory != null) {
                    // Cancels the previous page request so that a late reply for an older category
                    // or race cannot reach the shared listener.
                    cancelController(mLastController);
                    mLastController = ExpertHelpController.getInstance().getAllHelpList(getLoginAccount(), needCache, mCurrentCategory.type, mRaceId, pageNextNo, pageSize, listener);
                    registController(mLastController);
                }
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                if (mCurrentCategory != null) {
                    cancelController(mLastController);
                    // Next pages skip the cache. The first page instead takes needCache from the
                    // caller.
                    mLastController = ExpertHelpController.getInstance().getAllHelpList(getLoginAccount(), false, mCurrentCategory.type, mRaceId, pageNextNo, pageSize, listener);
                    registController(mLastController);
                }
            }
        };
        // Hands the pull-to-refresh view and the head item to the loader, which uses the head item
        // for its loading, empty and failure views.
        mHelpsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);

        mHelpsPageDataLoader.setDepositLoadingViewHeadItem(mExpertHelpMainHeadItem);
        // Page results from both load methods above arrive at this one listener, which fills
        // mPostAdapter.
        mHelpsPageDataLoader.setDelegateLoadListener(getExpertHelpListsListener());

        // The adapter starts empty, so onSafeCheckData sees no data and starts the first load.
        mPostAdapter = new PostAdapter(null);
        mRecyclerView.setAdapter(mPostAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // This registration is undone in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        initPetRaceBean();
    }

    private void initPetRaceBean() {
        // Ids are not consecutive: the list holds 0 to 4 and then 7. A popup position maps to an
        // id through this order, so position 5 selects id 7.
        PetRaceBean all = new PetRaceBean(0, PetStringUtil.getString(R.string.all), null);
        mRacesList.add(all);

        PetRaceBean dog = new PetRaceBean(1, PetStringUtil.getString(R.string.pet_category_dog), null);
        mRacesList.add(dog);

        PetRaceBean cat = new PetRaceBean(2, PetStringUtil.getString(R.string.pet_category_cat), null);
        mRacesList.add(cat);

        PetRaceBean rabbit = new PetRaceBean(3, PetStringUtil.getString(R.string.race_rabbit), null);
        mRacesList.add(rabbit);

        PetRaceBean mouse = new PetRaceBean(4, PetStringUtil.getString(R.string.race_mouse), null);
        mRacesList.add(mouse);

        PetRaceBean tortoise = new PetRaceBean(7, PetStringUtil.getString(R.string.race_tortoise), null);
        mRacesList.add(tortoise);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and the loader is idle, so returning to the screen does
        // not repeat a running or finished load.
        if (mPostAdapter.isDataEmpty() && !mHelpsPageDataLoader.isLoadingData()) {
            updateData(true);
        }
    }

    /**
     * Starts the chain at its first missing link: categories, then the recommended list, then the
     * first page. For example, with categories present and mExpertList empty, a cached call
     * reloads the recommended list, which then loads the page, while an uncached call goes
     * straight to the page.
     */
    private void updateData(boolean needCache) {
        if (mHelpCategoryList == null || mCurrentCategory == null) {
            loadCategoryData(needCache);
        } else if (mExpertList == null || (mExpertList.isEmpty() && needCache)) {
            loadExpertList(needCache, true);
        } else {
            mHelpsPageDataLoader.loadFirstPageData(needCache);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels all three outstanding requests so that no callback touches the views after
        // release.
        cancelController(mLastController);
        cancelController(mLastRecommedListController);
        cancelController(mLastCategoryListController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mHelpsPageDataLoader != null) {
            mHelpsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mPostAdapter);
    }

    /**
     * Fetches the current category's recommended professionals and redraws the head item with
     * them. When isNeedLoadPagedata is set, the first post page is loaded after the cached result,
     * the network result or an error. This means posts still load when the recommended list fails.
     */
    private void loadExpertList(boolean needCache, boolean isNeedLoadPagedata) {
        if (mCurrentCategory != null) {
            cancelController(mLastRecommedListController);
            mLastRecommedListController = ProfessionalController.getInstance().getRecommendList(getLoginAccount(), needCache, mCurrentCategory.type, new Listener<ProfessionalListBean>() {
                // Per-request flag that stops the network reply or an error from starting the
                // first page again once it has been started.
                boolean isLoaddata = false;

                @Override
                public void onCacheComplete(Controller controller, ProfessionalListBean result) {
                    mExpertList = result.professionalList;
                    mExpertHelpMainHeadItem.onUpdateViews();
                    if (isNeedLoadPagedata) {
                        isLoaddata = true;
                        mHelpsPageDataLoader.loadFirstPageData(needCache);
                    }
                }

                @Override
                public void onNext(Controller controller, ProfessionalListBean result) {
                    // The network reply replaces any list taken from the cache.
                    mExpertList = result.professionalList;
                    mExpertHelpMainHeadItem.onUpdateViews();

                    if (isLoaddata == false && isNeedLoadPagedata) {
                        isLoaddata = true;
                        mHelpsPageDataLoader.loadFirstPageData(needCache);
                    }
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);
                    if (isLoaddata == false && isNeedLoadPagedata) {
                        isLoaddata = true;
                        mHelpsPageDataLoader.loadFirstPageData(needCache);
                    }
                }
            });
        }
    }

    private void loadCategoryData(boolean needCache) {
        cancelController(mLastCategoryListController);
        // The first cached or network reply that carries categories starts the recommended list.
        // The isLoadExpertList flag then stops the other reply from starting it a second time.
        mLastCategoryListController = ExpertHelpController.getInstance().getCategoryList(getLoginAccount(), true, new Listener<CategoryListBean>() {
            boolean isLoadExpertList;

            @Override
            public void onCacheComplete(Controller controller, CategoryListBean result) {
                if (result.categorys != null && !result.categorys.isEmpty()) {
                    mHelpCategoryList = result.categorys;
                    // Each non-empty reply makes the first category the selection, so the network
                    // reply resets a selection made from the cached list.
                    mCurrentCategory = result.categorys.get(0);
                    // Refreshes the type-to-icon map that the post rows read.
                    mPostAdapter.setCategoryMap(result.categorys);
                    isLoadExpertList = true;
                    ExpertHelpActivity.this.loadExpertList(needCache, true);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With nothing shown yet, a cache miss switches the head item to its loading view
                // while the network request runs.
                if (mPostAdapter.getData().isEmpty()) {
                    mHelpsPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onNext(Controller controller, CategoryListBean result) {
                if (result.categorys != null && !result.categorys.isEmpty()) {
                    mCurrentCategory = result.categorys.get(0);
                    mPostAdapter.setCategoryMap(result.categorys);
                    mHelpCategoryList = result.categorys;
                    if (!isLoadExpertList) {
                        isLoadExpertList = true;
                        ExpertHelpActivity.this.loadExpertList(needCache, true);
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // Stops the pull-to-refresh animation as failed. An empty list gets the failure
                // view. Otherwise a toast keeps the rows, and the recommended list is still tried
                // for whatever category is set; loadExpertList does nothing when that category is
                // null.
                mPullToRefreshView.setRefreshFail();
                if (mPostAdapter.getData().isEmpty()) {
                    mHelpsPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                    if (!isLoadExpertList) {
                        isLoadExpertList = true;
                        ExpertHelpActivity.this.loadExpertList(needCache, true);
                    }
                }

            }
        });
    }


    /**
     * One listener serves first and next page loads. isLoadFirstData tells them apart, so a first
     * page replaces the rows and later pages append to them.
     */
    private Listener<GetExpertHelpListBean> getExpertHelpListsListener() {
        return new Listener<GetExpertHelpListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpListBean result) {
                // A null or empty result leaves the current rows unchanged.
                if (result.helps != null && !result.helps.isEmpty()) {
                    if (mHelpsPageDataLoader.isLoadFirstData()) {
                        mPostAdapter.setData(result.helps);
                    } else {
                        mPostAdapter.addDatas(result.helps);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpListBean result) {
                if (result.helps != null && !result.helps.isEmpty()) {
                    if (mHelpsPageDataLoader.isLoadFirstData()) {
                        mPostAdapter.setData(result.helps);
                    } else {
                        mPostAdapter.addDatas(result.helps);
                    }
                }

                // Paging stays on while the rows shown are fewer than the count from the server.
                // If the first page falls short of the page size while more rows remain, the next
                // page is fetched at once. For example, with a page size of 20, a first page of 12
                // rows and a count of 50, both checks pass and a second page is requested.
                if (result.helps != null && !result.helps.isEmpty() && mPostAdapter.getDataCount() < result.count) {
                    if (!mHelpsPageDataLoader.isLoadMoreEnabled()) {
                        mHelpsPageDataLoader.setLoadMoreEnabled(true);
                        // hasFootView reads isLoadMoreEnabled, so the adapter must recompute its
                        // header and footer after the flag changes.
                        mPostAdapter.updateHeaderAndFooter();
                    }

                    if (mHelpsPageDataLoader.isLoadFirstData() && mPostAdapter.getDataCount() < mHelpsPageDataLoader.getPageSize()) {
                        mHelpsPageDataLoader.loadNextPageData();
                    }
                } else {
                    // An empty reply, or a list that has reached the count, turns paging off.
                    if (mHelpsPageDataLoader.isLoadMoreEnabled()) {
                        mHelpsPageDataLoader.setLoadMoreEnabled(false);
                        mPostAdapter.updateHeaderAndFooter();
                    }
                }

            }

            @Override
            public void onComplete(Controller controller) {
                // The empty-state view appears only when the request finished with no rows at all.
                if (mPostAdapter.isDataEmpty()) {
                    mHelpsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // Shows the failure view when no rows exist. Otherwise a toast reports the error
                // and the loaded rows stay.
                if (mPostAdapter.isDataEmpty()) {
                    mHelpsPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        titleBar.setRightView(PetStringUtil.getString(R.string.publish_help));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Nothing opens when interceptAvatar returns true. Otherwise the account check
                // decides where the tap leads.
                if (!InterceptUtils.interceptAvatar()) {
                    launchPulishIfBindAccount(null);
                }
            }
        });

        View searchView = findViewById(R.id.search_view);
        searchView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Search opens with the all-types filter, unless interceptVistor returns true.
                if (!InterceptUtils.interceptVistor())
                    SearchExpertHelpActivity.launch(ExpertHelpActivity.this, ExpertHelpBean.TYPE_All);
            }
        });
    }


    /**
     * Proceeds for a login type of 1 or an account with a bound phone; any other account gets the
     * bind-phone screen. With a professional given, the publish screen opens only when isAnswer is
     * true, and a busy toast shows otherwise. A null model opens the general publish screen.
     */
    private void launchPulishIfBindAccount(ProfessionalBean model) {
        Account account = AccountManager.getInstance().getLoginAccount();
        if (account.getLoginType() == 1 || account.isBindPhone()) {
            if (model != null) {
                if (!model.isAnswer()) {
                    ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.ask_professional_busy));
                } else {
                    ExpertHelpPublishActivity.launch(getActivity(), model);
                }
            } else {
                ExpertHelpPublishActivity.launch(getActivity());
            }
        } else {
            BindMobileActivity.launchFromExpertHelp(getActivity());
        }
    }

    /**
     * Head row of the post list. It binds the professional strip and the tool entries, and the
     * loader also uses it as its loading, empty and failure view.
     */
    private class ExpertHelpMainHeadItem extends WithLoadingViewHeadItem {

        private RecyclerView brainTeamRecyclerView;
        private BrainTeamRecyclerAdapter brainTeamRecyclerAdapter;
        private CircleCountIndicator circlePageIndicator;
        private View diseaseCheckView;
        private View diseaseWikiView;
        private TextView typeTitle;
        private View typeLayout;

        /**
         * The indicator has two dots. The first is lit while item 0 is the first visible
         * professional, and the second once the strip scrolls past it.
         */
        private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (position > 0) {
                    circlePageIndicator.setCurrentItem(1);
                } else {
                    circlePageIndicator.setCurrentItem(0);
                }
            }
        };

        public ExpertHelpMainHeadItem(Activity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        public int getContentLayoutResId() {
            return R.layout.exper_help_main_head_item;
        }


        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            diseaseWikiView = root.findViewById(R.id.disease_wiki);
            diseaseCheckView = root.findViewById(R.id.disease_check);
            typeLayout = root.findViewById(R.id.type_layout);
            typeTitle = (TextView) root.findViewById(R.id.type_title_text);
            brainTeamRecyclerView = (RecyclerView) root.findViewById(R.id.brain_teams_recycler_view);
            circlePageIndicator = (CircleCountIndicator) root.findViewById(R.id.indicator);
            // The adapter starts empty, and onUpdateViews fills it from mExpertList.
            brainTeamRecyclerAdapter = new BrainTeamRecyclerAdapter(null);
        }


        @Override
        public void onSetViews() {
            super.onSetViews();
            brainTeamRecyclerView.setLayoutManager(new LinearLayoutManager(ExpertHelpActivity.this.getContext(), LinearLayoutManager.HORIZONTAL, false));
            brainTeamRecyclerView.setItemAnimator(null);
            brainTeamRecyclerView.setAdapter(brainTeamRecyclerAdapter);
            brainTeamRecyclerView.addOnScrollListener(mOnScrollListener);

            circlePageIndicator.setCount(2);
            circlePageIndicator.setFillColor(Color.parseColor("#cacaca"));
            circlePageIndicator.setPageColor(Color.parseColor("#e8e8e8"));
            // Each tool entry opens its screen and records its own statistics event.
            diseaseWikiView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    DiseaseWikiChoiceRaceActivity.launch(ExpertHelpActivity.this.getActivity());
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(35006017));
                }
            });
            diseaseCheckView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(35006001));
                    PublicWebViewActivity.launch(ExpertHelpActivity.this.getActivity(), "http://www.app.example/examine/examine.jsp", PetStringUtil.getString(R.string.disease_check));
                }
            });

        }

        @Override
        public void onClickLoadFailView() {
            // Tapping the failure view restarts the chain from its first missing link, using the
            // cache.
            updateData(true);
        }

        @Override
        public int getLoadingViewHeight() {
            // Sizes the loading view to the list's measured height, converted from pixels to dp.
            return ScreenUtils.px2dp(ExpertHelpActivity.this.getContext(), mRecyclerView.getMeasuredHeight());
        }

        @Override
        public void onUpdateViews() {
            // loadExpertList calls this after each result. It hides the strip and its title when
            // the list is empty, and otherwise shows them and rewinds the strip to the first item.
            super.onUpdateViews();
            brainTeamRecyclerAdapter.setData(mExpertList);
            if (brainTeamRecyclerAdapter.isDataEmpty()) {
                brainTeamRecyclerView.setVisibility(View.GONE);
                typeTitle.setVisibility(View.GONE);
            } else {
                brainTeamRecyclerView.scrollToPosition(0);
                typeTitle.setVisibility(View.VISIBLE);
                brainTeamRecyclerView.setVisibility(View.VISIBLE);
            }

            // Four items fill the screen width, so the indicator shows only when a fifth item
            // exists and the strip can scroll.
            if (brainTeamRecyclerAdapter.getDataCount() > 4) {
                circlePageIndicator.setVisibility(View.VISIBLE);
            } else {
                circlePageIndicator.setVisibility(View.GONE);
            }

            if (mCurrentCategory != null) {
                // Keeps the menu label in step with the selected category.
                mMenuManager.updateClassifyViewText(mCurrentCategory.name);
            }
        }


        public class BrainTeamRecyclerAdapter extends CommonRcvAdapter<ProfessionalBean> {

            protected BrainTeamRecyclerAdapter(List<ProfessionalBean> data) {
                super(data);
            }

            @Override
            public AdapterItem<ProfessionalBean> onCreateItem(int itemViewType) {
                return new AdapterItem<ProfessionalBean>() {
                    public TextView anserHimView;//回答他
                    public LinearLayout rootLayout;
                    public FrescoImageView icon;
                    public TextView name;
                    public TextView description;
                    public ImageView vipIcon;

                    @Override
                    public int getLayoutResId() {
                        return R.layout.brain_team_list_item;
                    }

                    @Override
                    public void onBindViews(View root) {
                        super.onBindViews(root);
                        vipIcon = (ImageView) root.findViewById(R.id.vip_icon);
                        anserHimView = (TextView) root.findViewById(R.id.anser_him);
                        rootLayout = (LinearLayout) root.findViewById(R.id.root_layout);
                        icon = (FrescoImageView) root.findViewById(R.id.icon);
                        name = (TextView) root.findViewById(R.id.name);
                        description = (TextView) root.findViewById(R.id.description);
                        // Fixes the description width to the computed item width and caps the name
                        // at it, so each item takes a quarter of the usable width.
                        description.setLayoutParams(new LinearLayout.LayoutParams(mExpertListItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                        name.setMaxWidth(mExpertListItemWidth);
                    }

                    @Override
                    public void onUpdateViews(final ProfessionalBean model, int position) {
                        super.onUpdateViews(model, position);
                        // The first item gets the full divider width on its left and the others
                        // three quarters; every item gets one quarter on its right. Neighbours are
                        // therefore one full divider apart: at 3 px per dp the divider is 24px,
                        // the first item's left padding is 24, the others' is 18 and the right
                        // padding is 6, giving 6 + 18 = 24.
                        if (position == 0) {
                            rootLayout.setPadding(mExpertListDividerWidth, mExpertListDividerHeight, mExpertListDividerWidth / 4, mExpertListDividerHeight);
                        } else {
                            rootLayout.setPadding(mExpertListDividerWidth * 3 / 4, mExpertListDividerHeight, mExpertListDividerWidth / 4, mExpertListDividerHeight);
                        }

                        icon.setImageURI(model.getBigIconUri());
                        name.setText(model.name);
                        description.setText(model.title);
                        // Types 1 and 2 each show their own badge drawable, and any other type
                        // hides the badge.
                        if (model.professionalType == 1) {
                            vipIcon.setVisibility(View.VISIBLE);
                            vipIcon.setBackgroundResource(R.drawable.professional_doyen_icon);
                        } else if (model.professionalType == 2) {
                            vipIcon.setVisibility(View.VISIBLE);
                            vipIcon.setBackgroundResource(R.drawable.professional_exper_icon);
                        } else {
                            vipIcon.setVisibility(View.GONE);
                        }
                        // The listener is set on every bind and captures this row's model, so a
                        // recycled view acts on the professional it currently shows.
                        anserHimView.setOnClickListener(new OnNotFastClickListener() {
                            @Override
                            public void onSafeClickNotFast(View view) {
                                //0:普通 1:达人 2:专家
                                Map<String, Object> statisticsParamsMap = new ArrayMap<>();
                                // Records the professional's type with the event before the
                                // publish checks run.
                                statisticsParamsMap.put("type", model.professionalType);
                                StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(35006004, statisticsParamsMap));
                                if (!InterceptUtils.interceptAvatar()) {
                                    launchPulishIfBindAccount(model);
                                }
                            }
                        });
                    }

                    @Override
                    public void onClickItem(ProfessionalBean model, int position) {
                        // A tap on the item outside the answer button opens the professional's
                        // profile.
                        ProfessionalSpaceActivity.launch(ExpertHelpActivity.this.getActivity(), model, model.uid);
                    }

                    @Override
                    public void onLongClickItem(ProfessionalBean model, int position) {
                    }
                };
            }
        }
    }


    public class PostAdapter extends CommonRcvAdapter<ExpertHelpBean> {

        /**
         * Maps a category type to its small icon. setCategoryMap adds or overwrites entries by
         * type and removes none.
         */
        private Map<Integer, String> mCategoryMap = new ArrayMap<>();

        protected PostAdapter(List<ExpertHelpBean> data) {
            super(data);
        }

        public void setCategoryMap(List<HelpCategoryBean> categoryList) {
            for (HelpCategoryBean bean : categoryList) {
                mCategoryMap.put(bean.type, bean.smallIcon);
            }
            notifyDataSetChanged();
        }


        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the activity's single head item, so the loader and the adapter drive the
            // same view.
            return mExpertHelpMainHeadItem;
        }

        @Override
        public AdapterItem<ExpertHelpBean> onCreateItem(int itemViewType) {
            return new ExpertHelpItem() {
                @Override
                public Map<Integer, String> getCategoryMap() {
                    return PostAdapter.this.mCategoryMap;
                }

                @Override
                public void onClickItem(ExpertHelpBean model, int position) {
                    super.onClickItem(model, position);
                    // Request code 352 is the one onSafeActivityResult checks for.
                    ExpertHelpDetailActivity.launchForResult(ExpertHelpActivity.this.getActivity(), model, 352);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while more rows are being loaded beneath existing ones.
            return mHelpsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mHelpsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(ExpertHelpActivity.this.getActivity(), mRecyclerView);
        }

        /**
         * Puts a new post ahead of the first post that is not pinned, so pinned posts stay on top.
         * For example, with [top, top, plain] it inserts at index 2. With an empty list, or a list
         * where every post is pinned, nothing is inserted.
         */
        public void insertDataToList(ExpertHelpBean help) {
            int firstNotTopPosition = -1;
            List<ExpertHelpBean> list = getData();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                ExpertHelpBean model = list.get(i);
                if (!model.isTop()) {
                    firstNotTopPosition = i;
                    break;
                }
            }
            if (firstNotTopPosition >= 0) {
                insertData(firstNotTopPosition, help);
            }
        }

        /**
         * Removes the first row with the given id. With no match, the list is unchanged.
         */
        public void deleteData(long deleteExpertHelpId) {
            List<ExpertHelpBean> list = getData();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                ExpertHelpBean model = list.get(i);
                if (model.id == deleteExpertHelpId) {
                    removeData(i);
                    break;
                }
            }
        }

        /**
         * Sets reviewCount on the matching post and redraws that row. Despite the parameter name,
         * it is called with the id of any post returned from the detail screen.
         */
        public void updateReviewCount(long deleteExpertHelpId, int reviewCount) {
            List<ExpertHelpBean> list = getData();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                ExpertHelpBean model = list.get(i);
                if (model.id == deleteExpertHelpId) {
                    model.reviewCount = reviewCount;
                    updateItem(i);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExpertHelpDeleteEvent event) {
        // Removes a post deleted elsewhere from the list.
        mPostAdapter.deleteData(event.helpId);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Handles only a RESULT_OK reply to request 352. The data must carry the bean as a
        // serializable extra under "ExpertHelpBean".
        if (requestCode == 352 && resultCode == Activity.RESULT_OK) {
            ExpertHelpBean expertHelpBean = (ExpertHelpBean) data.getSerializableExtra("ExpertHelpBean");
            if (expertHelpBean != null) {
                mPostAdapter.updateReviewCount(expertHelpBean.id, expertHelpBean.reviewCount);
            }
        }
    }

    private void showCategoryPopWindow(View typeLayout) {
        // Ignored while a refresh runs. When categories are not loaded yet, a tap reloads them
        // instead of opening the popup.
        if (!mPullToRefreshView.isRefreshing()) {
            if (mHelpCategoryList != null && mHelpCategoryList.size() != 0 && mCurrentCategory != null) {
                final int size = mHelpCategoryList.size();
                mMenuManager.showcategoryPopWindow(typeLayout, new DroppyClickCallbackInterface() {
                    @Override
                    public void call(View v, int id) {
                        // id is a position in mHelpCategoryList, and positions out of range are
                        // ignored. Statistics are recorded only for positions after the first.
                        // Picking the current type does nothing; a new type clears the posts and
                        // reloads the recommended list with cache, which then loads the first
                        // page.
                        if (id < size) {
                            HelpCategoryBean bean = mHelpCategoryList.get(id);
                            if (id > 0) {
                                Map<String, Object> statisticsParamsMap = new ArrayMap<>();
                                statisticsParamsMap.put("type", id);
                                StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(35006002, statisticsParamsMap));
                            }
                            if (bean.type != mCurrentCategory.type) {
                                mCurrentCategory = bean;
                                mRecyclerView.scrollToPosition(0);
                                mMenuManager.hideOuterMenu();
                                mPostAdapter.clearDatas();
                                loadExpertList(true ,true);
                            }
                        }
                    }
                }, mHelpCategoryList, mCurrentCategory);
            } else {
                loadCategoryData(true);
            }
        }
    }

    private void showTypePopWindow(View typeLayout) {
        if (!mPullToRefreshView.isRefreshing()) {
            mMenuManager.showTypePopWindow(typeLayout, new DroppyClickCallbackInterface() {
                @Override
                public void call(View v, int position) {
                    // The position maps into mRacesList, and only ids 1 and 2 are recorded. A new
                    // race clears the rows and reloads only the first page, because the
                    // recommended list request does not take the race.
                    int id = mRacesList.get(position).id;
                    if (id == 1 || id == 2) {
                        Map<String, Object> statisticsParamsMap = new ArrayMap<>();
                        statisticsParamsMap.put("type", id);
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(35006003, statisticsParamsMap));
                    }
                    if (mRaceId != id) {
                        mRaceId = id;
                        mRecyclerView.scrollToPosition(0);
                        mMenuManager.hideOuterMenu();
                        mPostAdapter.clearDatas();
                        mHelpsPageDataLoader.loadFirstPageData(true);
                    }
                }
            }, mRacesList, mRaceId);
        }
    }

    @Override
    public void onBackPressed() {
        // The menu manager handles back first, and the activity closes only when it returns true.
        if (mMenuManager.onBackPressed()) {
            super.onBackPressed();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ExpertHelpPublishCompleteEvent event) {
        // Inserts a newly published post only when its type matches the selected category.
        if (mCurrentCategory != null && mCurrentCategory.type == event.mType) {
            // A race id of 0 accepts every new help. Otherwise the race of the help's pet must
            // match the selected race.
            if (mRaceId == 0 || (event.petBean != null && event.petBean.breed != null && mRaceId == event.petBean.breed.raceId)) {
                mPostAdapter.insertDataToList(event.expertHelpBean);
            }
        }
    }
}
