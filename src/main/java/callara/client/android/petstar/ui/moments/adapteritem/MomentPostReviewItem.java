/*
 * Binds one review row under a post. onBindViews finds the views, onSetViews attaches the
 * listeners, and onUpdateViews fills the views for each review. The listeners read model only when
 * tapped, so a reused row acts on the review it now shows. Replies appear in a nested list of
 * MomentPostReviewReplyItem rows. Their user taps, taps and long presses are passed, with the
 * review they belong to, to this item's abstract methods. Every user action ends in an abstract
 * method that the screen implements; the item itself changes no data.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.MomentPostReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;

import java.util.List;

/**
 * One review under a post: the reviewer (avatar, name, floor and time), the text, its picture, its
 * first replies (MomentPostReviewReplyItem rows) with a "more" line when it has more, and a delete
 * word on my own reviews. Taps go to the screen through the abstract methods.
 */
public abstract class MomentPostReviewItem extends AdapterItem<MomentPostReviewBean> {

    private FrescoImageView mUserIcon;
    private TextView mUserName;
    private TextView mTime;
    private TextView mContent;
    private FrescoImageView mImage;
    private TextView mDelete;
    private SimpleListView mReplyList;
    private TextView mMore;

    @Override
    public int getLayoutResId() {
        return R.layout.moments_post_review_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mUserIcon = (FrescoImageView) root.findViewById(R.id.user_icon);
        mUserName = (TextView) root.findViewById(R.id.user_name);
        mTime = (TextView) root.findViewById(R.id.time);
        mContent = (TextView) root.findViewById(R.id.content);
        mImage = (FrescoImageView) root.findViewById(R.id.img);
        mDelete = (TextView) root.findViewById(R.id.delete);
        mReplyList = (SimpleListView) root.findViewById(R.id.simple_list_view);
        mMore = (TextView) root.findViewById(R.id.tv_review_num);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The avatar and the name share one listener, so both lead to the reviewer.
        View.OnClickListener userListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickUser(model);
            }
        };
        mUserIcon.setOnClickListener(userListener);
        mUserName.setOnClickListener(userListener);
        mContent.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickReview(model);
            }
        });
        // Returning true consumes the long press, so the tap handler on the same text does not
        // also fire.
        mContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickContent(model);
                return true;
            }
        });
        mImage.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickImage(model);
            }
        });
        mDelete.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickDelete(model);
            }
        });
        mMore.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickMore(model);
            }
        });
    }

    @Override
    public void onUpdateViews(final MomentPostReviewBean review, int position) {
        super.onUpdateViews(review, position);
        final MomentPostReviewBean model = review;
        UserBean user = model.user;
        // A review without a user gets a null image URI and an empty name instead of failing.
        mUserIcon.setImageURI(user == null ? null : ImageDisplayer.getS60PicUrl(user.icon));
        mUserName.setText(user == null ? "" : user.nickName);
        // The time line is the floor string formatted with model.cell, then two spaces, then the
        // formatted review time.
        mTime.setText(String.format(PetStringUtil.getString(R.string.moment_review_floor), model.cell) + "  "
                + PetTimeUtils.timeFormat(model.reviewTime));
        mContent.setText(model.content);
        // Empty or null content hides the text view, so no blank line is left above the picture.
        mContent.setVisibility(model.content == null || model.content.isEmpty() ? View.GONE : View.VISIBLE);
        // Only the first picture of the review is shown, even when imageUrls holds more.
        if (model.hasImage()) {
            mImage.setVisibility(View.VISIBLE);
            mImage.setImageURI(ImageDisplayer.getWebP320PicUrl(model.imageUrls.get(0).image));
        } else {
            mImage.setVisibility(View.GONE);
        }
        long myUid = AccountManager.getInstance().getLoginAccount().getUid();
        // The delete word shows only when the reviewer's uid equals the login uid and that uid is
        // above 0. A uid of 0 or below never shows it, even if the two match.
        mDelete.setVisibility(user != null && user.uid == myUid && myUid > 0 ? View.VISIBLE : View.GONE);

        final List<MomentsPostReviewReplyBean> replies = model.replyList;
        // When there are no replies, the adapter is also cleared, so a reused row does not keep
        // the previous review's replies.
        if (replies == null || replies.isEmpty()) {
            mReplyList.setVisibility(View.GONE);
            mReplyList.setAdapter(null);
        } else {
            mReplyList.setVisibility(View.VISIBLE);
            // A new adapter is built on every bind from the review's own replyList.
            mReplyList.setAdapter(new CommonAdapter<MomentsPostReviewReplyBean>(replies) {
                @Override
                public AdapterItem<MomentsPostReviewReplyBean> onCreateItem(int type) {
                    return new MomentPostReviewReplyItem() {
                        @Override
                        public void onClickUser(MomentsPostReviewReplyBean replyBean, UserBean userBean) {
                            MomentPostReviewItem.this.onClickUser(replyBean, userBean);
                        }

                        @Override
                        public MomentPostBean getMomentPostBean() {
                            return MomentPostReviewItem.this.getMomentPostBean();
                        }

                        @Override
                        public boolean isLastItem() {
                            return position == replies.size() - 1;
                        }

                        // Taps on a reply report the outer review as well, so the screen knows
                        // which review the reply sits under.
                        @Override
                        public void onClickItem(MomentsPostReviewReplyBean reply, int position) {
                            onClickReply(review, reply);
                        }

                        @Override
                        public void onLongClickItem(MomentsPostReviewReplyBean reply, int position) {
                            onLongClickReply(review, reply);
                        }
                    };
                }
            });
        }
        // A "more" line appears only when the server total is above the replies carried. For
        // example, replyCount 5 with 3 replies shows it, formatted with 5; replyCount 3 with 3
        // replies hides it.
        int shown = replies == null ? 0 : replies.size();
        if (model.replyCount > shown) {
            mMore.setVisibility(View.VISIBLE);
            mMore.setText(String.format(PetStringUtil.getString(R.string.moment_review_more_replies), model.replyCount));
        } else {
            mMore.setVisibility(View.GONE);
        }
    }

    /**
     * The nested reply rows also read the post through this method.
     */
    public abstract MomentPostBean getMomentPostBean();

    public abstract void onClickUser(MomentPostReviewBean model);

    /**
     * This overload is for users tapped inside a reply row; the one-argument form is for the
     * reviewer.
     */
    public abstract void onClickUser(MomentsPostReviewReplyBean reply, UserBean userBean);

    public abstract void onClickReply(MomentPostReviewBean model, MomentsPostReviewReplyBean reply);

    public abstract void onLongClickReply(MomentPostReviewBean model, MomentsPostReviewReplyBean reply);

    public abstract void onLongClickContent(MomentPostReviewBean model);

    public abstract void onClickImage(MomentPostReviewBean model);

    public abstract void onClickMore(MomentPostReviewBean model);

    public abstract void onClickDelete(MomentPostReviewBean model);

    public abstract void onClickReview(MomentPostReviewBean model);
}
