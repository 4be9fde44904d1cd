/*
 * Renders one reply under a moment post's review as a single styled TextView. The line holds a
 * clickable coloured author name and a host badge image when the author owns the post. It can also
 * hold a reply-target name with its own badge, then the reply content and a small grey timestamp.
 * onBindViews finds the text view, which onSetViews and onUpdateViews then use, so it must run
 * first. The click handlers read the inherited model and position fields when tapped, so they act
 * on whatever reply was bound last. Subclasses supply the parent post for the host test, say
 * whether the row is last, and handle name taps.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public abstract class MomentPostReviewReplyItem extends AdapterItem<MomentsPostReviewReplyBean> {
    /**
     * The single text view holding the whole composed reply line; it is null until onBindViews
     * assigns it.
     */
    public TextView repty;

    @Override
    public int getLayoutResId() {
        return R.layout.moments_post_review_reply_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        repty = (TextView) root.findViewById(R.id.text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Taps go to onClickItem, which is empty in this class, so they do nothing unless a
        // subclass overrides it.
        repty.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickItem(model, position);
            }
        });

        repty.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning true marks the long press as consumed, so Android does not also
                // deliver a normal click for it.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(MomentsPostReviewReplyBean model, int position) {
        super.onUpdateViews(model, position);
        int hostImgeHeight = ScreenUtils.dp2px(BaseApplication.app, 14);
        int hostImgeWidth = ScreenUtils.dp2px(BaseApplication.app, 30);

        String time = PetTimeUtils.timeFormat(model.replyTime);
        // A missing author yields an empty name span rather than null, so the span builder always
        // receives a string.
        String userName = null;
        if (model.user != null) {
            userName = StringUtils.filterNewline(model.user.nickName);
        } else {
            userName = "";
        }

        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, repty);
        replySpanBuild.appendSpecialUnit(
                new SpecialTextUnit(userName)
                        .setSpecialClickableUnit(
                                new SpecialClickableUnit(mUserListener)
                                        .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))
                        )
                        .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf))
        );

        MomentPostBean momentPostBean = getMomentPostBean();
        boolean isUserHost = false;
        // The badge needs the post, its owner and the reply author all present with equal uids;
        // any null in that chain leaves isUserHost false.
        if (momentPostBean != null && momentPostBean.user != null && model.user != null && momentPostBean.user.uid == model.user.uid) {
            isUserHost = true;
        }

        if (isUserHost) {
            replySpanBuild
                    .appendNormalText(" ")
                    .appendSpecialUnit(new SpecialImageUnit(BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag), hostImgeWidth, hostImgeHeight).setGravity(2));
        }

        // The reply target is shown only when it has a nickname and is not the author. For
        // example, a user replying to their own comment reads as a plain reply with no target
        // name. An unknown author always counts as different.
        if (model.atUser != null && model.atUser.nickName != null) {
            if (model.user == null || model.user.uid != model.atUser.uid) {
                String atUserName = StringUtils.filterNewline(model.atUser.nickName);
                replySpanBuild
                        .appendNormalText(PetStringUtil.getString(R.string.pet_text_458))
                        .appendSpecialUnit(new SpecialTextUnit(atUserName)
                                .setSpecialClickableUnit(
                                        new SpecialClickableUnit(mAtUserListener)
                                                .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))
                                )
                                .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf))
                        );
                boolean isAtUserHost = false;
                // Same owner test as for the author, applied to the reply target, so both names in
                // one line can carry a badge.
                if (model.atUser != null && momentPostBean != null && momentPostBean.user != null) {
                    if (momentPostBean.user.uid == model.atUser.uid) {
                        isAtUserHost = true;
                    }
                }
                if (isAtUserHost) {
                    replySpanBuild
                            .appendNormalText(" ")
                            .appendSpecialUnit(new SpecialImageUnit(BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag), hostImgeWidth, hostImgeHeight).setGravity(2));
                }
            }
        }

        // The content goes through Helper.fromHtml and toString, so formatting spans are dropped
        // and only plain text remains. Two spaces then separate it from the size-9 grey time.
        replySpanBuild
                .appendNormalText(" : ")
                .appendNormalText(Helper.fromHtml(model.content).toString() + "  ")
                .appendSpecialUnit(new SpecialTextUnit(time).setTextSize(9).setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999)));
        repty.setText(replySpanBuild.build());

        // Padding is reset on every bind because item views are reused. Only the last row gets
        // extra bottom padding; others get zero, so a reused view cannot keep the wrong bottom
        // space.
        if (isLastItem()) {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 17));
        } else {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12), 0);
        }

    }

    /**
     * Reads the item's model when the span is tapped and passes the reply author.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            onClickUser(model, model.user);
        }
    };

    /**
     * Same as the author listener but passes the reply target instead.
     */
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            onClickUser(model, model.atUser);
        }
    };

    @Override
    public void onClickItem(MomentsPostReviewReplyBean model, int position) {

    }

    @Override
    public void onLongClickItem(MomentsPostReviewReplyBean model, int position) {

    }

    /**
     * Called from the name spans with the reply and either its author or its reply target.
     */
    public abstract void onClickUser(MomentsPostReviewReplyBean replyBean, UserBean userBean);

    /**
     * Parent post used only for uid comparison; returning null hides every host badge.
     */
    public abstract MomentPostBean getMomentPostBean();

    /**
     * Chooses between the last-row and normal bottom padding in onUpdateViews.
     */
    public abstract boolean isLastItem();

}
