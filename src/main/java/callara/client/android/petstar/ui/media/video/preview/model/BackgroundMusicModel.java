package callara.client.android.petstar.ui.media.video.preview.model;

/**
 * The background music chosen for a video: the music's id, name and icon and its local file.
 */
public class BackgroundMusicModel {
    public int id;
    public String name;
    public String icon;
    public String path;
}
