package callara.client.android.petstar.ui.media.video.preview.model;

/**
 * A filter of the video editor: its id, its name and the colour it tints the video with.
 */
public class FilterModel {
    public int id;
    public String name;
    public int color;

    public FilterModel(int id, String name, int color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }
}
