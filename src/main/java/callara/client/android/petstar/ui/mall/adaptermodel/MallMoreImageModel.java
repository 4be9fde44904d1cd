/*
 * Binds one mall section as a horizontal row of images whose count, width and height come from the
 * bean's showDetail, and adds a title bar and a spacing strip. Unlike the fixed four-slot model,
 * the image views are inflated afresh on every bind. The row is cleared first, and each image gets
 * a listener that reports its index to onClickGoodsItem. Subclasses supply the Activity whose
 * inflater builds the images and title view, and they handle clicks.
 */
package callara.client.android.petstar.ui.mall.adaptermodel;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.bean.SceneShowDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.mall.view.MallItemTitleView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class MallMoreImageModel extends YCEpoxyModelWithHolder<MallMoreImageModel.InnerHolder> {

    /**
     * May be null. bind() then hides the root view instead of calling the helpers, which read this
     * field directly.
     */
    private MallScenesBean mMallScenesBean;
    private int mSpeNum = -1;

    public MallMoreImageModel(MallScenesBean mallScenesBean) {
        mMallScenesBean = mallScenesBean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_more_imgs;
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
            addImages(holder, mMallScenesBean);
        }
    }

    private void addImages(InnerHolder holder, final MallScenesBean model) {
        SceneShowDetailBean showDetail = model.showDetail;
        List<MallScenes> scenesList = model.scenes;
        // Clearing first keeps a reused holder from stacking images from earlier binds. When
        // showDetail or the scenes list is missing or empty, the row is left empty.
        holder.mImagesLayout.removeAllViews();
        if (null != showDetail && scenesList != null && !scenesList.isEmpty()) {
            // The screen width is shared equally across showNum images. Example: 1080 px with
            // showNum 3 gives 360 px per image.
            int layoutWidth = ScreenUtils.getScreenWidth(BaseApplication.app) / showDetail.showNum;
            //加0.5四舍五入,宽高比例一样但计算结果可能不一致,不处理的话会出现切割情况
            int layoutHeight = (int) (layoutWidth * (showDetail.ratioHeight / showDetail.ratioWidth) + 0.5);
            // The view count follows showNum and not the scenes list. With fewer scenes, the
            // trailing views get no image but stay clickable with their index. Scenes past showNum
            // are not shown.
            final int scenesSize = showDetail.showNum;
            for (int i = 0; i < scenesSize; i++) {
                // The view is inflated without a parent, so its layout parameters are set
                // explicitly before it is added to the row.
                FrescoImageView mImageIcon = (FrescoImageView) getCurrentActivity().getLayoutInflater().inflate(R.layout.mall_more_imge_model_item, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
                mImageIcon.setLayoutParams(layoutParams);
                holder.mImagesLayout.addView(mImageIcon);
                // A per-iteration final copy lets the anonymous listener report the index of this
                // view.
                final int index = i;
                mImageIcon.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        onClickGoodsItem(model, index);
                    }
                });
                // Guards both a short list and a null entry; either one leaves the view without an
                // image.
                if (scenesList.size() > i && scenesList.get(i) != null) {
                    MallScenes mallScenes = scenesList.get(i);
                    mImageIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(mallScenes.icon)));
                    addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(mallScenes.icon));
                }
            }
        }
    }

    private void setSpacingView(InnerHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.mSpeView.getLayoutParams();
        layoutParams.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(layoutParams);
        // The spacing view's background is taken from the bean's colour string, with the bg_color
        // resource passed as the second argument.
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor,
                ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }

    private void setTitleView(InnerHolder holder) {
        // 类型 1 和 2 需要显示标题栏
        if (mMallScenesBean.type == 1 || mMallScenesBean.type == 2) {
            if (holder.mMallItemTitleView == null) {
                holder.mMallItemTitleView = new MallItemTitleView(getCurrentActivity());
                holder.mRootLayout.addView(holder.mMallItemTitleView, 1);
            }
            holder.mMallItemTitleView.bindData(getCurrentActivity(), mMallScenesBean);
        } else {
            if (holder.mMallItemTitleView != null) {
                holder.mRootLayout.removeViewAt(1);
                holder.mMallItemTitleView = null;
            }
        }
    }

    /**
     * Caches the fixed views of one inflated row; the image children themselves are rebuilt on
     * every bind.
     */
    class InnerHolder extends YCEpoxyHolder {

        private LinearLayout mImagesLayout;
        private View mRootView;
        private View mSpeView;
        private LinearLayout mRootLayout;
        private MallItemTitleView mMallItemTitleView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            mRootView = view;
            mSpeView = view.findViewById(R.id.spacing);
            mRootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
            mImagesLayout = (LinearLayout) view.findViewById(R.id.images_layout);
        }
    }

    /**
     * Provides the layout inflater for the images and the context for the title view.
     */
    public abstract Activity getCurrentActivity();

    /**
     * Called with the bound bean and the zero-based index of the clicked image.
     */
    public abstract void onClickGoodsItem(MallScenesBean mallGoodsBean, int shownum);

}
