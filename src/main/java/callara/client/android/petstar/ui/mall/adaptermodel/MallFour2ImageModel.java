/*
 * Binds one mall section into a layout with four fixed image slots, plus an optional title bar and
 * a spacing strip. bind() hides the whole row when there is no bean. Otherwise it sizes and
 * colours the spacing view, adds or removes the title view by section type, and fills the slots
 * from the scenes list. Subclasses supply the Activity used to build the title view and handle
 * slot clicks, which reach onClickGoodsItem with a zero-based slot index.
 */
package callara.client.android.petstar.ui.mall.adaptermodel;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.mall.view.MallItemTitleView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class MallFour2ImageModel extends YCEpoxyModelWithHolder<MallFour2ImageModel.InnerHolder> {

    /**
     * May be null. bind() then hides the root view and skips every helper, which all read this
     * field without a null check.
     */
    private MallScenesBean mMallScenesBean;

    public MallFour2ImageModel(MallScenesBean mallScenesBean) {
        mMallScenesBean = mallScenesBean;
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_four_imgs_horizontal;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        if (mMallScenesBean == null) {
            holder.mRootView.setVisibility(View.GONE);
        } else {
            holder.mRootView.setVisibility(View.VISIBLE);
            setSpacingView(holder);
            setTitleView(holder);
            setData(holder);
        }
    }

    private void setSpacingView(InnerHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.mSpeView.getLayoutParams();
        // The spacing view's height comes from the bean in pixels, and its background comes from
        // the bean's colour string, with the bg_color resource passed as the second argument.
        layoutParams.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(layoutParams);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }

    private void setTitleView(InnerHolder holder) {
        // 类型 1 和 2 需要显示标题栏
        if (mMallScenesBean.type == 1 || mMallScenesBean.type == 2) {
            if (holder.mMallItemTitleView == null) {
                holder.mMallItemTitleView = new MallItemTitleView(getCurrentActivity());
                holder.mLootLayout.addView(holder.mMallItemTitleView, 1);
            }
            holder.mMallItemTitleView.bindData(getCurrentActivity(), mMallScenesBean);
        } else {
            if (holder.mMallItemTitleView != null) {
                holder.mLootLayout.removeViewAt(1);
                holder.mMallItemTitleView = null;
            }
        }
    }


    private void setData(InnerHolder holder) {
        List<MallScenes> scenesList = mMallScenesBean.scenes;

        // With a null or empty scenes list the loop is skipped, and the slots keep the visibility,
        // listener and image from the holder's previous bind.
        if (null != scenesList && !scenesList.isEmpty()) {
            for (int i = 0; i < holder.mLayouts.length; i++) {
                // Slot i shows scene i. Example: 2 scenes make slots 0 and 1 visible and
                // clickable, and hide slots 2 and 3 with their listeners cleared. Scenes past the
                // fourth are never shown.
                if (i < scenesList.size()) {
                    holder.mLayouts[i].setVisibility(View.VISIBLE);
                    holder.mLayouts[i].setOnClickListener(mOnClickListener);
                    MallScenes mallScenes = scenesList.get(i);
                    // A null scene still leaves its slot visible and clickable, but its image is
                    // not changed.
                    if (null != mallScenes) {
                        holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(mallScenes.icon)));
                        // The same WebP URL that was set on the view is passed on to
                        // addReleaseImageUrl.
                        addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(mallScenes.icon));
                    }
                } else {
                    holder.mLayouts[i].setVisibility(View.GONE);
                    holder.mLayouts[i].setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Caches the row's views once per inflated layout so each bind only updates them.
     */
    class InnerHolder extends YCEpoxyHolder {

        private FrescoImageView[] mIcons = new FrescoImageView[4];
        private RelativeLayout[] mLayouts = new RelativeLayout[4];
        /**
         * The two id arrays match index for index, so slot i uses rl_layout(i+1) and icon(i+1).
         * The array lengths must stay at four to match mLayouts and mIcons.
         */
        private int[] mIconIds = new int[]{R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4};
        private int[] mLayoutIds = new int[]{R.id.rl_layout1, R.id.rl_layout2, R.id.rl_layout3, R.id.rl_layout4};

        private View mRootView;
        private View mSpeView;
        private MallItemTitleView mMallItemTitleView;
        /**
         * The container that receives the title view at index 1.
         */
        private LinearLayout mLootLayout;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            mRootView = view;
            mSpeView = view.findViewById(R.id.spacing);
            mLootLayout = (LinearLayout) view.findViewById(R.id.root_layout);

            for (int i = 0; i < mLayoutIds.length; i++) {
                mLayouts[i] = (RelativeLayout) view.findViewById(mLayoutIds[i]);
            }

            for (int i = 0; i < mIconIds.length; i++) {
                mIcons[i] = (FrescoImageView) view.findViewById(mIconIds[i]);
            }
        }
    }

    /**
     * One listener is shared by all four slots and gets the slot index from the clicked view's id.
     * Example: a click on rl_layout3 calls onClickGoodsItem with index 2.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.rl_layout1) {
                onClickGoodsItem(mMallScenesBean, 0);
            } else if (v.getId() == R.id.rl_layout2) {
                onClickGoodsItem(mMallScenesBean, 1);
            } else if (v.getId() == R.id.rl_layout3) {
                onClickGoodsItem(mMallScenesBean, 2);
            } else if (v.getId() == R.id.rl_layout4) {
                onClickGoodsItem(mMallScenesBean, 3);
            }
        }
    };

    /**
     * Used both to construct the title view and to bind its data.
     */
    public abstract Activity getCurrentActivity();

    /**
     * Receives the bound bean and the zero-based slot index, 0 to 3.
     */
    public abstract void onClickGoodsItem(MallScenesBean mallScenesBean, int shownum);


}
