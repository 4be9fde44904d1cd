/*
 * Binds one moment post into a list row showing up to three image thumbnails, the author's avatar
 * and nickname, an optional circle label, a delete button and a rich title. The holder's bindView
 * looks up the row's views, and bind then fills them from the post bean kept in the model field,
 * building the title with setPostContent first. Every click ends in one of the abstract callbacks,
 * so a concrete subclass decides what each tap does and which uid counts as the logged-in account.
 * The listeners read the model field when tapped, so they report whatever bean setup last put
 * there.
 */
package callara.client.android.petstar.ui.moments.adaptermodel;

import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

/**
 * Abstract: a subclass must implement the click callbacks and getLoginAccountUid before this row
 * can be used.
 */
public abstract class MomentHotImagesPostModel extends YCEpoxyModelWithHolder<MomentHotImagesPostModel.MomentHotImagePostHolder> {
    /**
     * Post shown by this row. It may be null, and then bind leaves every view as it was. setup
     * replaces it.
     */
    private MomentPostBean model;
    public MomentHotImagesPostModel(MomentPostBean model) {
        this.model = model;
    }

    @Override
    protected MomentHotImagePostHolder createNewHolder() {
        return new MomentHotImagePostHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_hot_images_post_item_view;
    }


    /**
     * Swaps the bean without rebinding. The views show it on the next bind, but the listeners
     * already attached report it on their next tap.
     */
    public void setup(MomentPostBean bean) {
        model = bean;
    }

    public MomentPostBean getPostBean() {
        return model;
    }

    /**
     * Callbacks a subclass fills in. Each one receives the bean held at the moment of the tap.
     */
    public abstract void onClickItem(MomentPostBean model);
    public abstract void onClickUserInfo(MomentPostBean model);
    /**
     * imageUrls holds a full-size URL for every image in the post, not just the three shown, and
     * index is the tapped slot.
     */
    public abstract void onClickImage(MomentPostBean model, String[] imageUrls, int index);
    public abstract void onClickDelete(MomentPostBean model);
    public abstract void onClickMoments(MomentPostBean model);
    /**
     * Compared with the author's uid to choose between showing the delete button and showing the
     * circle label.
     */
    public abstract long getLoginAccountUid();
    public abstract void onClickTopicLink(TopicBean topicLinkBean);

    @Override
    public void bind(MomentHotImagePostHolder holder) {
        super.bind(holder);

        if (model != null) {
            setPostContent(holder.title);
            // There are three fixed slots. A slot with an image is shown and the rest are hidden.
            // With two images, slots 0 and 1 show and slot 2 is GONE. With five images, only the
            // first three show.
            for (int i = 0; i < 3; i++) {
                // Copied into a local because the anonymous listener below can only capture an
                // effectively final variable, and the loop counter keeps changing.
                int position = i;
                if (model.imageUrls != null && i < model.imageUrls.size()) {
                    ImageUrlBean url = model.imageUrls.get(position);
                    holder.imgs[position].setVisibility(View.VISIBLE);
                    holder.imgs[position].setAspectRatio(1);
                    // Thumbnails use the 160-size WebP URL. A null entry parses an empty string
                    // instead of reading the bean.
                    holder.imgs[position].setImageURI(UriUtils.parseUri(url == null ? "" : ImageDisplayer.getWebP160PicUrl(url.image)));
                    holder.imgs[position].setOnClickListener(new OnNotFastCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            // Built at tap time from the whole list, so with five images the
                            // viewer gets five full-size WebP URLs. Null entries become empty
                            // strings so the indexes stay aligned with position.
                            String[] imagesUrl = new String[model.imageUrls.size()];
                            for (int j = 0; j < imagesUrl.length; j++) {
                                if (model.imageUrls.get(j) == null) {
                                    imagesUrl[j] = "";
                                }else {
                                    imagesUrl[j] = ImageDisplayer.getWebPPicUrl(model.imageUrls.get(j).image);
                                }
                            }
                            onClickImage(model, imagesUrl, position);
                        }
                    });
                }else {
                    // Unused slots are hidden so that a slot set by an earlier bind of this holder
                    // does not keep an old image.
                    holder.imgs[i].setVisibility(View.GONE);
                }
            }
            // With no user, the avatar is hidden, the nickname is cleared and the delete button
            // is hidden.
            if (model.user != null) {
                holder.userIcon.setVisibility(View.VISIBLE);
                holder.userIcon.setImageURI(model.user.getSmallIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial(), model.user.isRedskin());
                holder.nickName.setText(model.user.nickName);
                // The avatar and the nickname share one listener that opens the author's info.
                holder.userIcon.setOnClickListener(mIconOnClickListener);
                holder.nickName.setOnClickListener(mIconOnClickListener);
                // Only an author viewing their own post gets the delete button.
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

            // The circle label shows only for someone else's post that has a circle. On the
            // viewer's own post the delete button takes its place, so the two never show together.
            if (model.circle != null && model.user != null && model.user.uid != getLoginAccountUid()) {
                holder.circleName.setVisibility(View.VISIBLE);
                holder.circleName.setText(model.circle.circleName);
                holder.circleName.setOnClickListener(mMomentsOnClickListener);
            }else {
                holder.circleName.setVisibility(View.GONE);
                holder.circleName.setOnClickListener(null);
            }
            // Tapping the title or anywhere else on the row opens the post.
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
     * Created once per model and reused across binds. It reads the current model when tapped.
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
            // The circle is checked again at tap time, because setup may have swapped in a bean
            // without one.
            if (model.circle != null) {
                onClickMoments(model);
            }
        }
    };

    private OnNotFastClickListener mDeleteOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Skips the callback if the bean was cleared after binding.
            if (model != null) {
                onClickDelete(model);
            }
        }
    };


    /**
     * Builds the title in this order: an optional essence badge plus a space, then each topic
     * title as a coloured clickable span, then the post text passed through
     * StringUtils.filterSpace. Topic titles are appended with nothing between them.
     */
    private void setPostContent(TextView contentView) {
        SimplifySpanBuild spanBuild = new SimplifySpanBuild(BaseApplication.app, contentView);
        if (model.isEssence()) {
            // The badge bitmap is decoded from resources on every bind.
            spanBuild.appendSpecialUnit(new SpecialImageUnit(BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.help_essence_flag)).setGravity(2))
                    .appendNormalText(" ");
        }
        if (model.topics != null && ! model.topics.isEmpty()) {
            for (final TopicBean topicLinkBean : model.topics) {
                // Concatenating with "" gives the unit a String even when the title is null. Each
                // span calls back with its own topic, captured through the final loop variable.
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
        // Replaces all text left from a previous bind.
        contentView.setText(spanBuild.build());

    }

    /**
     * Looks up the row's views once in bindView, and bind relies on these fields being set.
     */
    class MomentHotImagePostHolder extends YCEpoxyHolder {
        private View rootLayout;
        private TextView title;
        private PetstarTextView nickName;
        private PetstarTextView circleName;
        /**
         * Three slots, matching the loop bound in bind.
         */
        private FrescoImageView[] imgs = new FrescoImageView[3];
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
            imgs[0] = (FrescoImageView) itemView.findViewById(R.id.img1);
            imgs[1] = (FrescoImageView) itemView.findViewById(R.id.img2);
            imgs[2] = (FrescoImageView) itemView.findViewById(R.id.img3);
            userIcon = (UserAvatarView) itemView.findViewById(R.id.user_icon);
        }
    }
}
