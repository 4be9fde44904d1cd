/*
 * Inflates a title bar layout into this vertical container and keeps references to its avatar,
 * name, pet, time and two follow views. Each view's taps go to one OnShareTitleViewListener, with
 * avatar and name sharing a single handler. setUp fills the texts from a ShareBean that has an
 * author and then calls refreshAttention. refreshAttention alone decides the two follow views, so
 * a caller that changes only the follow state can call it by itself.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

import dravidor.client.android.R;

/**
 * The bar over a share: the author's avatar and name, the pet it is about, optionally the time,
 * and for someone else's share a follow button (and, just after following, an offer to mark the
 * author for special care). rootView is the bar itself; the listener hears each tap.
 */
public class ShareTitleView extends LinearLayout {

    public interface OnShareTitleViewListener {
        void onClickShareTitle(View view);

        void onClickPet(View view);

        void onClickSpecialAttention(View view);

        void onClickAttention(View view);
    }

    /**
     * Public so callers can reach the inflated layout; it is this container's only child.
     */
    public View rootView;
    private FrescoImageView mAvatarView;
    private TextView mNameView;
    private TextView mPetView;
    private TextView mTimeView;
    private TextView mAttentionView;
    private TextView mSpecialAttentionView;
    private OnShareTitleViewListener mListener;

    public ShareTitleView(Context context) {
        this(context, null);
    }

    public ShareTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot false and then adding the view keeps the inflated root as a
        // child of its own. rootView is that layout, not this container.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_share_title, this, false);
        addView(rootView);
        mAvatarView = (FrescoImageView) rootView.findViewById(R.id.share_title_avatar);
        mNameView = (TextView) rootView.findViewById(R.id.share_title_name);
        mPetView = (TextView) rootView.findViewById(R.id.share_title_pet);
        mTimeView = (TextView) rootView.findViewById(R.id.share_title_time);
        mAttentionView = (TextView) rootView.findViewById(R.id.share_title_attention);
        mSpecialAttentionView = (TextView) rootView.findViewById(R.id.share_title_special_attention);
        // One listener object shared by avatar and name, so both report onClickShareTitle with the
        // view that was tapped.
        OnNotFastClickListener titleClick = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onClickShareTitle(v);
                }
            }
        };
        mAvatarView.setOnClickListener(titleClick);
        mNameView.setOnClickListener(titleClick);
        mPetView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onClickPet(v);
                }
            }
        });
        mAttentionView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onClickAttention(v);
                }
            }
        });
        mSpecialAttentionView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onClickSpecialAttention(v);
                }
            }
        });
    }

    public void setShareTitleClickListener(OnShareTitleViewListener listener) {
        mListener = listener;
    }

    /** Binds the share's author; loginUid tells whether it is the viewer's own share. */
    public void setUp(ShareBean shareBean, long loginUid, boolean isShowTime) {
        // Without a share or an author nothing changes, and the views keep whatever they showed
        // before.
        if (shareBean == null || shareBean.user == null) {
            return;
        }
        mAvatarView.setImageURI(shareBean.user.getSmallIconUri());
        mNameView.setText(shareBean.user.getDisplayName());
        // The pet label is hidden when the share has no pet or the pet has no name.
        if (shareBean.pet != null && shareBean.pet.name != null) {
            mPetView.setText(shareBean.pet.name);
            mPetView.setVisibility(VISIBLE);
        } else {
            mPetView.setVisibility(GONE);
        }
        if (isShowTime) {
            // createTime is formatted by PetTimeUtils.timeFormatForShare and shown only when
            // isShowTime is true.
            mTimeView.setText(PetTimeUtils.timeFormatForShare(shareBean.createTime));
            mTimeView.setVisibility(VISIBLE);
        } else {
            mTimeView.setVisibility(GONE);
        }
        refreshAttention(shareBean, loginUid);
    }

    /** Shows the follow state of the share's author. */
    public void refreshAttention(ShareBean shareBean, long loginUid) {
        // There is nothing to follow on the viewer's own share or when the author is unknown, so
        // both follow views hide.
        if (shareBean == null || shareBean.user == null || shareBean.user.uid == loginUid) {
            mAttentionView.setVisibility(GONE);
            mSpecialAttentionView.setVisibility(GONE);
            return;
        }
        mAttentionView.setVisibility(VISIBLE);
        // Checked before isAttention, so a special follow shows its own label even when
        // isAttention is also true.
        if (shareBean.isSpecialAttention()) {
            mAttentionView.setText(R.string.share_title_special_attention_on);
            // Both followed states mark the button selected; only the unfollowed label is
            // unselected.
            mAttentionView.setSelected(true);
        } else if (shareBean.isAttention()) {
            mAttentionView.setText(R.string.share_title_attention_on);
            mAttentionView.setSelected(true);
        } else {
            mAttentionView.setText(R.string.share_title_attention);
            mAttentionView.setSelected(false);
        }
        // The special-care offer needs all three conditions: the share asks for it, the author is
        // followed, and the author is not yet specially followed. E.g. after a plain follow with
        // the flag set it shows, and once the follow is special it hides.
        boolean offerSpecial = shareBean.isNeedShowSpecialCare && shareBean.isAttention() && !shareBean.isSpecialAttention();
        mSpecialAttentionView.setVisibility(offerSpecial ? VISIBLE : GONE);
    }
}
