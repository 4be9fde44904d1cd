/*
 * A post that belongs either to a circle or to a topic, exposed through Poster. A null circle
 * marks it as a topic post; getSourceId, getType and getTypeText then use the first topic, and
 * otherwise they use the circle. Images are ImageUrlBean entries, and the first one feeds the
 * size-variant URL helpers. The follow-state accessors delegate to user.
 */
package callara.client.android.library.bean;

import android.content.Context;

import callara.client.android.support.ImageDisplayer;

import java.io.Serializable;
import java.util.List;

public class MomentPostBean implements Serializable, Poster {
    private static final long serialVersionUID = 765951935541919938L;

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 3;

    public MomentBean circle;
    public long id;
    public int type;// 1:图片 3:视频
    public int isEssence;
    public String address;
    public long lng;
    public long lat;
    public long replyTime;
    public int reviewCount;
    public int pageViews;
    public long createTime;
    public UserBean user;
    public List<ImageUrlBean> imageUrls;
    public String attachment;// 视频 url
    public String content;
    public int openType;
    public String redirectUrl;
    public List<TopicBean> topics;
    public PetBean pet;

    public boolean isPostAds;

    public boolean isNeedShowSpecialCare = false;

    public int isCollected;

    /**
     * When circle is null, topics must hold at least one entry.
     */
    @Override
    public long getSourceId() {
        return isFromTopic() ? topics.get(0).id : circle.id;
    }

    @Override
    public boolean isSmallImageText() {
        return false;
    }

    @Override
    public boolean hasImage() {
        return imageUrls != null && !imageUrls.isEmpty();
    }

    @Override
    public String getImageUrl() {
        return hasImage() ? imageUrls.get(0).image : null;
    }

    @Override
    public int getImageNum() {
        return hasImage() ? imageUrls.size() : 0;
    }

    /**
     * Uses the same 960 and 720 px width thresholds as AdoptDetailBean. With no images,
     * getImageUrl returns null and that null is passed straight to the helpers.
     */
    public String getBigImageUrl(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels >= 960 ? ImageDisplayer.getWebPPicUrl(getImageUrl()) : context.getResources().getDisplayMetrics().widthPixels >= 720 ? ImageDisplayer.getWebPWh640PicUrl(getImageUrl()) : ImageDisplayer.getWebP480PicUrl(getImageUrl());
    }

    public String getSmallImageUrl() {
        return ImageDisplayer.getWebPWh160PicUrl(getImageUrl());
    }

    public String getVideoUrl() {
        return attachment;
    }

    public boolean isImage() {
        return type == TYPE_IMAGE;
    }

    @Override
    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    /**
     * Joins every topic title, with no separators, ahead of content. Topics "#A#" and "#B#" with
     * content "hi" give "#A##B#hi", and a null content appends the text "null".
     */
    @Override
    public String getContent() {
        StringBuilder builder = new StringBuilder();
        if (topics != null && topics.size() > 0) {
            for (TopicBean topic : topics) {
                builder.append(topic.title);
            }
        }
        builder.append(content);
        return builder.toString();
    }

    /**
     * Topic posts get the first topic's title and circle posts get the circle name. Either case
     * gives an empty string when its source is missing.
     */
    public String getTypeText() {
        return isFromTopic() ? topics != null && topics.size() > 0 ? topics.get(0).title : "" : circle != null ? circle.circleName : "";
    }

    public boolean isFromTopic() {
        return circle == null;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getType() {
        return isFromTopic() ? 8 : 4;
    }

    public boolean isEssence() {
        return isEssence == 1;
    }

    public boolean isCollected() {
        return isCollected == 1;
    }

    /**
     * Writes 1 or 0, and only 1 reads as collected.
     */
    public void setCollected(boolean isCollected) {
        this.isCollected = isCollected ? 1 : 0;
    }

    /**
     * The following accessors require user to be non-null. They read or change that UserBean
     * object, so every holder of the same reference sees the change.
     */
    public boolean isAttention() {
        return user.isAttentionOrFriend();
    }

    public boolean isSpecialAttention() {
        return user.isSpecial();
    }

    public int getAttention() {
        return user.relation;
    }

    public void setAttention(boolean isAttention) {
        user.setAttention(isAttention);
    }

    public void setSpecialAttention(boolean isSpecialAttention) {
        user.setSpecial(isSpecialAttention);
    }
}
