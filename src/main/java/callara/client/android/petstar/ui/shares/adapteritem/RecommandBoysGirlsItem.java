/*
 * Shows one recommendation row built from a MomentsRecommend: a tag title, up to four user avatars
 * taken from the model's userBeans, and a "more" control. onBindViews looks up the views once and
 * attaches one shared OnNotFastClickListener. onUpdateViews then fills those views on every bind,
 * so onBindViews must run first, because both the listener and the update code use the view arrays
 * it fills. Taps become the abstract onClickMore and onClickIcon calls that subclasses implement,
 * passing the model field the listener reads at tap time.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.share.RecommendSharesFragment.MomentsRecommend;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.List;

public abstract class RecommandBoysGirlsItem extends AdapterItem<MomentsRecommend> {
    private TextView tvTag;
    private View more;
    private TextView tvMore;
    /**
     * Slot i in icons and layouts shows userBeans entry i. Both arrays hold the four slots icon1
     * to icon4 and rl_layout1 to rl_layout4, and they are filled in onBindViews.
     */
    private FrescoImageView[] icons = new FrescoImageView[4];
    private FrameLayout[] layouts = new FrameLayout[4];

    @Override
    public int getLayoutResId() {
        return R.layout.item_moment_recommend;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);

        tvTag = (TextView) rootView.findViewById(R.id.tv_tag);
        more = rootView.findViewById(R.id.more);
        // Taps land on layout_more, but onUpdateViews toggles visibility on the separate more
        // view, so the listener repeats the four-entry check itself.
        View layoutMore = rootView.findViewById(R.id.layout_more);
        layoutMore.setOnClickListener(mOnClickListener);

        tvMore = (TextView) rootView.findViewById(R.id.tv_more);
        icons[0] = (FrescoImageView) rootView.findViewById(R.id.icon1);
        icons[1] = (FrescoImageView) rootView.findViewById(R.id.icon2);
        icons[2] = (FrescoImageView) rootView.findViewById(R.id.icon3);
        icons[3] = (FrescoImageView) rootView.findViewById(R.id.icon4);

        layouts[0] = (FrameLayout) rootView.findViewById(R.id.rl_layout1);
        layouts[1] = (FrameLayout) rootView.findViewById(R.id.rl_layout2);
        layouts[2] = (FrameLayout) rootView.findViewById(R.id.rl_layout3);
        layouts[3] = (FrameLayout) rootView.findViewById(R.id.rl_layout4);

        icons[0].setOnClickListener(mOnClickListener);
        icons[1].setOnClickListener(mOnClickListener);
        icons[2].setOnClickListener(mOnClickListener);
        icons[3].setOnClickListener(mOnClickListener);
    }

    /**
     * One listener serves all five views. The more area is matched by id and the icons by
     * reference, and the index handed on is the slot number.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if(v.getId() == R.id.layout_more){
                // This is the same rule that makes more visible in onUpdateViews. With 3 users a
                // tap here does nothing; with 4 or more it calls onClickMore.
                if(model.userBeans != null && model.userBeans.size() >= 4){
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
        // The colour is looked up from SkinManager on each update rather than once, so a reused
        // row takes the skin value current at bind time.
        tvMore.setTextColor(SkinManager.getInstance().getColor("skin_bg_recommend_more_txt",R.color.skin_bg_recommend_more_txt));
        tvTag.setText(model.tagName);
        List<UserBean> userBeans = model.userBeans;
        // For a null or empty list every slot is hidden and "more" is gone, so nothing from the
        // previous bind stays visible.
        if(userBeans != null && !userBeans.isEmpty()){
            // With 2 users, slots 0 and 1 become VISIBLE with their avatars. Slots 2 and 3 become
            // INVISIBLE, which keeps their space so the shown icons don't shift, and more is GONE.
            for(int i = 0; i < 4; i++){
                if(i < userBeans.size()){
                    layouts[i].setVisibility(View.VISIBLE);
                    UserBean userBean = userBeans.get(i);
                    // The ratio and the image are set on every bind because the same views carry
                    // over from earlier rows.
                    icons[i].setAspectRatio(1);
                    icons[i].setImageURI(userBean.getBigIconUri());
                }else {
                    layouts[i].setVisibility(View.INVISIBLE);
                }
            }

            if(userBeans.size() < 4){
                more.setVisibility(View.GONE);
            }else {
                more.setVisibility(View.VISIBLE);
            }
        } else {
            for(int i = 0; i < 4; i++){
                layouts[i].setVisibility(View.INVISIBLE);
            }
            more.setVisibility(View.GONE);
        }
    }

    /**
     * Taps and long presses on the whole row do nothing; only the icons and the more area respond.
     */
    @Override
    public void onClickItem(MomentsRecommend model, int position) {
    }

    @Override
    public void onLongClickItem(MomentsRecommend model, int position) {
    }

    /**
     * Called only when model.userBeans holds at least four entries.
     */
    public abstract void onClickMore(MomentsRecommend model);
    /**
     * index is 0 to 3, the tapped slot, which is also the position of that user in
     * model.userBeans.
     */
    public abstract void onClickIcon(MomentsRecommend model, int index);
}
