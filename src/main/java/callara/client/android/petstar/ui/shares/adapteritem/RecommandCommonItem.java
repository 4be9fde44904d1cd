/*
 * Renders one recommendation row from a MomentsRecommend's shares list: a tag title, up to four
 * share thumbnails, each with a flag marking video shares, and a "more" control. onBindViews finds
 * the views once and wires all five tap targets to one OnNotFastClickListener. onUpdateViews
 * reuses those view arrays on every bind, so onBindViews must have run before it. Taps are routed
 * to the abstract onClickMore and onClickIcon, which a subclass implements, each receiving the
 * model field read at tap time.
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

public abstract class RecommandCommonItem extends AdapterItem<MomentsRecommend> {
    private TextView tvTag;
    private View more;
    private TextView tvMore;
    private FrescoImageView[] icons = new FrescoImageView[4];
    /**
     * videoFlags[i] belongs to slot i, along with icons[i] and rllayouts[i]. All three are filled
     * in onBindViews and show shares.get(i).
     */
    private ImageView[] videoFlags = new ImageView[4];
    private FrameLayout[] rllayouts = new FrameLayout[4];

    @Override
    public int getLayoutResId() {
        return R.layout.item_moment_recommend;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);

        tvTag = (TextView) rootView.findViewById(R.id.tv_tag);
        more = rootView.findViewById(R.id.more);
        // layoutMore is only the tap target; the separate more view is the one hidden or shown, so
        // the listener checks the share count on its own.
        View layoutMore = rootView.findViewById(R.id.layout_more);
        tvMore = (TextView) rootView.findViewById(R.id.tv_more);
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
        // This listener is attached last, after every array entry has been looked up.
        layoutMore.setOnClickListener(mOnClickListener);
    }

    /**
     * A single listener covers all taps. The more area is identified by id and each icon by
     * reference, and an icon tap passes its slot number 0 to 3.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if(v.getId() == R.id.layout_more){
                // This uses the same threshold as the more visibility in onUpdateViews: 3 shares
                // ignore the tap, while 4 or more call onClickMore.
                if(model.shares != null && model.shares.size() >= 4){
                    onClickMore(model);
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
        // The colour is fetched from SkinManager on each update, so a reused row follows the skin
        // colour current at bind time.
        tvMore.setTextColor(SkinManager.getInstance().getColor("skin_bg_recommend_more_txt",R.color.skin_bg_recommend_more_txt));
        List<ShareBean> shareBeanList = model.shares;
        // With a null or empty share list every slot and "more" are hidden, so nothing from the
        // last bind stays visible.
        if(shareBeanList != null && !shareBeanList.isEmpty()){
            // With 3 shares, slots 0 to 2 are VISIBLE and slot 3 is INVISIBLE, which keeps its
            // space in the layout, and more is GONE because 3 is under 4.
            for(int i = 0; i < 4; i++){
                if(i < shareBeanList.size()){
                    rllayouts[i].setVisibility(View.VISIBLE);
                    ShareBean shareBean = shareBeanList.get(i);
                    // The flag is set both ways on every bind. Otherwise a slot reused from a
                    // video share would keep showing the flag for a non-video one.
                    videoFlags[i].setVisibility(shareBean.isVideo() ? View.VISIBLE : View.GONE);
                    icons[i].setAspectRatio(1);
                    // The thumbnail comes from the share's small image URL, which is turned into a
                    // URI by UriUtils.parseUri before loading.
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
     * Row-level taps and long presses are ignored; only the icons and the more area act.
     */
    @Override
    public void onClickItem(MomentsRecommend model, int position) {
    }

    @Override
    public void onLongClickItem(MomentsRecommend model, int position) {
    }

    /**
     * Reached only when model.shares holds at least four entries.
     */
    public abstract void onClickMore(MomentsRecommend model);
    /**
     * index is the tapped slot, 0 to 3, which is also the share's position in model.shares.
     */
    public abstract void onClickIcon(MomentsRecommend model, int index);
}
