/*
 * Holds one mating listing with pet, owner, address and images, and implements Poster with type
 * code 3 and source id 0. The image accessors read the first entry of imageUrls and return null or
 * 0 when that list is null or empty. The displayed text is content as received.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class MateDetailBean implements Serializable, Poster {
    private static final long serialVersionUID = -4461186478076102870L;

    public long id;
    public long createTime;
    public int status;
    public String content;
    public UserBean user;
    public PetBean pet;
    public String address;
    public List<String> imageUrls;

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

    @Override
    public boolean isVideo() {
        return false;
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

    @Override
    public int getType() {
        return 3;
    }
}
