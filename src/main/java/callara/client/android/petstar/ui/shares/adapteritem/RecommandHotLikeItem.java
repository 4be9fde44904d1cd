/*
 * Fills one "hot like" recommendation row, using its own layout, from a MomentsRecommend's shares:
 * a tag title, up to four share thumbnails with a video marker, and a "more" control. onBindViews
 * looks up every view once, sets the more text colour, and attaches all tap targets to one
 * OnNotFastClickListener. onUpdateViews relies on those arrays and rewrites every slot on each
 * bind. Taps end in the abstract onClickMore, which takes no model, or onClickIcon, which a
 * subclass implements, with the model field read when the tap happens.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.share.RecommendSharesFragment.MomentsRecommend;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class RecommandHotLikeItem extends AdapterItem<MomentsRecommend> {
    private TextView tvTag;
    private View more;
    private TextView tvMore;
    private FrescoImageView[] icons = new FrescoImageView[4];
    private ImageView[] videoFlags = new ImageView[4];
    /**
     * Slot i consists of icons[i], videoFlags[i] and rllayouts[i], and shows shares.get(i). All
     * three are filled in onBindViews.
     */
    private FrameLayout[] rllayouts = new FrameLayout[4];

    @Override
    public int getLayoutResId() {
        // This is a different layout from the other recommend items, but it must still define the
        // same view ids, because onBindViews looks up each of them.
        return R.layout.item_moment_recom_hot_like;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);

        tvTag = (TextView) rootView.findViewById(R.id.tv_tag);
        more = rootView.findViewById(R.id.more);
        // The tap target is layout_more, while visibility is changed on the separate more view, so
        // the listener repeats the share-count check.
        View layoutMore = rootView.findViewById(R.id.layout_more);

        tvMore = (TextView) rootView.findViewById(R.id.tv_more);
        // The colour is set here at bind time and again in onUpdateViews, so later skin values
        // still reach a reused row.
        tvMore.setTextColor(SkinManager.getInstance().getColor("skin_bg_recommend_more_txt",R.color.skin_bg_recommend_more_txt));
        icons[0] = (FrescoImageView) rootView.findViewById(R.id.icon1);
        icons[1] = (FrescoImageView) rootView.findViewById(R.id.icon2);
        icons[2] = (FrescoImageView) rootView.findViewById(R.id.icon3);
        icons[3] = (FrescoImageView) rootView.findViewById(R.id.icon4);

        videoFlags[0] = (ImageView) rootView.findViewById(R.id.video_flag1);
        videoFlags[1] = (ImageView) rootView.findViewById(R.id.video_flag2);
        videoFlags[2] = (ImageView) rootView.findViewById(R.id.video_flag3);
        videoFlags[3] = (ImageView) rootView.findViewById(R.id.video_flag4);

        rllayouts[0] = (FrameLayout) rootView.findViewById(R.id.rl_layout1);
        rllayouts[1] = (FrameLayout) rootView.findViewById(R.id.rl_layout2);
        rllayouts[2] = (FrameLayout) rootView.findViewById(R.id.rl_layout3);
        rllayouts[3] = (FrameLayout) rootView.findViewById(R.id.rl_layout4);

        icons[0].setOnClickListener(mOnClickListener);
        icons[1].setOnClickListener(mOnClickListener);
        icons[2].setOnClickListener(mOnClickListener);
        icons[3].setOnClickListener(mOnClickListener);
        layoutMore.setOnClickListener(mOnClickListener);
    }

    /**
     * One listener serves the more area, matched by id, and the four icons, matched by reference.
     * An icon tap reports its slot number.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if(v.getId() == R.id.layout_more){
                // This uses the same four-share threshold that shows more. Unlike the other
                // recommend items, onClickMore gets no model here, so an implementation that needs
                // one must track it itself.
                if(model.shares != null && model.shares.size() >= 4){
                    onClickMore();
                }
            } else if(v == icons[0]){
                onClickIcon(model, 0);
            } else if(v == icons[1]){
                onClickIcon(model, 1);
            } else if(v == icons[2]){
                onClickIcon(model, 2);
            } else if(v == icons[3]){
                onClickIcon(model, 3);
            }
        }
    };

    @Override
    public void onUpdateViews(MomentsRecommend model, int position) {
        super.onUpdateViews(model, position);
        tvTag.setText(model.tagName);
        tvMore.setTextColor(SkinManager.getInstance().getColor("skin_bg_recommend_more_txt",R.color.skin_bg_recommend_more_txt));
        List<ShareBean> shareBeanList = model.shares;
        // A null or empty share list hides every slot and "more", so nothing from the previous
        // bind stays visible.
        if(shareBeanList != null && !shareBeanList.isEmpty()){
            // For example, 1 share shows slot 0 with its thumbnail, turns slots 1 to 3 INVISIBLE
            // so they keep their space, and leaves more GONE.
            for(int i = 0; i < 4; i++){
                if(i < shareBeanList.size()){
                    rllayouts[i].setVisibility(View.VISIBLE);
                    ShareBean shareBean = shareBeanList.get(i);
                    // Visibility is set for both outcomes on each bind, so a slot that last showed
                    // a video share cannot keep a stale flag.
                    videoFlags[i].setVisibility(shareBean.isVideo() ? View.VISIBLE : View.GONE);
                    icons[i].setAspectRatio(1);
                    // The small image URL is parsed with UriUtils.parseUri before being loaded
                    // into the icon.
                    icons[i].setImageURI(UriUtils.parseUri(shareBean.getSmallImageUrl()));
                }else {
                    rllayouts[i].setVisibility(View.INVISIBLE);
                }
            }

            if(shareBeanList.size() < 4){
                more.setVisibility(View.GONE);
            }else {
                more.setVisibility(View.VISIBLE);
            }
        } else {
            for(int i = 0; i < 4; i++){
                rllayouts[i].setVisibility(View.INVISIBLE);
            }
            more.setVisibility(View.GONE);
        }
    }

    /**
     * Taps and long presses on the row itself are not acted on; only icons and the more area
     * respond.
     */
    @Override
    public void onClickItem(MomentsRecommend model, int position) {
    }

    @Override
    public void onLongClickItem(MomentsRecommend model, int position) {
    }

    /**
     * Called only when model.shares has at least four entries.
     */
    public abstract void onClickMore();
    /**
     * index is 0 to 3, the tapped slot and the share's position in model.shares.
     */
    public abstract void onClickIcon(MomentsRecommend model, int index);
}
