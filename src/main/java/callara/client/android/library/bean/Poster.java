/*
 * Common view of a feed post, implemented by share, walk and record beans and returned by
 * PosterBean.getPoster.
 */
package callara.client.android.library.bean;

public interface Poster {

    long getId();

    int getType();

    long getSourceId();

    boolean isSmallImageText();

    boolean hasImage();

    int getImageNum();

    boolean isVideo();

    /**
     * 返回原图
     */
    String getImageUrl();

    String getContent();

    long getCreateTime();

}
