/*
 * Binds one video moment post into a list row: a square video view, the author's avatar and
 * nickname, a circle label or a delete button, and a rich title. The holder's bindView finds the
 * views and fixes the video view's size once. bind then fills them from the post bean held in the
 * model field, starting with setPostContent for the title and handing the whole bean to
 * MomentPostView. Taps go to the abstract callbacks, which a subclass implements along with
 * getLoginAccountUid. The listeners read the model field when tapped, so they report the bean most
 * recently set by setup.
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
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.share.autoplay.ListItem;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.MomentPostView;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

/**
 * Abstract: subclasses supply the click callbacks and the logged-in uid.
 */
public abstract class MomentHotVideoPostModel extends YCEpoxyModelWithHolder<MomentHotVideoPostModel.ChannelHotVideoPostHolder> implements ListItem {
    /**
     * Post for this row. When it is null, bind changes nothing.
     */
    private MomentPostBean model;

    public MomentHotVideoPostModel(MomentPostBean model) {
        this.model = model;
    }

    @Override
    protected ChannelHotVideoPostHolder createNewHolder() {
        return new ChannelHotVideoPostHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_hot_video_post_item_view;
    }

    @Override
    public void bind(ChannelHotVideoPostHolder holder) {
        super.bind(holder);
        if (model != null) {
            setPostContent(holder.title);
            // The video view receives the whole bean and renders the media from it.
            holder.momentPostView.setupMomentPostBean(model);
            // With no user, the avatar is hidden, the nickname is cleared and the delete button
            // is hidden.
            if (model.user != null) {
                holder.userIcon.setVisibility(View.VISIBLE);
                holder.userIcon.setImageURI(model.user.getSmallIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial(), model.user.isRedskin());
                holder.nickName.setText(model.user.nickName);
                holder.userIcon.setOnClickListener(mIconOnClickListener);
                holder.nickName.setOnClickListener(mIconOnClickListener);
                // Delete appears only when the logged-in account wrote the post.
                if (model.user.uid == getLoginAccountUid()) {
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                    holder.deleteLayout.setOnClickListener(mDeleteOnClickListener);
                } else {
                    holder.deleteLayout.setVisibility(View.GONE);
                }
            } else {
                holder.userIcon.setVisibility(View.INVISIBLE);
                holder.nickName.setText("");
                holder.userIcon.setOnClickListener(null);
                holder.nickName.setOnClickListener(null);
                holder.deleteLayout.setVisibility(View.GONE);
                holder.deleteLayout.setOnClickListener(null);
            }

            // The circle label needs a circle and an author other than the logged-in account, so
            // it never shows alongside the delete button.
            if (model.circle != null && model.user != null && model.user.uid != getLoginAccountUid()) {
                holder.circleName.setVisibility(View.VISIBLE);
                holder.circleName.setText(model.circle.circleName);
                holder.circleName.setOnClickListener(mMomentsOnClickListener);
            }else {
                holder.circleName.setVisibility(View.GONE);
                holder.circleName.setOnClickListener(null);
            }
            // The title and the row background both open the post. Topic spans inside the title
            // handle their own taps.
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
     * Each callback receives the bean held at the moment of the tap.
     */
    public abstract void onClickItem(MomentPostBean model);
    public abstract void onClickUserInfo(MomentPostBean model);
    public abstract void onClickDelete(MomentPostBean model);
    public abstract void onClickMoments(MomentPostBean model);
    /**
     * Called twice per bind, once for the delete button and once for the circle label. Both calls
     * compare it with the author's uid.
     */
    public abstract long getLoginAccountUid();
    public abstract void onClickTopicLink(TopicBean topicBean);

    /**
     * Replaces the bean without rebinding. The views catch up on the next bind.
     */
    public void setup(MomentPostBean bean) {
        model = bean;
    }

    public MomentPostBean getPostBean() {
        return model;
    }

    /**
     * Listener fields are built once per model and shared across binds.
     */
    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickUserInfo(model);
        }
    };

    private OnNotFastClickListener mMomentsOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Checked again at tap time, because setup may have changed the bean since the last
            // bind.
            if (model.circle != null) {
                onClickMoments(model);
            }
        }
    };

    private OnNotFastClickListener mDeleteOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (model != null) {
                onClickDelete(model);
            }
        }
    };

    /**
     * Uses the same title layout as the image row: an optional essence badge and a space, each
     * topic title as a coloured clickable span with a press background, then the filtered post
     * text.
     */
    private void setPostContent(TextView contentView) {
        SimplifySpanBuild spanBuild = new SimplifySpanBuild(BaseApplication.app, contentView);
        if (model.isEssence()) {
            spanBuild.appendSpecialUnit(new SpecialImageUnit(BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.help_essence_flag)).setGravity(2))
                    .appendNormalText(" ");
        }
        if (model.topics != null && ! model.topics.isEmpty()) {
            for (final TopicBean topicLinkBean : model.topics) {
                // Each span captures its own topic through the final loop variable.
                spanBuild.appendSpecialUnit(new SpecialTextUnit("" + topicLinkBean.title).setSpecialClickableUnit(new SpecialClickableUnit(new OnClickableSpanListener() {
                    @Override
                    public void onSafeClickNotFast(TextView tv, String url) {
                        onClickTopicLink(topicLinkBean);
                    }
                }).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                        .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c4f7daf)));
            }
        }
        spanBuild.appendNormalText(StringUtils.filterSpace(model.content));
        contentView.setText(spanBuild.build());

    }

    /**
     * momentPostView is the only public view field, so code outside the model can reach the video
     * view through the holder.
     */
    public class ChannelHotVideoPostHolder extends YCEpoxyHolder {
        private View rootLayout;
        private TextView title;
        private PetstarTextView nickName;
        public MomentPostView momentPostView;
        private PetstarTextView circleName;
        private UserAvatarView userIcon;
        private View deleteLayout;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            title = (TextView) itemView.findViewById(R.id.title);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            nickName = (PetstarTextView) itemView.findViewById(R.id.nickname);
            circleName = (PetstarTextView) itemView.findViewById(R.id.circle_name);
            momentPostView = (MomentPostView) itemView.findViewById(R.id.moment_post_view);
            userIcon = (UserAvatarView) itemView.findViewById(R.id.user_icon);
            // The square's side is the smaller of half the screen height and the full screen
            // width. On a 1080×1920 screen this is min(960, 1080) = 960, so the video view is 960
            // by 960.
            int videoSize = Math.min(ScreenUtils.getScreenHeight(BaseApplication.app) / 2, ScreenUtils.getScreenWidth(BaseApplication.app));
            ViewGroup.LayoutParams layoutParams = momentPostView.getLayoutParams();
            // If the view has no layout params yet, new RelativeLayout params are created.
            // Otherwise the existing params are resized in place and keep their other settings.
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(videoSize, videoSize);
            }else {
                layoutParams.width = videoSize;
                layoutParams.height = videoSize;
            }
            // Set again even after an in-place edit so the view picks up the new size.
            momentPostView.setLayoutParams(layoutParams);
        }
    }
}
