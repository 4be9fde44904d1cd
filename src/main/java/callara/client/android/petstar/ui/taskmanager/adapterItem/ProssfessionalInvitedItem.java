/*
 * Binds one invitation row in a list adapter. The adapter framework calls onBindViews with the
 * inflated activity_invited_item layout so the views are looked up once. It then calls
 * onUpdateViews for each bean and position to fill them. Text comes from the bean's title, review
 * count and creation time, while the avatar and nickname come from its user when one is present.
 */
package callara.client.android.petstar.ui.taskmanager.adapterItem;

import android.view.View;

import callara.client.android.library.bean.ProssfessionalInvitedItemBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FixedTextView;

public class ProssfessionalInvitedItem extends AdapterItem<ProssfessionalInvitedItemBean> {

    FixedTextView mTitleTv;
    FixedTextView mUserNameTv;
    FixedTextView mReviewCountTv;
    FixedTextView mCreateTimeTv;
    UserAvatarView userIcon;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_invited_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        // The lookups are cached in fields so every later onUpdateViews call can reuse them, so
        // they must run before any update.
        mTitleTv = (FixedTextView) root.findViewById(R.id.titleTextView);
        mUserNameTv = (FixedTextView) root.findViewById(R.id.userName);
        mReviewCountTv = (FixedTextView) root.findViewById(R.id.reviewCount);
        mCreateTimeTv = (FixedTextView) root.findViewById(R.id.createTime);
        userIcon = (UserAvatarView) root.findViewById(R.id.user_icon);

    }

    @Override
    public void onUpdateViews(ProssfessionalInvitedItemBean model, int position) {
        super.onUpdateViews(model, position);

        mTitleTv.setText(model.title);
        mUserNameTv.setText(model.title);
        // String.valueOf passes the count as text; an int passed to setText would be read as a
        // string resource id.
        mReviewCountTv.setText(String.valueOf(model.reviewCount));
        mCreateTimeTv.setText(PetTimeUtils.timeFormatForShare(model.createTime));

        // Without a user, the avatar is left as it was and the name view keeps the title set
        // above; with one, the nickname replaces it.
        if(model.user != null){
            userIcon.setImageURI(model.user.getSmallIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial(),
                    model.user.isRedskin());
            mUserNameTv.setText(model.user.nickName);
        }

    }

    @Override
    public void onClickItem(ProssfessionalInvitedItemBean data, int position) {
    }

    @Override
    public void onLongClickItem(ProssfessionalInvitedItemBean data, int position) {
    }
}
