/*
 * Shows one recommendation row with a tag and up to three star pets, each with a square image and
 * a title, plus a "more" entry, and leaves what the clicks do to a subclass. onBindViews must run
 * first: it looks up every view once, fills the three slot arrays and attaches one shared click
 * listener. onUpdateViews then fills the slots from model.starPets. The listener reads the
 * inherited model field and forwards clicks to onClickIcon or onClickMore.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.RecommondStarUserBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.emoji.EmojiconTextView;
import callara.client.android.petstar.ui.main.share.RecommendSharesFragment.MomentsRecommend;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class RecommandStarPetItem extends AdapterItem<MomentsRecommend> {

    /**
     * Each of these three-element arrays is indexed by slot 0 to 2, matching positions 0 to 2 of
     * model.starPets.
     */
    private FrescoImageView[] icons = new FrescoImageView[3];
    private TextView tvTag;
    private View more;
    private TextView tvMore;
    private EmojiconTextView[] tvTitles = new EmojiconTextView[3];
    private LinearLayout[] rlLayouts = new LinearLayout [3];

    @Override
    public int getLayoutResId() {
        return R.layout.item_moment_recommend_star_pet;
    }

    /**
     * One listener serves all three icons and the more layout; the base class decides when
     * onSafeClickNotFast is called.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.layout_more) {
                // The more click only acts with at least three pets, the same threshold at which
                // onUpdateViews shows the more view.
                if (model.starPets != null && model.starPets.size() >= 3) {
                    onClickMore();
                }
            } else if (v == icons[0]) {
                onClickIcon(model, 0);
            } else if (v == icons[1]) {
                onClickIcon(model, 1);
            } else if (v == icons[2]) {
                onClickIcon(model, 2);
            }
        }
    };

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        tvTag = (TextView) root.findViewById(R.id.tv_tag);
        more = root.findViewById(R.id.more);
        tvMore = (TextView) root.findViewById(R.id.tv_more);
        // layoutMore only receives clicks; visibility is toggled on the separate more view.
        View layoutMore = root.findViewById(R.id.layout_more);
        icons[0] = (FrescoImageView) root.findViewById(R.id.icon1);
        icons[1] = (FrescoImageView) root.findViewById(R.id.icon2);
        icons[2] = (FrescoImageView) root.findViewById(R.id.icon3);
        tvTitles[0] = (EmojiconTextView) root.findViewById(R.id.tv_title);
        tvTitles[1] = (EmojiconTextView) root.findViewById(R.id.tv_title2);
        tvTitles[2] = (EmojiconTextView) root.findViewById(R.id.tv_title3);
        rlLayouts[0] = (LinearLayout) root.findViewById(R.id.rl_layout1);
        rlLayouts[1] = (LinearLayout) root.findViewById(R.id.rl_layout2);
        rlLayouts[2] = (LinearLayout) root.findViewById(R.id.rl_layout3);

        icons[0].setOnClickListener(mOnClickListener);
        icons[1].setOnClickListener(mOnClickListener);
        icons[2].setOnClickListener(mOnClickListener);
        layoutMore.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(MomentsRecommend model, int position) {
        super.onUpdateViews(model, position);
        tvTag.setText(model.tagName);
        // The colour is fetched from SkinManager by key on every bind, with the resource id passed
        // alongside.
        tvMore.setTextColor(SkinManager.getInstance().getColor(
                "skin_bg_recommend_more_txt",
                R.color.skin_bg_recommend_more_txt));
        List<RecommondStarUserBean> shares = model.starPets;
        // A null or empty list hides every slot and the more view, then returns here.
        if (shares == null || shares.isEmpty()) {
            for (int i = 0; i < 3; i ++) {
                rlLayouts[i].setVisibility(View.INVISIBLE);
            }
            more.setVisibility(View.GONE);
            return;
        }

        // Example: with two pets, slots 0 and 1 are filled and shown and slot 2 is set INVISIBLE,
        // which keeps its space so the row layout does not shift.
        for (int i = 0; i < 3; i ++) {
            if (i < shares.size()) {
                RecommondStarUserBean shareBean = shares.get(i);
                rlLayouts[i].setVisibility(View.VISIBLE);
                // An aspect ratio of 1 keeps every image square.
                icons[i].setAspectRatio(1);
                icons [i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(shareBean.url)));
                tvTitles[i].setText(shareBean.title);
                tvTitles[i].setTextColor(SkinManager.getInstance().getColor("skin_recommend_star_pet_title",
                        R.color.skin_recommend_star_pet_title));
            } else {
                rlLayouts[i].setVisibility(View.INVISIBLE);
            }
        }
        // With four or more pets only the first three are shown in slots; the rest are reached
        // only through the more entry.
        if (shares.size() < 3) {
            more.setVisibility(View.GONE);
        } else {
            more.setVisibility(View.VISIBLE);
        }
    }

    /**
     * pos is the slot index 0 to 2; the whole MomentsRecommend is passed, so implementations read
     * starPets themselves.
     */
    public abstract void onClickIcon(MomentsRecommend recommendUser, int pos);
    public abstract void onClickMore();

    /**
     * Clicks on the whole item do nothing; only the icons and the more layout respond.
     */
    @Override
    public void onClickItem(MomentsRecommend model, int position) {
    }

    @Override
    public void onLongClickItem(MomentsRecommend model, int position) {
    }

}
