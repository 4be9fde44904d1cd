/*
 * List item for a share, using share_list_item. onBindViews finds the views, onSetViews wires the
 * taps, which read the bound model at tap time, and onUpdateViews fills everything from a share.
 * Like and review taps stop when InterceptUtils intercepts, and subclasses decide what each tap
 * does through the abstract methods. The public update methods let the host refresh likes, reviews
 * or the author's follow state without binding the whole item again.
 */
package callara.client.android.petstar.ui.main.share.adapteritem;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.ShareLikeListView;
import callara.client.android.uilibrary.publicview.ShareTitleView;
import callara.client.android.uilibrary.publicview.ShareView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * One share in a list of shares: the author's bar (ShareTitleView, the list's sticky header),
 * the picture or video (content), the text with its party tag, who liked it, its last reviews and
 * the like, review and share buttons. The host list says what each tap does, whether the full
 * picture is loaded (isLoadFull, false while the list flies) and whether the bar shows the time.
 */
public abstract class ShareItem extends AdapterItem<ShareBean> implements ShareTitleView.OnShareTitleViewListener {

    /** Reviews shown under the share; the rest are behind "all reviews". */
    private static final int MAX_REVIEWS = 3;

    /**
     * Protected so that subclasses can reach the picture or video view.
     */
    protected ShareView content;
    private ShareTitleView mTitleView;
    private TextView mContentTextView;
    private ShareLikeListView mLikesView;
    private LinearLayout mReviewsLayout;
    private TextView mMoreReviewsView;
    private TextView mLikeView;
    private TextView mCommentView;

    @Override
    public int getLayoutResId() {
        return R.layout.share_list_item;
    }

    @Override
    public void onBindViews(View root) {
        mTitleView = (ShareTitleView) root.findViewById(R.id.title_layout);
        content = (ShareView) root.findViewById(R.id.share_view);
        mContentTextView = (TextView) root.findViewById(R.id.share_item_content);
        mLikesView = (ShareLikeListView) root.findViewById(R.id.share_item_likes);
        mReviewsLayout = (LinearLayout) root.findViewById(R.id.share_item_reviews);
        mMoreReviewsView = (TextView) root.findViewById(R.id.share_item_more_reviews);
        mLikeView = (TextView) root.findViewById(R.id.share_item_like);
        mCommentView = (TextView) root.findViewById(R.id.share_item_comment);
    }

