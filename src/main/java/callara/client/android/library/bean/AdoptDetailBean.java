/*
 * Holds one adoption listing and exposes it through Poster, so it can be listed alongside the
 * other post beans; getType always reports 2. The integer codes for sterilization, immunity and
 * inDisinfestation are turned into localized text through PetStringUtil. Every image URL is
 * derived from the first entry of imageUrls through one of ImageDisplayer's size variants, and
 * hasImage guards each of those accessors against a null or empty list.
 */
package callara.client.android.library.bean;

import android.content.Context;
import android.net.Uri;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;
import java.util.List;

import dravidor.client.android.controller.R;

public class AdoptDetailBean implements Serializable, Poster {
    private static final long serialVersionUID = -5418789896435169803L;

    /**
     * Values of type tested by isImage and isVideo.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 3;

    public long id;
    public int type;
    public int status;
    public long createTime;
    public UserBean user;
    public PetBean pet;
    public String introduce;
    public String breedIcon;
    public String breedName;
    public PetBreedBean breed;
    public int gender;
    public int age;
    public int sterilization;
    public String address;
    public int immunity;
    public int inDisinfestation;
    public String content;
    /**
     * Returned unchanged by getVideoUrl as the video address.
     */
    public String attachment;
    public List<String> imageUrls;
    public int source;

    public String getVideoUrl() {
        return attachment;
    }

    /**
     * Maps codes 1, 2 and 3 to localized strings. Any other value, including the default 0, yields
     * an empty string.
     */
    public String getSterilization() {
        return sterilization == 1 ? PetStringUtil.getString(R.string.pet_text_618) : sterilization == 2 ? PetStringUtil.getString(R.string.pet_text_1399) : sterilization == 3 ? PetStringUtil.getString(R.string.pet_text_2210) : "";
    }

    /**
     * Same 1, 2, 3 mapping as getSterilization with its own strings, and empty text for any other
     * code.
     */
    public String getImmunity() {
        return immunity == 1 ? PetStringUtil.getString(R.string.pet_text_2211) : immunity == 2 ? PetStringUtil.getString(R.string.pet_text_2212) : immunity == 3 ? PetStringUtil.getString(R.string.pet_text_2213) : "";
    }

    /**
     * Same 1, 2, 3 mapping again; unknown codes give an empty string.
     */
    public String getInDisinfestation() {
        return inDisinfestation == 1 ? PetStringUtil.getString(R.string.pet_text_2214) : inDisinfestation == 2 ? PetStringUtil.getString(R.string.pet_text_2215) : inDisinfestation == 3 ? PetStringUtil.getString(R.string.pet_text_2216) : "";
    }

    /**
     * With no images the empty string is passed to the 160 WebP helper, so the result depends on
     * how ImageDisplayer and UriUtils treat an empty URL.
     */
    public Uri getDisplayImageUri() {
        String iconUrl = "";
        if (hasImage()) {
            iconUrl = imageUrls.get(0);
        }
        Uri uri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(iconUrl));
        return uri;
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
        return imageUrls != null && !imageUrls.isEmpty();
    }

    @Override
    public String getImageUrl() {
        return hasImage() ? imageUrls.get(0) : null;
    }

    @Override
    public int getImageNum() {
        return hasImage() ? imageUrls.size() : 0;
    }

    public boolean isImage() {
        return type == TYPE_IMAGE;
    }

    @Override
    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    /**
     * Chooses a size variant by screen width. A screen 960 px or wider gets the full WebP URL, 720
     * to 959 px gets the 640 variant, and anything narrower gets the 480 one; a 1080 px screen,
     * for example, takes the first branch. Without images the result is an empty string.
     */
    public String getBigImageUrl(Context context) {
        return hasImage() ? context.getResources().getDisplayMetrics().widthPixels >= 960 ? ImageDisplayer.getWebPPicUrl(imageUrls.get(0)): context.getResources().getDisplayMetrics().widthPixels >= 720 ? ImageDisplayer.getWebPWh640PicUrl(imageUrls.get(0)) :ImageDisplayer.getWebP480PicUrl(imageUrls.get(0)) : "";
    }

    public String getSmallImageUrl() {
        return hasImage() ? ImageDisplayer.getWebPWh160PicUrl(imageUrls.get(0)) : "";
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
        return id;
    }

    /**
     * Constant code 2 for this bean. The other Poster beans shown use 1, 3, 4, 7 and 8.
     */
    @Override
    public int getType() {
        return 2;
    }
}
