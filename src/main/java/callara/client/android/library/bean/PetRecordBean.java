/*
 * Adapts a timeline record to Poster. The stored type is a small code that getType offsets by
 * POST_BASE, so every type comparison goes through getType rather than the raw field. A record can
 * be built from a ShareBean and turned back into a minimal ShareBean. getId and getImageUrl pick
 * the linked id or the icon according to the offset type, and the image helpers choose an
 * ImageDisplayer size variant of the same url.
 */
package callara.client.android.library.bean;

import android.content.Context;

import callara.client.android.support.ImageDisplayer;

public class PetRecordBean implements Poster {
    public static final int POST_BASE = 10;

    public static final int TYPE_TEXT = POST_BASE + 1;
    public static final int TYPE_IMAGE = POST_BASE + 2;
    public static final int TYPE_VIDEO = POST_BASE + 3;
    public static final int TYPE_EVENT = POST_BASE + 4;
    public static final int TYPE_SYSTEM = POST_BASE + 5;
    public static final int TYPE_WALK_PET = POST_BASE + 6;

    /**
     * Raw code without POST_BASE; for example 2 here reads as TYPE_IMAGE (12) through getType.
     */
    public int type;
    public long recordId;

    public String url;
    public int yearDisplay;
    public long targetId;

    public String content;
    public long createTime;
    public String icon;

    public PetRecordBean() {
        super();
    }

    public PetRecordBean(ShareBean share) {
        super();
        // Clock value used as a local id; for the image and video types set below, getId returns
        // targetId instead.
        recordId = System.currentTimeMillis();
        // type is stored without POST_BASE, which getType() adds.
        if(share.isVideo()) {
            type = TYPE_VIDEO - POST_BASE;
        } else {
            type = TYPE_IMAGE - POST_BASE;
        }
        content = share.content;
        createTime = share.createTime;
        url = share.getImageUrl();
        targetId = share.id;
    }

    public boolean isShareRecord() {
        return (getType() == TYPE_IMAGE || getType() == TYPE_VIDEO);
    }

    /**
     * Only id, user and pet are filled; content, url and the other fields keep their ShareBean
     * defaults.
     */
    public ShareBean toShareBean(UserBean owner, PetBean pet) {
        ShareBean share = new ShareBean();
        share.id = targetId;
        share.user = owner;
        share.pet = pet;
        return share;
    }

    public boolean isDisplayYear() {
        return yearDisplay == 1;
    }

    /**
     * Chooses by screen width in pixels: 960 and wider gets the full WebP url, 720 to 959 the 640
     * variant, and narrower screens the 480 variant, so a 1080 px screen gets the full url.
     */
    public String getBigImage(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels >= 960 ?
                ImageDisplayer.getWebPPicUrl(url) :
                context.getResources().getDisplayMetrics().widthPixels >= 720 ?
                        ImageDisplayer.getWebPWh640PicUrl(url) :
                        ImageDisplayer.getWebP480PicUrl(url);
    }

    public String getSmallImage() {
        return ImageDisplayer.getWebP320PicUrl(url);
    }

    public String getWebImage() {
        return ImageDisplayer.getSS300PicUrl(url);
    }

    @Override
    public int getType() {
        return POST_BASE + type;
    }

    @Override
    public long getSourceId() {
        return targetId;
    }

    @Override
    public boolean isSmallImageText() {
        if(TYPE_EVENT == getType() || TYPE_SYSTEM == getType()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasImage() {
        if(getType() == TYPE_IMAGE || getType() == TYPE_VIDEO || getType() == TYPE_WALK_PET) {
            return true;
        }
        return false;
    }

    @Override
    public String getImageUrl() {
        // Event and system records show the icon; all other types show url.
        return isSmallImageText() ? icon : url;
    }

    @Override
    public int getImageNum() {
        return 1;
    }

    @Override
    public boolean isVideo() {
        return TYPE_VIDEO == getType();
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getId() {
        // Image, video and walk records answer with targetId, the id of the linked post; other
        // types answer with recordId.
        if (getType() == TYPE_IMAGE || getType() == TYPE_VIDEO || getType() == TYPE_WALK_PET) {
            return targetId;
        }
        return recordId;
    }
}
