/*
 * Fills a row with small avatars of a ShareBean's first likers plus a like count, and makes the
 * whole row open the share's liker list. bindData rebuilds the avatars from scratch on each call,
 * so the view can be reused in a list. For a share without likes it clears the count and drops the
 * click.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.ui.shares.ShareLikeUserListActivity;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

import dravidor.client.android.R;

/**
 * The row of who liked a share: the first likers' avatars and the like count. A tap opens the
 * full list of likers.
 */
public class ShareLikeListView extends LinearLayout {

    /** Avatars shown when the row has the whole width, or beside other content. */
    private static final int MAX_AVATARS_FULL = 8;
    /**
     * Cap used when isFull is false; MAX_AVATARS_FULL applies otherwise.
     */
    private static final int MAX_AVATARS = 5;

    private LinearLayout mAvatarsLayout;
    private TextView mCountView;

    public ShareLikeListView(Context context) {
        this(context, null);
    }

    public ShareLikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(10);
        setPadding(padding, dp(6), padding, dp(6));
        mAvatarsLayout = new LinearLayout(context);
        mAvatarsLayout.setOrientation(HORIZONTAL);
        // Width 0 and weight 1, so the avatars take what the count leaves, and the count keeps its
        // natural width at the right end.
        addView(mAvatarsLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mCountView = new TextView(context);
        mCountView.setTextColor(0xff999999);
        mCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(mCountView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param isFull whether the row has the screen's width (more avatars fit)
     */
    public void bindData(final Activity activity, final ShareBean shareBean, boolean isFull) {
        // Cleared first so avatars from an earlier bind never remain.
        mAvatarsLayout.removeAllViews();
        if (shareBean == null || shareBean.likes == null) {
            mCountView.setText(null);
            // Dropping the listener keeps a reused row from opening an earlier share's likers.
            setOnClickListener(null);
            return;
        }
        int max = isFull ? MAX_AVATARS_FULL : MAX_AVATARS;
        int size = dp(28);
        // Stops at the smaller of the list size and the cap, e.g. 12 likers with isFull false give
        // 5 avatars.
        for (int i = 0; i < shareBean.likes.size() && i < max; i++) {
            UserBean user = shareBean.likes.get(i);
            FrescoImageView avatar = new FrescoImageView(getContext());
            avatar.setImageURI(user.getSmallIconUri());
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = dp(6);
            mAvatarsLayout.addView(avatar, params);
        }
        // Uses the larger of likeNum and the loaded list's size, so the count never shows fewer
        // likes than there are avatars. E.g. likeNum 3 with 5 loaded likers shows 5.
        mCountView.setText(getResources().getString(R.string.share_like_count, Math.max(shareBean.likeNum, shareBean.likes.size())));
        setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (activity != null && shareBean.user != null) {
                    // Needs both an activity and a share author; without either, the tap does
                    // nothing.
                    ShareLikeUserListActivity.launch(activity, shareBean.id, shareBean.user.uid);
                }
            }
        });
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates, e.g. 10 dp at density 2.75 is 27.5, giving 27 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
