/*
 * Hosts a three-page swipeable feed of choice shares, recommended shares and moments, with a tab
 * strip over a ViewPager and a title bar whose right photo button is shown for pages 0 and 1 and
 * hidden for page 2. The lifecycle runs in order: the view is inflated, initView wires the tab
 * strip, title bar and pager, post-create registers on the common event bus, post-resume builds
 * fresh child fragments and a new adapter, and release unregisters. Page indices 0, 1 and 2 follow
 * the list order built in onSafePostResume and are shared by tab clicks, page selection, the event
 * handlers and jumpToListHead. Bus events switch pages or refresh the choice list, and skin
 * changes recolor the tabs and are forwarded to the child pages.
 */
package callara.client.android.petstar.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.JumpToAttentionSharesEvent;
import callara.client.android.petstar.ui.event.JumpToChoiceSharesEvent;
import callara.client.android.petstar.ui.event.JumpToMomentsEvent;
import callara.client.android.petstar.ui.event.JumpToRecommendSharesEvent;
import callara.client.android.petstar.ui.event.RefreshChoiceSharesEvent;
import callara.client.android.petstar.ui.main.share.ChoiceShareListFragment;
import callara.client.android.petstar.ui.main.share.RecommendSharesFragment;
import callara.client.android.petstar.ui.media.picker.MediaPickerActivity;
import callara.client.android.petstar.ui.party.SharePartyActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShowFragment extends PetstarFragment {
    private PagerSlidingTabStrip mPagerSlidingTabStrip;

    private ViewPager mViewPager;

    /**
     * Starts at 0, the pager's default page, so selecting page 0 first changes nothing; it is
     * updated only in onPageSelected and is what makes re-selecting the same page skip the button
     * and statistics work.
     */
    private int mLastViewPagerPosition;

    /**
     * These child references stay null until onSafePostResume runs, which is why every use below
     * checks for null first.
     */
    private ChoiceShareListFragment mChoiceSharesFragment;

    private MomentsFragment mMomentsFragment;
    private RecommendSharesFragment mRecommendSharesFragment;

    public static ShowFragment newInstance() {
        ShowFragment fragment = new ShowFragment();
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns recording on before inflation so the skin module can capture the new views;
        // initView turns it off after createSkinView, so the two steps must stay in this order.
        if (((MainActivity) getActivity()).getSkinModule() != null) {
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = true;
        }
        // With a null parent, the layout params of the layout's root element are not applied.
        View view = inflater.inflate(R.layout.fragment_shared, null);
        return view;
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration here is paired with unregister in onSafeRelease; the subscriber methods
        // below then run on the main thread.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        List<Fragment> fragments = new ArrayList<>();
        // Each call creates new child instances and a new adapter, replacing the stored
        // references, so they always point at the set most recently handed to the pager.
        fragments.add(mChoiceSharesFragment = ChoiceShareListFragment.newInstance());
        fragments.add(mRecommendSharesFragment = RecommendSharesFragment.newInstance());
        fragments.add(mMomentsFragment = MomentsFragment.newInstance());

        // The child fragment manager keeps the pages nested under this fragment's lifecycle.
        ShareFragmentAdapter viewPagerAdapter = new ShareFragmentAdapter(getChildFragmentManager());
        viewPagerAdapter.setData(fragments);
        mViewPager.setAdapter(viewPagerAdapter);
        // The strip is bound after the adapter is set, so it can read tab titles through
        // getPageTitle.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initView(View view) {
        if (((MainActivity) getActivity()).getSkinModule() != null) {
            ((MainActivity) getActivity()).getSkinModule().createSkinView(view);
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = false;
        }
        initTitleBar(view);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pager_tabstrip_shared);
        mPagerSlidingTabStrip.setOnTabItemClickListener(new PagerSlidingTabStrip.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int lastIndex, int newIndex) {
                // Tapping the current tab again scrolls its list back to the top
                if (lastIndex == newIndex) {
                    jumpToListHead(newIndex);
                }
            }
        });
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // For example, swiping from page 0 to page 2 hides the right button and logs
                // 12002; landing on the current page again does neither.
                if (position != mLastViewPagerPosition) {
                    mLastViewPagerPosition = position;
                    if (position == 0) {
                        showTitleRightButton();
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12001));
                    } else if (position == 1) {
                        showTitleRightButton();
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12000));
                    } else if (position == 2) {
                        hideTitleRightButton();
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12002));
                    }
                }
                // Runs on every selection, even a repeat one, so video in the choice and moments
                // pages never keeps playing after a page change.
                stopPlayVideo();
            }
        });

        updateSlidingTabStrip();

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager_shared);
        // With three pages, a limit of 2 keeps every page alive from any position, so the stored
        // child references stay usable after swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.margin_20));
    }

    public void updateSlidingTabStrip() {
        try {
            if (mPagerSlidingTabStrip != null) {
                // Colors are resolved by skin name with a bundled resource fallback; any exception
                // is printed and swallowed, which leaves the previous colors in place.
                mPagerSlidingTabStrip.setIndicatorColor(SkinManager.getInstance().getColor("skin_bg_tab_indicator", R.color.skin_bg_tab_indicator));
                mPagerSlidingTabStrip.setTextColor(SkinManager.getInstance().getColor("skin_tab_indicator_txt", R.color.skin_tab_indicator_txt));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPlayVideo() {
        if (mChoiceSharesFragment != null) {
            mChoiceSharesFragment.stopPlayVideo();
        }
        if (mMomentsFragment != null) {
            mMomentsFragment.stopPlayVideo();
        }
    }

    /**
     * Public entry point that scrolls the page currently shown; it does nothing before the view is
     * created.
     */
    public void jumpToListHead() {
        if (mViewPager != null) {
            jumpToListHead(mViewPager.getCurrentItem());
        }
    }

    /**
     * Indices match the list order built in onSafePostResume; any other index is ignored.
     */
    private void jumpToListHead(int index) {
        if (index == 0) {
            if (mChoiceSharesFragment != null) {
                mChoiceSharesFragment.jumpToListHead();
            }
        } else if (index == 1) {
            if (mRecommendSharesFragment != null) {
                mRecommendSharesFragment.jumpToListHead();
            }
        } else if (index == 2) {
            if (mMomentsFragment != null) {
                mMomentsFragment.jumpToListHead();
            }
        }
    }

    private void initTitleBar(View view) {
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar_shared);
        titleBar.setLeftView(getString(R.string.show_parties));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                SharePartyActivity.launch(getActivity());
            }
        });
        titleBar.setTitleViewIsGone();
        // Shown at start because page 0, which has the button, is the default page.
        showTitleRightButton();
    }

    private void showTitleRightButton() {
        // Looks the bar up from the root view on each call, so it needs the fragment's view to
        // exist already.
        TitleBar titleBar = (TitleBar) getRootView().findViewById(R.id.titleBar_shared);
        titleBar.setRightView(R.drawable.selector_ic_photo);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The statistic is logged before the checks, so the tap is counted even when an
                // interceptor blocks it; the picker opens only when neither check returns true.
                UmengStatistics.addStatisticEvent(12003, "type", 1L);
                if (!InterceptUtils.interceptVistor()){
                    if(!InterceptUtils.interceptAvatar()){
                        MediaPickerActivity.launchToShare(getActivity());
                    }
                }
            }
        });
    }

    private void hideTitleRightButton() {
        TitleBar titleBar = (TitleBar) getRootView().findViewById(R.id.titleBar_shared);
        titleBar.setRightViewIsGone();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshChoiceSharesEvent event) {
        if (mChoiceSharesFragment != null) {
            mChoiceSharesFragment.refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToChoiceSharesEvent event) {
        showTitleRightButton();
        // Passing false switches pages at once, with no smooth scroll.
        mViewPager.setCurrentItem(0, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToRecommendSharesEvent event) {
        showTitleRightButton();
        mViewPager.setCurrentItem(1, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToMomentsEvent event) {
        // Guarded by the moments reference, so the event is ignored until the pages exist; the
        // button is hidden first to match page 2's title bar.
        if (mMomentsFragment != null) {
            hideTitleRightButton();
            mViewPager.setCurrentItem(2, false);
            mMomentsFragment.jumpToListHead();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToAttentionSharesEvent event) {
        // Brings the choice page to the front and scrolls its list to the top, keeping the right
        // button visible as page 0 requires.
        if (mChoiceSharesFragment != null) {
            showTitleRightButton();
            mViewPager.setCurrentItem(0, false);
            mChoiceSharesFragment.jumpToListHead();
        }
    }

    /**
     * Recolors this fragment's tabs, then forwards the change to each child page that already
     * exists.
     */
    public void onSkinChange() {
        LogUtils.e("showFragment : onSkinChange");
        updateSlidingTabStrip();

        if (mChoiceSharesFragment != null) {
            mChoiceSharesFragment.onSkinChange();
        }

        if (mMomentsFragment != null) {
            mMomentsFragment.onSkinChange();
        }

        if (mRecommendSharesFragment != null) {
            mRecommendSharesFragment.onSkinChange();
        }
    }

    /**
     * Only the choice page may consume the back key; returns true when it did, false otherwise.
     */
    public boolean onBackPressed() {
        if (mChoiceSharesFragment != null && mChoiceSharesFragment.onBackKeyDown()) {
            return true;
        }

        return false;
    }

    /**
     * Supplies the page fragments from a private list; FragmentStatePagerAdapter may destroy and
     * rebuild page state as pages leave the window.
     */
    public class ShareFragmentAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> mFragments;

        public ShareFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(List<Fragment> fragments) {
            // A null list becomes an empty one, so getCount returns 0; copying means later changes
            // to the caller's list do not reach the adapter.
            if (fragments == null) {
                this.mFragments = new ArrayList<>();
            } else {
                this.mFragments = new ArrayList<>(fragments);
            }
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Fragment fragment = null;
            if (mFragments != null) {
                fragment = mFragments.get(position);
            }

            // Pages that do not implement ITitleFragment get an empty tab title.
            if (fragment == null || !(fragment instanceof ITitleFragment)) {
                return "";
            } else {
                return ((ITitleFragment) fragment).getTitle();
            }
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Relies on setData having been called; an index outside the list throws.
            return mFragments.get(position);
        }
    }

    /**
     * Implemented by pages that supply their own tab title to the adapter.
     */
    public interface ITitleFragment {
        String getTitle();
    }
}
