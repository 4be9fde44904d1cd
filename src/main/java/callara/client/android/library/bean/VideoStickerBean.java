package callara.client.android.library.bean;

/**
 * A sticker of the video editor as the server lists it under its category: url is its resource,
 * a zip of the sticker's config.json and image.
 */
public class VideoStickerBean {
    public int id;
    public int categoryId;
    public String name;
    public String icon;
    public String url;
}
