/*
 * Poster for a walk post; its type is PosterType.TYPE_WALK and its image data comes from the
 * imageUrls list.
 */
package callara.client.android.library.bean;

import java.util.List;

public class WalkPostBean implements Poster {
    public long id;
    public String content;
    public long createTime;
    public List<String> imageUrls;

    @Override
    public int getType() {
        return PosterBean.PosterType.TYPE_WALK;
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
        // A null or empty list means no image, so getImageUrl returns null and getImageNum returns
        // 0; otherwise they give the first url and the list size.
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
}
