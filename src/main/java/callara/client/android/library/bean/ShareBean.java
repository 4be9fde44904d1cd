/*
 * Holds one shared image, voice or video post with its author, pet, likes and reviews, and
 * presents it as a Poster whose type is always PosterType.TYPE_SHARE. The media kind lives in the
 * type field and decides whether url or attachment serves as the image. Attention state is not
 * stored here; it is read from and written to the user object, which must be set before those
 * methods are called. cloneNewInstance gives a copy whose like and review lists can change without
 * affecting this one.
 */
package callara.client.android.library.bean;

import android.content.Context;
import android.text.TextUtils;

import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.ValidationUtils;

import java.io.Serializable;
import java.util.LinkedList;

public class ShareBean implements Serializable, Poster {

    private static final long serialVersionUID = 8960870332362566336L;

    public static final int OPEN_TYPE_WEB = 1;
    public static final int OPEN_TYPE_APP = 2;
    public static final int OPEN_TYPE_WEB_OUTSIDE = 3;

    /**
     * Media kind stored in the type field; this is separate from the Poster type that getType
     * returns.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VOICE = 2;
    public static final int TYPE_VIDEO = 3;

    public UserBean user;
    public long choiceTime;
    public PetBean pet;

    public String imageSize;

    public long id;
    public int type;
    public String content;
    public String url;
    public String attachment;
    public long createTime;
    public long lat;
    public long lng;
    public String address;
    public int reviewNum;
    public int likeNum;
    public int isLike;
    public int recommend;
    public LinkedList<ShareReviewBean> reviews;
    public LinkedList<UserBean> likes;
    public PartyBean activity;

    public int friendNum;
    public String friendName;

    public AttentionsBean mRecommendAttentionBean;

    public int openType;
    public String redirectUrl;
    public boolean isNeedShowSpecialCare = false;

    public ShareBean() {
        super();
    }

    public boolean isLike() {
        return isLike == 1;
    }

    /**
     * Delegates to user, so calling this or the other attention methods with user unset throws
     * NullPointerException.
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

    public void setSpecialAttention(boolean special) {
        user.setSpecial(special);
    }

    public boolean isRecommend() {
        return recommend == 1;
    }

    @Override
    public String getImageUrl() {
        // For video, the still image is in attachment and url holds the video itself, which is why
        // getVideoUrl returns url only for video; for other kinds url is the image.
        return isVideo() ? attachment : url;
    }

    public String getVideoUrl() {
        return isVideo() ? url : "";
    }

    /**
     * Uses the same width steps as PetRecordBean.getBigImage, but applied to getImageUrl, so a
     * video yields its still image.
     */
    public String getBigImageUrl(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels >= 960 ?
                ImageDisplayer.getWebPPicUrl(getImageUrl()) :
                context.getResources().getDisplayMetrics().widthPixels >= 720 ?
                        ImageDisplayer.getWebPWh640PicUrl(getImageUrl()) :
                        ImageDisplayer.getWebP480PicUrl(getImageUrl());
    }

    public String getSmallImageUrl() {
        return ImageDisplayer.getWebPWh160PicUrl(getImageUrl());
    }

    public String getWebImageUrl() {
        return ImageDisplayer.getSS300PicUrl(getImageUrl());
    }

    @Override
    public boolean isVideo() {
        if (type == TYPE_VIDEO) {
            return true;
        }
        return false;
    }

    @Override
    public int getType() {
        // Constant 5, equal to PosterBean.PosterType.TYPE_SHARE, whatever the media type.
        return 5;
    }

    public boolean isImage() {
        if (type == TYPE_IMAGE) {
            return true;
        }
        return false;
    }

    @Override
    public long getSourceId() {
        return 0;
    }

    @Override
    public boolean isSmallImageText() {
        return false;
    }

    @Override
    public boolean hasImage() {
        return true;
    }

    @Override
    public int getImageNum() {
        return 1;
    }

    public int[] getImageSize() {
        // Expects "width,height", so "640,480" gives {640, 480}; empty, single-value or
        // non-numeric text gives {0, 0}.
        if (!TextUtils.isEmpty(imageSize)) {
            String[] whStr = imageSize.split(",");
            if (null != whStr && whStr.length == 2
                    && ValidationUtils.isNumber(whStr[0])
                    && ValidationUtils.isNumber(whStr[1])) {
                return new int[]{Integer.valueOf(whStr[0]), Integer.valueOf(whStr[1])};
            }
        }
        return new int[]{0, 0};
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    /**
     * Shallow copy: user, pet and activity are shared references, while likes and reviews get new
     * lists holding the same elements, and a null list becomes an empty one. Fields not assigned
     * here, such as imageSize, openType, redirectUrl and friendName, keep their defaults in the
     * copy.
     */
    public ShareBean cloneNewInstance() {
        ShareBean shareBean = new ShareBean();
        shareBean.id = id;
        shareBean.user = user;
        shareBean.pet = pet;
        shareBean.type = type;
        shareBean.content = content;
        shareBean.url = url;
        shareBean.attachment = attachment;
        shareBean.createTime = createTime;
        shareBean.lat = lat;
        shareBean.lng = lng;
        shareBean.address = address;
        shareBean.reviewNum = reviewNum;
        shareBean.likeNum = likeNum;
        shareBean.isLike = isLike;
        shareBean.recommend = recommend;
        shareBean.activity = activity;
        if (null == likes) {
            shareBean.likes = new LinkedList<>();
        } else {
            shareBean.likes = new LinkedList<>(likes);
        }
        if (null == reviews) {
            shareBean.reviews = new LinkedList<>();
        } else {
            shareBean.reviews = new LinkedList<>(reviews);
        }
        return shareBean;
    }

    @Override
    public long getId() {
        return id;
    }
}