    @Override
    public void onSetViews() {
        // The parent's setup runs before this item's listeners are wired.
        super.onSetViews();
        mTitleView.setShareTitleClickListener(this);
        // These callbacks get the ShareView's own shareBean, not model.
        content.setOnShareViewListener(new ShareView.OnShareViewListener() {
            @Override
            public void onClickContent(View view, ShareBean shareBean) {
                if (shareBean != null) {
                    ShareItem.this.onClickContent(shareBean);
                }
            }

            @Override
            public void onClickLike(View view, ShareBean shareBean) {
                // A double tap likes; it never takes a like back.
                if (shareBean == null || InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
                    return;
                }
                // The animation plays on every double tap, even on a share that is already liked;
                // only an unliked share sends a like.
                content.showLikeAnim();
                if (!shareBean.isLike()) {
                    ShareItem.this.onClickLike(shareBean);
                }
            }
        });
        mLikeView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Unlike the double tap, this button toggles: it takes back a like that exists and
                // adds one that does not.
                if (model == null || InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
                    return;
                }
                if (model.isLike()) {
                    onClickUnLike(model);
                } else {
                    onClickLike(model);
                }
            }
        });
        mCommentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Only the visitor check applies to reviewing; interceptAvatar is not consulted
                // here.
                if (model == null || InterceptUtils.interceptVistor()) {
                    return;
                }
                onClickComment(model);
            }
        });
        root.findViewById(R.id.share_item_share).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Sharing has no interceptor check.
                if (model != null) {
                    onShowShareView(model);
                }
            }
        });
        mMoreReviewsView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (model != null) {
                    onClickMoreComment(model);
                }
            }
        });
    }

    @Override
    public void onUpdateViews(ShareBean model, int position) {
        super.onUpdateViews(model, position);
        // The login account's uid is read again on every bind.
        long loginUid = AccountManager.getInstance().getLoginAccount().getUid();
        mTitleView.setUp(model, loginUid, isShowTime());
        content.setContentSize(model);
        // isLoadFull decides here whether the full picture loads now; otherwise loadFullShareBean
        // loads it later.
        content.setupShareBean(model, isLoadFull());
        // These read the field model, not the parameter, so they show whatever share is bound when
        // they run.
        updateContentText();
        updateLikeData();
        updateReviewData();
    }

    /** Loads the full-size picture of the bound share (the list has come to rest). */
    public void loadFullShareBean() {
        if (model != null) {
            content.loadContentImage(true);
        }
    }

    /** Shows the bound share's like state, like count and likers again. */
    public void updateLikeData() {
        if (model == null) {
            return;
        }
        // A likeNum of 0 shows the share_like word instead of a number; 12 shows "12".
        mLikeView.setText(model.likeNum > 0 ? String.valueOf(model.likeNum) : root.getContext().getString(R.string.share_like));
        mLikeView.setSelected(model.isLike());
        mLikeView.setCompoundDrawablesWithIntrinsicBounds(model.isLike() ? R.drawable.share_praise_light : R.drawable.share_praise_grey, 0, 0, 0);
        // A null or empty likers list hides the likers view.
        if (model.likes == null || model.likes.isEmpty()) {
            mLikesView.setVisibility(View.GONE);
        } else {
            mLikesView.setVisibility(View.VISIBLE);
            mLikesView.bindData(getActivity(), model, false);
        }
    }

    /** Shows the bound share's review count and last reviews again. */
    public void updateReviewData() {
        if (model == null) {
            return;
        }
        mCommentView.setText(model.reviewNum > 0 ? String.valueOf(model.reviewNum) : root.getContext().getString(R.string.share_review));
        // Cleared first so that a refresh or a rebind of a reused item does not pile new rows
        // under old ones.
        mReviewsLayout.removeAllViews();
        int shown = 0;
        if (model.reviews != null) {
            for (ShareReviewBean review : model.reviews) {
                // With 5 reviews in the list, only the first 3 get rows.
                if (shown >= MAX_REVIEWS) {
                    break;
                }
                TextView reviewView = new TextView(root.getContext());
                reviewView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                reviewView.setTextColor(0xff333333);
                // A review without a user shows ": text"; a null content shows the name and a
                // colon only.
                String name = review.user != null ? review.user.getDisplayName() : "";
                reviewView.setText(name + ": " + (review.content != null ? review.content : ""));
                mReviewsLayout.addView(reviewView);
                shown++;
            }
        }
        mReviewsLayout.setVisibility(shown > 0 ? View.VISIBLE : View.GONE);
        // reviewNum 10 with 3 shown shows the all-reviews link with 10; reviewNum 3 with 3 shown
        // hides it.
        if (model.reviewNum > shown) {
            mMoreReviewsView.setText(root.getContext().getString(R.string.share_all_reviews, model.reviewNum));
            mMoreReviewsView.setVisibility(View.VISIBLE);
        } else {
            mMoreReviewsView.setVisibility(View.GONE);
        }
    }

    /** Shows the follow state of the share's author again (shareBean has the new state). */
    public void refreshShareAttentionData(ShareBean shareBean, long loginUid) {
        mTitleView.refreshAttention(shareBean, loginUid);
    }

    /** The text, after a tag of the share's party when it has one; the tag opens the party. */
    private void updateContentText() {
        // Reads model directly, so it must be called only after a share is bound; the local copy
        // gives the span's click this share.
        final ShareBean shareBean = model;
        if (shareBean.activity != null) {
            final PartyBean party = shareBean.activity;
            SimplifySpanBuild build = new SimplifySpanBuild(BaseApplication.app, mContentTextView);
            // A party titled "Walk" gives the tag "#Walk# ", followed by the text.
            SpecialTextUnit tag = new SpecialTextUnit("#" + party.title + "# ");
            tag.setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.skin_share_content_tag_txt));
            tag.setSpecialClickableUnit(new SpecialClickableUnit(new OnClickableSpanListener() {
                @Override
                public void onSafeClickNotFast(TextView textView, String clickString) {
                    onClickParty(shareBean, party);
                }
            }));
            build.appendSpecialUnit(tag);
            // A null text leaves the tag alone.
            build.appendNormalText(shareBean.content != null ? shareBean.content : "");
            mContentTextView.setText(build.build());
            mContentTextView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(shareBean.content)) {
            mContentTextView.setText(shareBean.content);
            mContentTextView.setVisibility(View.VISIBLE);
        } else {
            mContentTextView.setVisibility(View.GONE);
        }
    }

    /** Whether the full-size picture is loaded on bind. */
    public abstract boolean isLoadFull();

    /** Whether the author's bar shows when the share was made. */
    public abstract boolean isShowTime();

    public abstract void onClickContent(ShareBean model);

    public abstract void onClickLike(ShareBean model);

    public abstract void onClickUnLike(ShareBean model);

    public abstract void onShowShareView(ShareBean model);

    public abstract void onClickParty(ShareBean model, PartyBean party);

    public abstract void onClickComment(ShareBean model);

    public abstract void onClickMoreComment(ShareBean model);

    public abstract Activity getActivity();
}
