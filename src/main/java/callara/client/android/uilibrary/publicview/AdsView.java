/*
 * Shows ad pictures in a ViewPager and advances it on a timer. Ads reach mAds through bindData,
 * either called directly or from the controller started by loadData, which binds both cached and
 * fresh results. Each bind rebuilds every page, returns to the first page and restarts the timer.
 * The timer runs only between startViewpagerScroll and stopViewpagerScroll, and only when there
 * are two or more ads. release stops the timer and cancels any pending load.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of ads: one picture per AdBean in a pager that turns by itself every few seconds while
 * started. A tap on a picture reports its AdBean. The view hides itself when there is no ad.
 * The ads come from bindData, or from the server for one place (AdBean.ADS_TYPE_*).
 */
public class AdsView extends FrameLayout {

    /** Time each ad stays before the pager turns to the next. */
    private static final long SCROLL_INTERVAL = 4000;

    public interface OnAdsViewClickListener {
        void onClick(AdBean adBean);
    }

    private final ViewPager mViewPager;
    private final List<AdBean> mAds = new ArrayList<>();
    private OnAdsViewClickListener mListener;
    private Controller mController;
    /**
     * 0 means no place has been set; checkData and setTypeAndListener load nothing for it.
     */
    private int mPlaceType;
    /**
     * True between startViewpagerScroll and stopViewpagerScroll; scheduleScroll posts nothing
     * while it is false.
     */
    private boolean mScrollStarted;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAds.size() > 1) {
                // Wraps to the first page after the last: with 3 ads, page 2 goes to (2 + 1) % 3 =
                // 0, with animation.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mAds.size(), true);
            }
            // Reposts itself, so one runnable keeps turning pages until it is stopped.
            scheduleScroll();
        }
    };

    public AdsView(Context context) {
        this(context, null);
    }

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(new AdsPagerAdapter());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Stays hidden until a bind brings at least one ad.
        setVisibility(GONE);
    }

    public void bindData(List<AdBean> ads, OnAdsViewClickListener listener) {
        mListener = listener;
        mAds.clear();
        if (ads != null) {
            mAds.addAll(ads);
        }
        // Because getItemPosition answers POSITION_NONE, this rebuilds every page, so the pictures
        // and tap targets match the new list.
        mViewPager.getAdapter().notifyDataSetChanged();
        mViewPager.setCurrentItem(0, false);
        setVisibility(mAds.isEmpty() ? GONE : VISIBLE);
        // Restarts the interval from now, or leaves it stopped when fewer than two ads remain.
        scheduleScroll();
    }

    /** Loads the ads of a place for the signed-in account (cached ones first when needCache). */
    public void loadData(int placeType, boolean needCache, final OnAdsViewClickListener listener) {
        mPlaceType = placeType;
        mListener = listener;
        // The previous request is cancelled before a new one starts, and only the newest
        // controller is kept.
        if (mController != null) {
            mController.cancel();
        }
        mController = BusinessControllers.getInstance().getAdverts(AccountManager.getInstance().getLoginAccount(),
                needCache, true, placeType, new Listener<AdListBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, AdListBean result) {
                        // A null result binds an empty list, which hides the view.
                        bindData(result != null ? result.ads : null, listener);
                    }

                    @Override
                    public void onNext(Controller controller, AdListBean result) {
                        bindData(result != null ? result.ads : null, listener);
                    }
                });
    }

    /** Sets the place and tap listener that checkData loads with; the first time, loads at once. */
    public void setTypeAndListener(int placeType, OnAdsViewClickListener listener) {
        mPlaceType = placeType;
        mListener = listener;
        // Loads only while mController is null, that is before any load or after release, and
        // never for place 0; other calls just update what checkData uses.
        if (mController == null && placeType != 0) {
            loadData(placeType, true, listener);
        }
    }

    /** Loads the ads again for the place set before. */
    public void checkData() {
        // Does nothing until a nonzero place has been set.
        if (mPlaceType != 0) {
            loadData(mPlaceType, true, mListener);
        }
    }

    public void startViewpagerScroll() {
        mScrollStarted = true;
        scheduleScroll();
    }

    public void stopViewpagerScroll() {
        mScrollStarted = false;
        removeCallbacks(mScrollRunnable);
    }

    private void scheduleScroll() {
        // Removing first keeps at most one runnable pending, however often this is called.
        removeCallbacks(mScrollRunnable);
        if (mScrollStarted && mAds.size() > 1) {
            postDelayed(mScrollRunnable, SCROLL_INTERVAL);
        }
    }

    public void release() {
        stopViewpagerScroll();
        // Dropping the controller lets a later setTypeAndListener load again.
        if (mController != null) {
            mController.cancel();
            mController = null;
        }
    }

    private class AdsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mAds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the test.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is treated as gone on notifyDataSetChanged and recreated from mAds.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final AdBean adBean = mAds.get(position);
            FrescoImageView imageView = new FrescoImageView(container.getContext());
            // A null imageUrl leaves the picture empty, but the page can still be tapped.
            if (adBean.imageUrl != null) {
                imageView.setImageURI(Uri.parse(adBean.imageUrl));
            }
            imageView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // mListener is read at tap time, so a later bind or load changes which
                    // listener the pages report to.
                    if (mListener != null) {
                        mListener.onClick(adBean);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
