/*
 * Shows party lists in a two-tab pager: tab 0 lists all parties and tab 1 the feed parties, with a
 * marker view on the feed tab that flags new activity. onSafeCreate builds the title bar and views
 * and shows the marker from the stored flag. onSafePostCreate attaches the adapter and then picks
 * the starting tab, which is tab 1 when the "toFeed" extra is true. Selecting a tab reloads its
 * fragment and sends a statistics event, and clicking the tab already selected scrolls its list to
 * the top. Reaching the feed tab hides the marker and stores a count of 0, while onSafeResume
 * fetches a fresh count only when the marker is hidden.
 */
package callara.client.android.petstar.ui.party;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.PartyPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class SharePartyActivity extends PetstarActivity {
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    /**
     * Marker for new feed activity: visible while the stored or fetched count is positive, and
     * hidden with the count reset to 0 once the user opens tab 1.
     */
    private View mNewParty;
    private ViewPager mViewPager;
    /**
     * Both list fragments are created lazily by ShareFragmentAdapter.getItem and cached here so
     * the tab listeners can reach them; each stays null until the pager first asks for its page,
     * hence the null checks.
     */
    private SharePartyListFragment mFeedSharePartyListFragment;
    private SharePartyListFragment mAllSharePartyListFragment;

    public static void launch(final Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SharePartyActivity.class));
        }
    }

    /**
     * The "toFeed" extra makes onSafePostCreate open tab 1 and is passed on to the feed fragment
     * when it is built.
     */
    public static void launchToFeedParty(final Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SharePartyActivity.class)
                    .putExtra("toFeed", true));
        }
    }

    @Override
    protected void onSafeCreate(final Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_share_party);
        initTitleBar();
        initView();
        initMsgTip();
    }

    private void initView() {
        mNewParty = findViewById(R.id.new_party);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // With only two pages, a limit of 2 keeps both fragments attached, so switching tabs does
        // not rebuild the other list.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.margin_20));
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the all-parties list and 1 the feed list, matching the order of
                // TITLES and getItem in ShareFragmentAdapter.
                if (position == 0) {
                    if (mAllSharePartyListFragment != null) {
                        mAllSharePartyListFragment.initData();
                    }
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12039));
                } else if (position == 1) {
                    // Opening the feed tab counts as seeing the new activity; storing 0 keeps
                    // initMsgTip from showing the marker again. The visibility check skips the
                    // store write when the marker is already hidden.
                    if (mNewParty.getVisibility() == View.VISIBLE) {
                        mNewParty.setVisibility(View.GONE);
                        PartyPreferencesStore.resetNewActivityMsg(getLoginAccount(), 0);
                    }
                    if (mFeedSharePartyListFragment != null) {
                        mFeedSharePartyListFragment.initData();
                    }
                    StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12040));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPagerSlidingTabStrip.setOnTabItemClickListener(new PagerSlidingTabStrip.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int oldPosition, int newPosition) {
                // Only a click on the tab already selected acts here; moving to another tab is
                // handled by onPageSelected above.
                if (oldPosition == newPosition) {
                    if (newPosition == 0) {
                        if (mAllSharePartyListFragment != null) {
                            mAllSharePartyListFragment.gotoListTop();
                        }
                    } else if (newPosition == 1) {
                        if (mNewParty.getVisibility() == View.VISIBLE) {
                            mNewParty.setVisibility(View.GONE);
                            PartyPreferencesStore.resetNewActivityMsg(getLoginAccount(), 0);
                        }
                        if (mFeedSharePartyListFragment != null) {
                            mFeedSharePartyListFragment.gotoListTop();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets the marker's initial state from the flag stored for the logged-in account, before any
     * server check in onSafeResume.
     */
    private void initMsgTip() {
        boolean result = PartyPreferencesStore.hasNewActivityMsg(getLoginAccount());
        if (result) {
            mNewParty.setVisibility(View.VISIBLE);
        } else {
            mNewParty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The adapter must be set on the pager before setViewPager, so that the tab strip can
        // build its tabs from the adapter's titles.
        final ShareFragmentAdapter viewPagerAdapter = new ShareFragmentAdapter(
                getSupportFragmentManager());
        mViewPager.setAdapter(viewPagerAdapter);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        // The tab choice is posted so it runs after the pager and strip are wired.
        // launchToFeedParty sets "toFeed" to true, giving item 1; plain launch sets no extra, so
        // the default false gives item 0. Passing false skips the scroll animation.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(getIntent().getBooleanExtra("toFeed", false) ? 1 : 0, false);
            }
        });
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // The count is requested only while the marker is hidden; once shown, it stays until the
        // user opens the feed tab.
        if (mNewParty.getVisibility() == View.GONE) {
            registController(PartyController.getInstance().myActivityDynamic(getLoginAccount(),
                    new Listener<Long>() {
                        @Override
                        public void onNext(Controller controller, Long result) {
                            // A count of 3 shows the marker and stores 3; null, 0 or a negative
                            // value hides it and stores 0.
                            if (result != null && result > 0) {
                                mNewParty.setVisibility(View.VISIBLE);
                                PartyPreferencesStore.resetNewActivityMsg(getLoginAccount(), result);
                            } else {
                                mNewParty.setVisibility(View.GONE);
                                PartyPreferencesStore.resetNewActivityMsg(getLoginAccount(), 0);
                            }
                        }
                    }));
        }
    }

    private void initTitleBar() {
        final TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleViewIsGone();
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Pages come from the activity's cached fragment fields, so getItem returns the same instance
     * each time the pager asks while that field is set. The two titles fix the page count at 2.
     */
    public class ShareFragmentAdapter extends FragmentStatePagerAdapter {
        private final String[] TITLES = {
                PetStringUtil.getString(R.string.pet_text_983),
                PetStringUtil.getString(R.string.pet_text_342)};

        public ShareFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount is 2, so the pager only asks for positions 0 and 1; any other position
            // would yield null.
            Fragment fragment = null;
            if (position == 0) {
                if (mAllSharePartyListFragment == null) {
                    mAllSharePartyListFragment = SharePartyListFragment.newAllPartiesInstance();
                }
                fragment = mAllSharePartyListFragment;
            } else if (position == 1) {
                if (mFeedSharePartyListFragment == null) {
                    // Forwards the "toFeed" extra to the feed fragment; with plain launch, which
                    // sets no extra, the default true is passed.
                    mFeedSharePartyListFragment = SharePartyListFragment.newFeedPartiesInstance(getIntent().getBooleanExtra("toFeed", true));
                }
                fragment = mFeedSharePartyListFragment;
            }
            return fragment;
        }
    }
}
