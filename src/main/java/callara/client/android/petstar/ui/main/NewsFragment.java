/*
 * Shows news as a horizontal category tag strip above a ViewPager that holds one NewsListFragment
 * per category. The tag view reports its cached and loaded category lists through callbacks, and
 * these feed the pager's adapter. The adapter is built lazily the first time the fragment becomes
 * visible. In low-memory mode it is torn down again when the fragment is hidden, and the page
 * index is kept so it can be restored. Category updates from the common event bus and results from
 * the category editor change the pages or the selection. The page the adapter marks as primary
 * becomes mCurrentFragment, which receives stop-video, scroll-to-top and back-key requests.
 */
package callara.client.android.petstar.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.NewsCatesUpdateEvent;
import callara.client.android.petstar.ui.news.NewsCategoryActivity;
import callara.client.android.petstar.ui.news.NewsListFragment;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.NewsHorizonTagView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsFragment extends PetstarFragment {
    public static final String IS_LAUNCH_FROM_RECOMMEND = "isLaunchFromRecommend";
    public static boolean isPlayVideoInMobileNet = false;
    /**
     * Request code passed to NewsCategoryActivity.launch and matched again in
     * onSafeActivityResult.
     */
    private static final int REQUEST_CATE = 1;

    private NewsHorizonTagView mNewsHorizonTagView;
    private LoadingView mLoadingView;
    private ViewPager mViewPager;
    /**
     * Set only by the adapter's setPrimaryItem overrides, so it stays null until the pager has
     * reported a primary page.
     */
    private NewsListFragment mCurrentFragment;
    /**
     * Null until the first visible callback builds it, and set back to null when the low-memory
     * teardown runs on hide.
     */
    private NewsColumnFragmentAdapter mFragmentAdapter;
    /**
     * Category id of the selected column; onSkinChange and the category editor result use it to
     * reselect a page by id rather than by index.
     */
    private long mCurrSelColumnId = 0;
    /**
     * Page index saved just before the low-memory teardown, and reapplied when the adapter is next
     * built.
     */
    private int mLastViewPagerPosition;

    /**
     * Stores hasBackButton in the arguments bundle; nothing in this class reads it back.
     */
    public static NewsFragment newInstance(boolean hasBackButton) {
        NewsFragment fragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasBackButton", hasBackButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Raises the skin module's isNeedRecordChangeView flag only while the layout inflates;
        // onSafeViewCreated lowers it after createSkinView has processed the new view. The cast
        // requires the host to be a PetstarActivity.
        if (((PetstarActivity) getActivity()).getSkinModule() != null) {
            ((PetstarActivity) getActivity()).getSkinModule().isNeedRecordChangeView = true;
        }
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        if (((PetstarActivity) getActivity()).getSkinModule() != null) {
            ((PetstarActivity) getActivity()).getSkinModule().createSkinView(view);
            ((PetstarActivity) getActivity()).getSkinModule().isNeedRecordChangeView = false;
        }
        // initView must run first, because the tag view and pager it looks up are used by every
        // later callback.
        initView(view);
        initLocalReadNewsList();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration lets onEventMainThread receive NewsCatesUpdateEvent; onSafeRelease
        // unregisters it.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        if (isVisibleToUser) {
            // The adapter is built from whatever category list the tag view holds at this moment,
            // which may be empty until a tag callback supplies data.
            if (mFragmentAdapter == null) {
                mFragmentAdapter = new NewsColumnFragmentAdapter(getChildFragmentManager());
                mFragmentAdapter.setData(mNewsHorizonTagView.getNewsCatesBean());
                mViewPager.setAdapter(mFragmentAdapter);
                // The saved index is restored in a posted runnable so it runs after the pager has
                // taken the new adapter. Index 0 is already the default, so it is skipped; for
                // example, a teardown on page 3 reopens page 3.
                if (mLastViewPagerPosition > 0) {
                    mViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            mViewPager.setCurrentItem(mLastViewPagerPosition);
                        }
                    });
                }
            }
            checkData();
        } else {
            // Leaving the screen stops any video in the current page.
            stopPlayVideo();
            // Teardown happens only for hint-driven hides in low-memory mode. Removing the adapter
            // lets the pager drop its page fragments, and the next visible callback rebuilds them
            // from scratch.
            if (isHappenedInSetUserVisibleHintMethod && ProxyApplication.isLowmemoryOperationMode()) {
                mLastViewPagerPosition = mViewPager.getCurrentItem();
                mViewPager.setAdapter(null);
                mFragmentAdapter = null;
            }
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (isVisibleToUser() && mNewsHorizonTagView != null) {
            mNewsHorizonTagView.onCheckData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsCatesUpdateEvent event) {
        // Events without a non-empty default list are ignored.
        if (event != null && event.newsCatesListBean != null
                && event.newsCatesListBean.defaultList != null && !event.newsCatesListBean.defaultList.isEmpty()) {
            // If the adapter has not been built, or was torn down, the event is dropped and the
            // tag view keeps its old data.
            if (mFragmentAdapter != null && mNewsHorizonTagView != null && mViewPager != null) {
                final NewsCatesListBean mCatesListBean = event.newsCatesListBean;
                // resetData returns the position to select in the new list, and that position is
                // applied after the pager rebinds.
                final int currentSelPosition = mNewsHorizonTagView.resetData(mCatesListBean.defaultList);
                // A fresh adapter is installed, so the pager recreates every page for the new
                // category list instead of reusing the old fragments.
                mFragmentAdapter = new NewsColumnFragmentAdapter(getChildFragmentManager());
                mFragmentAdapter.setData(mCatesListBean.defaultList);
                mViewPager.setAdapter(mFragmentAdapter);
                mNewsHorizonTagView.notifyDataSetChanged();
                // Posted so the selection lands after setAdapter has taken effect; false skips the
                // scroll animation.
                mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(currentSelPosition, false);
                    }
                });
            }
        }
    }

    /**
     * Re-sets the same adapter so the pager rebuilds its pages under the new skin. It then
     * reselects the column by category id, because the reset may change the pager's position.
     */
    public void onSkinChange() {
        if (mNewsHorizonTagView != null && mViewPager != null && mFragmentAdapter != null) {
            mNewsHorizonTagView.resetView();
            mCurrSelColumnId = mNewsHorizonTagView.getCurrSelColumnId();
            mViewPager.setAdapter(mFragmentAdapter);
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    // Linear search over the tag view's categories; if the saved id is no longer
                    // present, the pager stays where setAdapter left it.
                    for (int i = 0; i < mNewsHorizonTagView.getNewsCatesBean().size(); i++) {
                        if (mNewsHorizonTagView.getNewsCatesBean().get(i).categoryId == mCurrSelColumnId) {
                            mViewPager.setCurrentItem(i, false);
                            break;
                        }
                    }
                }
            });
        }
    }

    private void setNewsHorizonTagVisibility(int visibility) {
        if (mNewsHorizonTagView != null) {
            mNewsHorizonTagView.setVisibility(visibility);
        }
    }

    //初始化界面
    private void initView(View view) {
        initTitleBar();

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Keeps two pages on each side of the current one alive, with a 20-pixel gap between
        // pages.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setPageMargin(20);
        mNewsHorizonTagView = (NewsHorizonTagView) view.findViewById(R.id.horizontal_tag_view);
        // Tag-view callbacks. onCacheComplete and onNext skip mFragmentAdapter while it is absent
        // (not yet built by a visible callback, or torn down in low-memory mode).
        mNewsHorizonTagView.setOnClickItem(new NewsHorizonTagView.OnTagViewChange() {
            @Override
            public void onLoadTagError() {
                // On a tag load error the fail view is shown, and tapping it retries loadTagData.
                mLoadingView.setLoadFailVisible(true);
                mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                    @Override
                    public void onClickFailView() {
                        mNewsHorizonTagView.loadTagData();
                    }
                });
            }

            @Override
            public void onCacheComplete(List<NewsCatesBean> cateList) {
                // Empty or null lists change nothing. Unlike onNext, this path neither ends the
                // loading state nor refreshes the tag view.
                if (cateList != null && !cateList.isEmpty()){
                    setNewsHorizonTagVisibility(View.VISIBLE);
                    if (mFragmentAdapter != null) {
                        mFragmentAdapter.setData(cateList);
                    }
                    mNewsHorizonTagView.pageTabStripSetViewPager(mViewPager);
                }
            }

            @Override
            public void onNext(List<NewsCatesBean> cateList) {
                // Loading ends before the list check, so an empty result still hides the loading
                // view.
                mLoadingView.setLoading(false);
                if (cateList != null && !cateList.isEmpty()){
                    setNewsHorizonTagVisibility(View.VISIBLE);
                    if (mFragmentAdapter != null) {
                        mFragmentAdapter.setData(cateList);
                    }
                    mNewsHorizonTagView.pageTabStripSetViewPager(mViewPager);
                    mNewsHorizonTagView.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoadTagCacheFail() {
                // With no cache, the strip stays hidden and the loading text shows until onNext
                // delivers categories.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                setNewsHorizonTagVisibility(View.GONE);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                NewsCatesBean catesBean = mNewsHorizonTagView.getItem(i);
                if(catesBean != null) {
                    Map<String, Object> params = new ArrayMap<>();
                    // The statistics event carries the newly selected category id.
                    params.put("type", catesBean.categoryId);
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12209, params));
                }
                // Stops playback on every page change so video does not keep running off screen.
                stopPlayVideo();
            }

            @Override
            public void onClickItem(int oldPosition, int newPosition) {
                // Tapping the already-selected tag scrolls that list to the top; tapping a
                // different tag only stops video.
                if (oldPosition == newPosition) {
                    if (mCurrentFragment != null) {
                        mCurrentFragment.setScrollViewTop();
                    }
                } else {
                    stopPlayVideo();
                }
            }

            @Override
            public void onClickAddTag(int selectIndex, NewsCatesListBean catesBean) {
                StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(35004001));
                // The editor's result returns through onSafeActivityResult under REQUEST_CATE.
                NewsCategoryActivity.launch(NewsFragment.this, selectIndex, catesBean, REQUEST_CATE);
            }
        });

        if (Helper.isFullScreen()) {
            // In full-screen mode the tag strip gets a 25dp top margin.
            UIUtils.setMargins(mNewsHorizonTagView, 0, ScreenUtils.dp2px(getContext(), 25), 0, 0);
        }
    }

    public void stopPlayVideo() {
        if (mCurrentFragment != null) {
            mCurrentFragment.stopPlayVideo();
        }
    }

    private void initTitleBar() {
        // Looks the title bar up through getRootView() rather than the view passed to initView.
        TitleBar titleBar = (TitleBar) getRootView().findViewById(R.id.titleBar);
        titleBar.setTitleView("");
        titleBar.setLeftViewIsGone();
        titleBar.setRightView2IsVisible();
    }

    public void setScrollViewTop() {
        if (mCurrentFragment != null) {
            mCurrentFragment.setScrollViewTop();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mNewsHorizonTagView != null) {
            mNewsHorizonTagView.release();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Only the category editor's request with result code 17 is handled.
            if (requestCode == REQUEST_CATE && resultCode == 17) {
                // Defaults to 0 when the extra is absent. With category ids [5, 9, 12] and a
                // returned 9, the loop picks position 1.
                long categoryId = data.getLongExtra("categoryId", 0);
                int currSelPosition = 0;
                boolean hasCategoryId = false;
                for (int i = 0; i < mNewsHorizonTagView.getNewsCatesBean().size(); i++) {
                    if (mNewsHorizonTagView.getNewsCatesBean().get(i).categoryId == categoryId) {
                        currSelPosition = i;
                        hasCategoryId = true;
                        mCurrSelColumnId = categoryId;
                        break;
                    }
                }
                // With no match, neither the selection nor mCurrSelColumnId changes.
                if (hasCategoryId) {
                    mViewPager.setCurrentItem(currSelPosition, false);
                }
            }
        }
    }

    private void initLocalReadNewsList() {
        // Requests the locally stored read-news list for the logged-in account and hands the
        // returned value to registController.
        registController(NewsController.getInstance().getLocalNewsReadList(getLoginAccount(), null));
    }

