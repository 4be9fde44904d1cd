/*
 * Shows a walk's photos in an auto-scrolling pager, next to an animated running-pet GIF and a
 * running background view. The photo list comes from the hosting WalkTrackActivity's WalkBean when
 * the view is built, and later from updataView. The pager's auto-scroll and the background
 * animation run only while the fragment is visible to the user. They are released when the
 * fragment is released. A button hands control back to the activity's map fragment.
 */
package callara.client.android.petstar.ui.walk;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.bean.WalkpetImageUrlBean;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.support.FrescoUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.WalkpetRuningBgView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public class WalkTrackAmusementFragment extends PetstarFragment {
    /**
     * Read once in onSafeViewCreated, before the adapter exists, because instantiateItem sizes
     * every page from it.
     */
    private int mScreenWidth;
    private AutoScrollViewPager mViewPager;
    private PhotoAdapter mPhotoAdapter;
    private WalkpetRuningBgView mWalkpetRuningBgView;
    private FrescoImageView mWalkingRunningVeiw;

    /**
     * Takes no arguments; all data is pulled from the hosting activity once the view exists.
     */
    public static WalkTrackAmusementFragment newInstance() {
        WalkTrackAmusementFragment fragment = new WalkTrackAmusementFragment();
        return fragment;
    }

    @Override
    public
    @Nullable
    View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means this call applies no parent layout params to the
        // layout's root view.
        return inflater.inflate(R.layout.fragment_walk_tarck_amusement, null, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Must be set before initView, since the adapter's first instantiateItem reads
        // mScreenWidth.
        mScreenWidth = ScreenUtils.getScreenWidth(getActivity());
        initView(view);
    }

    private void initView(View view) {
        mViewPager = (AutoScrollViewPager) view.findViewById(R.id.viewPager);
        mViewPager.setInterval(5000);
        mViewPager.setPageMargin(ScreenUtils.dp2px(getContext(), 20));
        // The hosting activity must be a WalkTrackActivity or this cast fails; its current
        // WalkBean seeds the pager.
        mPhotoAdapter = new PhotoAdapter(((WalkTrackActivity) getActivity()).getWalkBean());
        mViewPager.setAdapter(mPhotoAdapter);

        RelativeLayout mapModeSwitchBtn = (RelativeLayout) view.findViewById(R.id.map_mode_btn);
        // Passes true to the activity's switch back to the map view.
        mapModeSwitchBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ((WalkTrackActivity) getActivity()).switchToWalkTrackMapFragment(true);
            }
        });

        mWalkpetRuningBgView = (WalkpetRuningBgView) view.findViewById(R.id.walking_bg);
        mWalkingRunningVeiw = (FrescoImageView) view.findViewById(R.id.walking_running);

        // The running-pet GIF is read from the app's assets, not from the network.
        Uri uri = FrescoUtils.getUriFromAsset(getContext(), "walking_pet_amusement.gif");
        mWalkingRunningVeiw.setGifImageURI(uri);
    }

    /**
     * Replaces the image list and rebuilds every page, because getItemPosition reports all pages
     * as stale; a null bean keeps the old list but still refreshes.
     */
    public void updataView(WalkBean walkBean) {
        mPhotoAdapter.setData(walkBean);
        mPhotoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSafeVisibilityChanged(boolean visibleToUser, boolean isInnerSetUserVisibleHint) {
        super.onSafeVisibilityChanged(visibleToUser, isInnerSetUserVisibleHint);
        // Auto-scroll and the background animation follow visibility, so neither runs while the
        // fragment is hidden.
        if (visibleToUser) {
            startViewpagerScroll();
            mWalkpetRuningBgView.start();
        } else {
            stopViewpagerScroll();
            mWalkpetRuningBgView.stop();
        }
    }

    private void stopViewpagerScroll() {
        // Stops only when the pager itself is visible; a hidden pager is left as it is.
        if (mViewPager != null && mViewPager.getVisibility() == View.VISIBLE) {
            mViewPager.stopAutoScroll();
        }

    }

    /**
     * Used on final release: stops scrolling, then frees the pager's auto-scroll resources.
     */
    private void releaseViewPagerScroll() {
        if (mViewPager != null) {
            mViewPager.stopAutoScroll();
            mViewPager.releaseAutoScroll();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        releaseViewPagerScroll();
    }

    private void startViewpagerScroll() {
        if (mViewPager != null) {
            mViewPager.startAutoScroll();
        }
    }

    /**
     * Builds one square page per image URL in the walk's image list.
     */
    private class PhotoAdapter extends PagerAdapter {
        private List<WalkpetImageUrlBean> mDataList;
        private View mRootView;
        private FrescoImageView image;

        private PhotoAdapter(WalkBean walkBean) {
            if (walkBean != null) {
                mDataList = walkBean.getImageUrls();
            }
        }

        public void setData(WalkBean walkBean) {
            if (walkBean != null) {
                mDataList = walkBean.getImageUrls();
            }
        }

        @Override
        public int getCount() {
            // A null list, for example from a null WalkBean, shows zero pages.
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key and the view are the same
            // object.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page
            // instead of reusing them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.walk_pet_recreation_viewpager_item, container, false);
            mRootView = view.findViewById(R.id.root_layout);
            image = (FrescoImageView) view.findViewById(R.id.image);
            int dp100 = ScreenUtils.dp2px(getActivity(), 100);
            // Page side is screen width minus 100dp, e.g. 1080 px minus 300 px at density 3 gives
            // a 780 by 780 px page.
            int width = mScreenWidth - dp100;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
            mRootView.setLayoutParams(layoutParams);

            // Reached only when getCount is above zero, so mDataList is non-null here; a null
            // entry leaves the image empty.
            WalkpetImageUrlBean walkpetImageUrlBean = mDataList.get(position);
            if (walkpetImageUrlBean != null) {
                Uri uri = UriUtils.parseUri(walkpetImageUrlBean.image);
                // Local file URIs load with a 128dp by 128dp size; anything else, including an
                // unparsable string, goes through the WebP URL conversion.
                if (uri != null && ResourceUtils.isFileScheme(uri)) {
                    image.setImageURI(uri, ScreenUtils.dp2px(getActivity(), 128), ScreenUtils.dp2px(getActivity(), 128));
                } else {
                    image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(walkpetImageUrlBean.image)));
                }
            }

            // The returned view becomes the key that isViewFromObject and destroyItem receive.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
