/*
 * Binds one moment post with up to three image thumbnails into a list row built from the
 * moment_images_post_item_view layout. The holder looks up the row's views once. bind then fills
 * them from the stored post, builds the title text through setPostContent and wires the clicks.
 * Each user action goes to an abstract callback, so a subclass decides what opening the post, a
 * topic, a profile or an image, or deleting, does. The post sits in one field that the click
 * listeners read when tapped, so a later setup changes what taps on an already bound row report.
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
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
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
 * Subclasses supply the click handlers, plus the login uid and category type that bind reads on
 * every call.
 */
public abstract class MomentDetailImagesPostModel extends YCEpoxyModelWithHolder<MomentDetailImagesPostModel.MomentImagePostHolder>{

    /**
     * Post shown by this row. When it is null, bind changes no view beyond what super.bind does.
     */
    private MomentPostBean model;

    public MomentDetailImagesPostModel(MomentPostBean postBean) {
        model = postBean;
    }

    @Override
    protected MomentImagePostHolder createNewHolder() {
        return new MomentImagePostHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_images_post_item_view;
    }

    public MomentPostBean getPostBean(){
        return model;
    }

    /**
     * Stores a new post without touching the views. Listeners already attached read it at once,
     * but the views change only on the next bind.
     */
    public void setup(MomentPostBean postBean){
        model = postBean;
    }

    @Override
    public void bind(MomentImagePostHolder holder) {
        super.bind(holder);
        if(model != null) {

            setPostContent(holder.title);
            // Three fixed slots match holder.imgs. Slot i shows image i when the list has at least
            // i+1 entries and is hidden otherwise. A null list hides all three, and a row reused
            // from a post with more images keeps no leftover thumbnail.
            for(int i=0; i<3; i++){
                if(model.imageUrls != null && i < model.imageUrls.size()){
                    // Copied into a final local so the listener keeps this slot's position.
                    final int index = i;
                    ImageUrlBean image = model.imageUrls.get(index);
                    holder.imgs[index].setVisibility(View.VISIBLE);
                    holder.imgs[index].setAspectRatio(1.0f);
                    // A null entry gets an empty URI instead of the 320 WebP URL.
                    holder.imgs[index].setImageURI(UriUtils.parseUri(image == null ? "" : ImageDisplayer.getWebP320PicUrl(image.image)));
                    holder.imgs[index].setOnClickListener(new OnNotFastCommonClickListener() {
                        @Override
                        public void onClickNotFast(View view) {
                            // The array covers every image in the post, not just the three
                            // thumbnails, and uses the full WebP URL. Null entries become empty
                            // strings. With five images and a tap on the second thumbnail,
                            // onClickImage gets a five-element array and index 1.
                            String[] imagesUrl = new String[model.imageUrls.size()];
                            for(int i=0; i<imagesUrl.length; i++){
                                if(model.imageUrls.get(i) == null){
                                    imagesUrl[i] = "";
                                }else{
                                    imagesUrl[i] = ImageDisplayer.getWebPPicUrl(model.imageUrls.get(i).image);
                                }
                            }
                            onClickImage(model, imagesUrl, index);
                        }
                    });
                }else {
                    holder.imgs[i].setVisibility(View.GONE);
                }
            }

            // With no user, the avatar is hidden, the nickname is cleared and the delete button
            // is hidden.
            if(model.user != null) {
                holder.userIcon.setVisibility(View.VISIBLE);
                holder.userIcon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial(), model.user.isRedskin());
                holder.nickName.setText(model.user.nickName);
                holder.userIcon.setOnClickListener(mIconOnClickListener);
                holder.nickName.setOnClickListener(mIconOnClickListener);
                // The delete button shows only when the post user's uid equals
                // getLoginAccountUid().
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
            // A category type of 2 shows the creation time. Any other value shows the reply time.
            if(getCategoryType() == 2){
                holder.time.setText(PetTimeUtils.timeFormat(model.createTime));
            }else {
                holder.time.setText(PetTimeUtils.timeFormat(model.replyTime));
            }
            holder.reviewNum.setText(String.valueOf(model.reviewCount));
            // Taps on the title and taps on the rest of the row both open the post through
            // onClickItem.
            holder.title.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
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
     * Called only from bind after its null check, so model is non-null here. The text is built as
     * spans in this order: the essence flag image and a space when isEssence() is true, then each
     * topic title as a coloured clickable span, then the content after StringUtils.filterSpace.
     * Topics are appended with no separator, so topics A and B before content hi read as flag,
     * space, AB, hi.
     */
    private void setPostContent(TextView title) {
        SimplifySpanBuild spanBuild = new SimplifySpanBuild(BaseApplication.app, title);
        if(model.isEssence()){
            SpecialImageUnit imageUnit = new SpecialImageUnit(BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.help_essence_flag)).setGravity(2);
            spanBuild.appendSpecialUnit(imageUnit).appendNormalText(" ");
        }
        if(model.topics != null && !model.topics.isEmpty()){
            for(final TopicBean topicLinkBean : model.topics){
                // Concatenating with an empty string turns a null topic title into the text null
                // rather than throwing. A tap on the span calls onClickTopicLink with that topic.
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
     * Compared with the post user's uid in bind to show or hide the delete button.
     */
    public abstract long getLoginAccountUid();

    public abstract void onClickUserInfo(MomentPostBean model);

    public abstract void onClickDelete(MomentPostBean model);

    /**
     * Receives the full-size URLs of all the post's images and the position of the tapped
     * thumbnail in that array.
     */
    public abstract void onClickImage(MomentPostBean model, String[] imgs, int index);

    /**
     * Read on every bind. A value of 2 selects the creation time for the time label.
     */
    public abstract int getCategoryType();

    /**
     * Caches the row's views. The three image views go into imgs in the order the bind loop uses.
     */
    class MomentImagePostHolder extends YCEpoxyHolder {
        private View rootLayout;
        private UserAvatarView userIcon;
        private TextView title;
        private TextView nickName;
        private TextView reviewNum;
        private TextView time;
        private View deleteLayout;
        private FrescoImageView[] imgs = new FrescoImageView[3];

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            title = (TextView) itemView.findViewById(R.id.title);
            nickName = (TextView) itemView.findViewById(R.id.nickname);
            reviewNum = (TextView) itemView.findViewById(R.id.tv_review_num);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            deleteLayout = itemView.findViewById(R.id.delete_layout);

            imgs[0] = (FrescoImageView) itemView.findViewById(R.id.img1);
            imgs[1] = (FrescoImageView) itemView.findViewById(R.id.img2);
            imgs[2] = (FrescoImageView) itemView.findViewById(R.id.img3);

            userIcon = (UserAvatarView) itemView.findViewById(R.id.user_icon);
        }
    }

    /**
     * Shared by the avatar and the nickname. It is attached only when the post has a user and
     * reports whatever post the field holds at tap time.
     */
    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickUserInfo(model);
        }
    };

    /**
     * Ignores the tap once the post has been set to null.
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