public boolean onBackPressed() {
    // Returns true only when a current page exists and its onBackKeyDown consumes the key.
    return (mCurrentFragment != null && mCurrentFragment.onBackKeyDown());
}

    /**
     * Pages the categories by position, creating a new NewsListFragment for each page that the
     * FragmentStatePagerAdapter asks for.
     */
    private class NewsColumnFragmentAdapter extends FragmentStatePagerAdapter {
        private List<NewsCatesBean> mAdapterNewsColumnBeans;

        public NewsColumnFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Copies the incoming list, so later changes to the caller's list do not alter the page
         * count. Null becomes an empty list, and the pager is notified every time.
         */
        public void setData(List<NewsCatesBean> newsColumnBeans) {
            if (newsColumnBeans == null) {
                mAdapterNewsColumnBeans = new ArrayList<>();
            } else {
                mAdapterNewsColumnBeans = new ArrayList<>(newsColumnBeans);
            }
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // No bounds check is made here; the pager only asks for positions below getCount.
            return NewsListFragment.getInstance(mAdapterNewsColumnBeans.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns an empty title for out-of-range positions or a missing list.
            return mAdapterNewsColumnBeans != null && mAdapterNewsColumnBeans.size() > position ? mAdapterNewsColumnBeans.get(position).categoryName : "";
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object != null && object instanceof NewsListFragment) {
                mCurrentFragment = (NewsListFragment) object;
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object != null && object instanceof NewsListFragment) {
                mCurrentFragment = (NewsListFragment) object;
            }
        }

        @Override
        public int getCount() {
            // Reports zero pages until setData has been called.
            return mAdapterNewsColumnBeans == null ? 0 : mAdapterNewsColumnBeans.size();
        }
    }

}
