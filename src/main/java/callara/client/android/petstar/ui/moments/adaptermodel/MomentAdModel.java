/*
 * Epoxy-style model that shows the first image of an ad post as a wide banner. Taps pass the
 * post's open type and redirect URL to the subclass. The holder finds the image and a top spacer
 * and fixes the banner aspect ratio once. bind fills these from the stored post, which the
 * constructor or setup provides.
 */
package callara.client.android.petstar.ui.moments.adaptermodel;

import android.view.View;

import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class MomentAdModel extends YCEpoxyModelWithHolder<MomentAdModel.MomentAdHolder> {
    private MomentPostBean momentPostBean;

    public MomentAdModel(MomentPostBean momentPostBean) {
        this.momentPostBean = momentPostBean;
    }

    @Override
    protected MomentAdHolder createNewHolder() {
        return new MomentAdHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_homepage_ads_item;
    }

    @Override
    public void bind(MomentAdHolder holder) {
        super.bind(holder);
        // With a null post, null list or empty list, bind changes nothing, so a reused holder
        // keeps its previous image, listener and spacer state.
        if (momentPostBean != null && momentPostBean.imageUrls != null && !momentPostBean.imageUrls.isEmpty()) {
            // Only the first image is used; any further entries are ignored.
            ImageUrlBean adBean = momentPostBean.imageUrls.get(0);
            holder.adImageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(adBean.image)));
            holder.adImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The listener reads the model's field at tap time, so a later setup call
                    // changes what a tap reports even before the next bind.
                    onClcikItem(momentPostBean.openType, momentPostBean.redirectUrl);
                }
            });
            // The spacer's visibility is asked of the subclass on each bind with an image.
            holder.topMarginView.setVisibility(isShowMargin() ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Replaces the post without building a new model; the view only reflects it on the next bind.
     */
    public void setup(MomentPostBean momentPostBean) {
        this.momentPostBean = momentPostBean;
    }

    public abstract boolean isShowMargin();

    public abstract void onClcikItem(int openType, String url);

    class MomentAdHolder extends YCEpoxyHolder {
        private FrescoImageView adImageView;
        private View topMarginView;

        @Override
        protected void bindView(View view) {
            topMarginView = view.findViewById(R.id.top_margin);
            adImageView = (FrescoImageView) view.findViewById(R.id.img);
            // The 2.6 ratio is applied once when the holder binds its views, so every ad shares
            // the same banner shape.
            adImageView.setAspectRatio(2.6f);
        }
    }
}
