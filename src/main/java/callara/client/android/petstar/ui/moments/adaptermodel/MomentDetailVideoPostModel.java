/*
 * Binds one moment post whose media is a video into a list row built from the
 * moment_video_post_item_view layout. The holder finds the row's views once and sizes the media
 * view to a square. bind hands the whole post to MomentPostView and fills the title, author, time
 * and review count itself. User actions go to abstract callbacks that a subclass supplies. The
 * listeners read the stored post at tap time, so calling setup after a bind changes what later
 * taps report.
 */
package callara.client.android.petstar.ui.moments.adaptermodel;

import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.share.autoplay.ListItem;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.MomentPostView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public abstract class MomentDetailVideoPostModel extends YCEpoxyModelWithHolder<MomentDetailVideoPostModel.MomentVideoPostHolder> implements ListItem {

    /**
     * Post for this row. When it is null, bind changes no view beyond what super.bind does.
     */
    private MomentPostBean model;

    public MomentDetailVideoPostModel(MomentPostBean postBean) {
        model = postBean;
    }

    @Override
    protected MomentVideoPostHolder createNewHolder() {
        return new MomentVideoPostHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_video_post_item_view;
    }

    public MomentPostBean getPostBean(){
        return model;
    }

    /**
     * Stores a new post without touching the views. Attached listeners see it at once, but the
     * views see it only on the next bind.
     */
    public void setup(MomentPostBean postBean){
        model = postBean;
    }

    @Override
    public void bind(MomentVideoPostHolder holder) {
        super.bind(holder);
        if(model != null) {

            setPostContent(holder.title);
            // MomentPostView receives the whole post and renders the media from it.
            holder.momentPostView.setupMomentPostBean(model);

            // With no user, the avatar is hidden, the nickname is cleared and the delete button
            // is hidden.
            if(model.user != null) {
                holder.userIcon.setVisibility(View.VISIBLE);
                holder.userIcon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial(), model.user.isRedskin());
                holder.nickName.setText(model.user.nickName);
                holder.userIcon.setOnClickListener(mIconOnClickListener);
                holder.nickName.setOnClickListener(mIconOnClickListener);
                // The delete button appears only for the logged-in author, matched by uid.
                if(model.user.uid == getLoginAccountUid()){
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                    holder.deleteLayout.setOnClickListener(mDeleteOnClickListener);
                }else{
                    holder.deleteLayout.setVisibility(View.GONE);
                }
            }else{
                holder.userIcon.setVisibility(View.INVISIBLE);
                holder.nickName.setText("");
                holder.userIcon.setOnClickListener(null);
                holder.nickName.setOnClickListener(null);
                holder.deleteLayout.setVisibility(View.GONE);
                holder.deleteLayout.setOnClickListener(null);
            }
            // A value of 2 picks the creation time. Any other category picks the reply time.
            if(getCategoryType() == 2){
                holder.time.setText(PetTimeUtils.timeFormat(model.createTime));
            }else {
                holder.time.setText(PetTimeUtils.timeFormat(model.replyTime));
            }
            holder.reviewNum.setText(String.valueOf(model.reviewCount));

            // The title and the root row share one action: opening the post through onClickItem.
            holder.title.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onClickItem(model);
                }
            });
            holder.rootLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onClickItem(model);
                }
            });
        }
    }

    /**
     * Called only from bind after the null check. It builds the same span layout as the image
     * post: an optional essence flag plus a space, then each topic title as a coloured link to
     * onClickTopicLink, then the space-filtered content. A null topic title becomes the text null
     * through the string concatenation.
     */
    private void setPostContent(TextView title) {
        SimplifySpanBuild spanBuild = new SimplifySpanBuild(BaseApplication.app, title);
        if(model.isEssence()){
            SpecialImageUnit imageUnit = new SpecialImageUnit(BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.help_essence_flag)).setGravity(2);
            spanBuild.appendSpecialUnit(imageUnit).appendNormalText(" ");
        }
        if(model.topics != null && !model.topics.isEmpty()){
            for(final TopicBean topicLinkBean : model.topics){
                spanBuild.appendSpecialUnit(new SpecialTextUnit("" + topicLinkBean.title).setSpecialClickableUnit(new SpecialClickableUnit(new OnClickableSpanListener() {
                    @Override
                    public void onSafeClickNotFast(TextView widget, String clickableUrl) {
                        onClickTopicLink(topicLinkBean);
                    }
                }).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c4f7daf)));
            }
        }
        spanBuild.appendNormalText(StringUtils.filterSpace(model.content));
        title.setText(spanBuild.build());
    }

    public abstract void onClickItem(MomentPostBean model);

    public abstract void onClickTopicLink(TopicBean topicLinkBean);

    /**
     * bind compares this with the post user's uid to show or hide the delete button.
     */
    public abstract long getLoginAccountUid();

    public abstract void onClickUserInfo(MomentPostBean model);

    public abstract void onClickDelete(MomentPostBean model);

    /**
     * Read on every bind to choose between the creation time and the reply time.
     */
    public abstract int getCategoryType();

    /**
     * The views are looked up and the media view is resized once per holder, not once per bind.
     * The size therefore follows the screen size at the moment the holder is created.
     */
    public class MomentVideoPostHolder extends YCEpoxyHolder {
        private View rootLayout;
        private UserAvatarView userIcon;
        private TextView title;
        private TextView nickName;
        private TextView reviewNum;
        private TextView time;
        private View deleteLayout;
        public MomentPostView momentPostView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            title = (TextView) itemView.findViewById(R.id.title);
            nickName = (TextView) itemView.findViewById(R.id.nickname);
            reviewNum = (TextView) itemView.findViewById(R.id.tv_review_num);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            momentPostView =  (MomentPostView) itemView.findViewById(R.id.moment_post_view);
            userIcon = (UserAvatarView) itemView.findViewById(R.id.user_icon);
            // The media view becomes a square whose side is the smaller of half the screen height
            // and the screen width. On a 1080 by 1920 screen that is min(960, 1080) = 960.
            int videoSize = Math.min(ScreenUtils.getScreenHeight(BaseApplication.app) / 2, ScreenUtils.getScreenWidth(BaseApplication.app));
            ViewGroup.LayoutParams layoutParams = momentPostView.getLayoutParams();
            // A view without layout params gets new RelativeLayout params. Otherwise the existing
            // params are resized in place and keep their type.
            if(layoutParams == null){
                layoutParams = new RelativeLayout.LayoutParams(videoSize, videoSize);
            }else{
                layoutParams.width = videoSize;
                layoutParams.height = videoSize;
            }
            momentPostView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Shared by the avatar and the nickname, and attached only when the post has a user.
     */
    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickUserInfo(model);
        }
    };

    /**
     * Ignores taps once the post has been set to null.
     */
    private OnNotFastClickListener mDeleteOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if(model != null){
                onClickDelete(model);
            }
        }
    };
}
