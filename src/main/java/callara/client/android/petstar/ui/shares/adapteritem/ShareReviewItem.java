/*
 * Binds one ShareReviewBean to the share_review_item layout and turns taps into calls of the three
 * abstract hooks, which the host implements. onBindViews looks up the views, and onSetViews
 * attaches the listeners once. onUpdateViews fills in the author and the text each time a review
 * is bound. When the review answers another user, the text is built with SimplifySpanBuild so that
 * user's name is coloured and clickable.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * One review row under a share: the author's avatar and name, the text (a reply starts with the
 * answered user's name, which opens that user), and a reply word. The host says what each tap
 * does; commentLine is the divider under the row.
 */
public abstract class ShareReviewItem extends AdapterItem<ShareReviewBean> {

    private FrescoImageView mAvatarView;
    private TextView mNameView;
    private TextView mContentView;
    /**
     * Public so code outside the row can reach the divider. This class only finds it and never
     * changes it.
     */
    public View commentLine;

    @Override
    public int getLayoutResId() {
        return R.layout.share_review_item;
    }

    @Override
    public void onBindViews(View root) {
        mAvatarView = (FrescoImageView) root.findViewById(R.id.review_avatar);
        mNameView = (TextView) root.findViewById(R.id.review_name);
        mContentView = (TextView) root.findViewById(R.id.review_content);
        commentLine = root.findViewById(R.id.comment_line);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The avatar and the name share this listener. It reads the model and position fields when
        // tapped, not when attached, and does nothing while no review or no author is bound.
        OnNotFastClickListener userClick = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (model != null && model.user != null) {
                    onClickUser(model, position, model.user);
                }
            }
        };
        mAvatarView.setOnClickListener(userClick);
        mNameView.setOnClickListener(userClick);
        // The reply word hands the review's author, not atUser, to onClickReview, with the same
        // null guard as the author taps.
        root.findViewById(R.id.review_reply).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (model != null && model.user != null) {
                    onClickReview(model, position, model.user);
                }
            }
        });
    }

    @Override
    public void onUpdateViews(final ShareReviewBean model, final int position) {
        super.onUpdateViews(model, position);
        UserBean user = model.user;
        // With no author the avatar gets a null URI and the name is set blank, so a reused row
        // keeps nothing of the review it showed before.
        mAvatarView.setImageURI(user != null ? user.getSmallIconUri() : null);
        mNameView.setText(user != null ? user.getDisplayName() : "");
        // Reply case, with P as the prefix string: atUser "Ann" and content "hi" give P + "Ann" +
        // ": hi". Only "Ann" takes the colour vi and calls onClickAtUser.
        if (model.atUser != null) {
            final UserBean atUser = model.atUser;
            SimplifySpanBuild build = new SimplifySpanBuild(BaseApplication.app, mContentView);
            build.appendNormalText(root.getContext().getString(R.string.share_review_reply_prefix));
            SpecialTextUnit atUnit = new SpecialTextUnit(atUser.getDisplayName());
            atUnit.setSpecialTextColor(ContextCompat.getColor(root.getContext(), R.color.vi));
            atUnit.setSpecialClickableUnit(new SpecialClickableUnit(new OnClickableSpanListener() {
                @Override
                public void onSafeClickNotFast(TextView textView, String clickString) {
                    // Unlike the author and reply taps, this uses the model and position captured
                    // when the row was bound.
                    onClickAtUser(model, position, atUser);
                }
            }));
            build.appendSpecialUnit(atUnit);
            // A null content still keeps the separator, giving P + "Ann" + ": ".
            build.appendNormalText(": " + (model.content != null ? model.content : ""));
            mContentView.setText(build.build());
        } else {
            mContentView.setText(model.content);
        }
    }

    /** A tap on the name of the user a reply answers. */
    public abstract void onClickAtUser(ShareReviewBean shareReviewBean, int position, UserBean user);

    /** A tap on the review's author. */
    public abstract void onClickUser(ShareReviewBean shareReviewBean, int position, UserBean user);

    /** A tap on the reply word: answer the review's author. */
    public abstract void onClickReview(ShareReviewBean shareReviewBean, int position, UserBean user);
}
