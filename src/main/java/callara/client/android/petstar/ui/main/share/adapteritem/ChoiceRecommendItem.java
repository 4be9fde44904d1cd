/*
 * Shows up to four recommended users in fixed slots inside one list item, plus a retry control
 * with a rotating icon. onBindViews looks up each slot's layout, avatar, name and text views into
 * four parallel arrays and wires the retry view. onUpdateViews passes the item's ShareBean to
 * updateView, which fills the slots from its attention list. One listener routes a retry click to
 * onClickChange and an avatar click to onClickAttention; those hooks and the item clicks do
 * nothing here, so a subclass overrides them.
 */
package callara.client.android.petstar.ui.main.share.adapteritem;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.AttentionBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.RotationImageView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.List;

public class ChoiceRecommendItem extends AdapterItem<ShareBean> {
    /**
     * Four parallel arrays share one index per slot: index i of each holds the views of the i-th
     * recommended user.
     */
    private UserAvatarView[] mUserAvatarViews = new UserAvatarView[4];
    private PetstarTextView[] mPetstarTextViews = new PetstarTextView[4];
    private TextView[] mTvCommons = new TextView[4];
    private View[] mLayoutView = new View[4];
    private RotationImageView mRotationImageView;
    private View retryView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_choice_recommend;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        TextView tvChange = (TextView) root.findViewById(R.id.tv_change);
        // This skin color is applied once, when the views are bound, not on each update.
        tvChange.setTextColor(SkinManager.getInstance().getColor("skin_share_change_txt", R.color.skin_share_change_txt));

        mLayoutView[0] = root.findViewById(R.id.item_layout);
        mLayoutView[1] = root.findViewById(R.id.item_layout2);
        mLayoutView[2] = root.findViewById(R.id.item_layout3);
        mLayoutView[3] = root.findViewById(R.id.item_layout4);

        mUserAvatarViews[0] = (UserAvatarView) root.findViewById(R.id.view_user_head);
        mUserAvatarViews[1] = (UserAvatarView) root.findViewById(R.id.view_user_head2);
        mUserAvatarViews[2] = (UserAvatarView) root.findViewById(R.id.view_user_head3);
        mUserAvatarViews[3] = (UserAvatarView) root.findViewById(R.id.view_user_head4);

        mPetstarTextViews[0] = (PetstarTextView) root.findViewById(R.id.tv_name);
        mPetstarTextViews[1] = (PetstarTextView) root.findViewById(R.id.tv_name2);
        mPetstarTextViews[2] = (PetstarTextView) root.findViewById(R.id.tv_name3);
        mPetstarTextViews[3] = (PetstarTextView) root.findViewById(R.id.tv_name4);

        mTvCommons[0] = (TextView) root.findViewById(R.id.tv_common);
        mTvCommons[1] = (TextView) root.findViewById(R.id.tv_common2);
        mTvCommons[2] = (TextView) root.findViewById(R.id.tv_common3);
        mTvCommons[3] = (TextView) root.findViewById(R.id.tv_common4);

        mRotationImageView = (RotationImageView) root.findViewById(R.id.retry_icon);
        retryView = root.findViewById(R.id.retry_layout);
        // The background is replaced only when the skin supplies this drawable; otherwise the
        // layout's own background stays.
        Drawable id = SkinManager.getInstance().getDrawableByName("skin_ic_blue_circle");
        if (id != null) {
            mRotationImageView.setBackgroundDrawable(id);
        }
        retryView.setOnClickListener(mOnClickListener);
    }

    public void startRotateView(){
        // The null check lets this be called before onBindViews has run without failing.
        if (mRotationImageView != null) {
            mRotationImageView.startReverse();
        }
    }

    public void stopRotateView() {
        if (mRotationImageView != null) {
            mRotationImageView.stop();
        }
    }

    @Override
    public void onUpdateViews(ShareBean model, int position) {
        super.onUpdateViews(model, position);
        updateView(model);
    }

    @Override
    public void onClickItem(ShareBean model, int position) {

    }

    @Override
    public void onLongClickItem(ShareBean model, int position) {
    }

    /**
     * Empty hook reached from a retry view click; a subclass overrides it to act on the click.
     */
    public void onClickChange() {
    }

    public void onClickAttention(AttentionBean attentionBean) {
    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            // Compared by identity, so only the retry view itself takes this branch; any other
            // view whose tag is not an AttentionBean is ignored.
            if (view == retryView) {
                onClickChange();
            } else {
                if (view.getTag() != null && view.getTag() instanceof AttentionBean) {
                    AttentionBean attentionBean = (AttentionBean) view.getTag();
                    onClickAttention(attentionBean);
                }
            }
        }
    };

    public void updateView(ShareBean model){
        // A null model or missing attention list returns early and leaves every slot as the
        // previous update set it.
        if (model == null) {
            return;
        }
        if (model.mRecommendAttentionBean == null || model.mRecommendAttentionBean.attentions == null) {
            return;
        }
        List<AttentionBean> recommendUserBeans = model.mRecommendAttentionBean.attentions;
        int i = 0;
        // The bound i <= 3 keeps the index inside the four-element arrays; after the loop i equals
        // the smaller of the list size and 4, where the hiding loop below starts. Example: 2 users
        // fill slots 0 and 1, leaving i = 2.
        for (; i < recommendUserBeans.size() && i <= 3; i++) {
            // Made visible first because an earlier update may have hidden this slot.
            mLayoutView[i].setVisibility(View.VISIBLE);
            AttentionBean recommendUserBean = recommendUserBeans.get(i);
            // An entry without a user leaves its slot hidden, and the later slots are still filled.
            if (recommendUserBean.user == null) {
                mLayoutView[i].setVisibility(View.INVISIBLE);
                continue;
            }
            // The tag carries the user entry to the click listener, which passes it to
            // onClickAttention.
            mUserAvatarViews[i].setTag(recommendUserBean);
            mUserAvatarViews[i].setOnClickListener(mOnClickListener);
            mUserAvatarViews[i].setImageURI(recommendUserBean.user.getBigIconUri(), recommendUserBean.user.isAuthFlag(),
                    recommendUserBean.user.isAuthFlagSpecial(),recommendUserBean.user.isRedskin());
            mPetstarTextViews[i].setText(recommendUserBean.user.nickName);

            // Any user not reported as a boy gets the girl icon at the end of the name.
            if (!recommendUserBean.user.isBoy()) {
                mPetstarTextViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_space_girl, 0);
            } else {
                mPetstarTextViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_space_boy, 0);
            }
            mTvCommons[i].setText(recommendUserBean.content);
        }

        // Hide the slots that have no recommended user
        for (; i <= 3; i++) {
            // INVISIBLE rather than GONE keeps the empty slot's space, so the filled slots keep
            // their positions.
            mLayoutView[i].setVisibility(View.INVISIBLE);
        }
    }
}
