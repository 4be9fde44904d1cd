/*
 * Shows a post search result with a title view and up to three square thumbnails. A video post
 * instead shows one square cover plus a video icon. The three image slots are looked up in
 * onBindViews and reused on each bind. onUpdateViews therefore sets visibility on every slot each
 * time, hiding whatever an earlier post left. Click handlers are empty here, and the topic-link
 * callback is left to subclasses.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

/**
 * Title: MomentSearchPostItem
 * <p>
 * Description:
 * 帖子(集合)
 * </p>
 */
public abstract class MomentSearchPostItem extends AdapterItem<MomentPostBean> {
    public TextView mTvTitle;
    /**
     * Fixed three slots; the loop in onUpdateViews runs indices 0 to 2, so the array size and that
     * bound must change together.
     */
    private FrescoImageView[] mImgsView = new FrescoImageView[3];
    private ImageView mVideoIcon;

    @Override
    public int getLayoutResId() {
        return R.layout.moment_search_post_item_view;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        mTvTitle = (TextView) view.findViewById(R.id.title);
        mImgsView[0] = (FrescoImageView) view.findViewById(R.id.img1);
        mImgsView[1] = (FrescoImageView) view.findViewById(R.id.img2);
        mImgsView[2] = (FrescoImageView) view.findViewById(R.id.img3);
        //视频图标
        mVideoIcon = (ImageView) view.findViewById(R.id.img_ic_video);
    }

    @Override
    public void onUpdateViews(MomentPostBean model, int position) {
        super.onUpdateViews(model, position);
        // A null model leaves every view exactly as the previous bind left it.
        if (model != null) {
            if (model.isVideo()) {
                //视频封面
                mImgsView[0].setVisibility(View.VISIBLE);
                mImgsView[1].setVisibility(View.GONE);
                mImgsView[2].setVisibility(View.GONE);
                // Aspect ratio 1 keeps the cover square, matching the non-video thumbnails.
                mImgsView[0].setAspectRatio(1);
                // The cover comes from model.getImageUrl() rather than the imageUrls list, passed
                // through ImageDisplayer.getWebP160PicUrl.
                mImgsView[0].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.getImageUrl())));
                mVideoIcon.setVisibility(View.VISIBLE);
            } else {
                //视频播放图标
                mVideoIcon.setVisibility(View.GONE);
                for (int i = 0; i < 3; i++) {
                    // Slots past the list size are hidden, as are all three when imageUrls is
                    // null. For example, two images show slots 0 and 1 and hide slot 2.
                    if (model.imageUrls != null && i < model.imageUrls.size()) {
                        final ImageUrlBean bean = model.imageUrls.get(i);
                        mImgsView[i].setVisibility(View.VISIBLE);
                        mImgsView[i].setAspectRatio(1);
                        // A null entry still makes its slot visible, but with an empty URI string.
                        mImgsView[i].setImageURI(UriUtils.parseUri(bean == null ? "" : ImageDisplayer.getWebP160PicUrl(bean.image)));
                    } else {
                        mImgsView[i].setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onClickItem(MomentPostBean model, int position) {

    }

    @Override
    public void onLongClickItem(MomentPostBean model, int position) {

    }

    public abstract void onClickTopicLink(TopicBean bean);
}
