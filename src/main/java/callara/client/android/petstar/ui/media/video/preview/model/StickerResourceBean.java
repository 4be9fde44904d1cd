package callara.client.android.petstar.ui.media.video.preview.model;

/**
 * A sticker as its config.json describes it: the image file in the sticker's directory (path),
 * where its centre sits (x, y as fractions of the video's width and height) and its width as a
 * fraction of the video's.
 */
public class StickerResourceBean {
    public String path;
    public String name;
    public String image;
    public float x;
    public float y;
    public float width;
}
