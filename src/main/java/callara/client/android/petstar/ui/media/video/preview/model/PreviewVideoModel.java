package callara.client.android.petstar.ui.media.video.preview.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What the editor has made of one video: the source file and the chosen filter, stickers and
 * background music (null for none). Rendering reads it.
 */
public class PreviewVideoModel {
    public String path;
    public FilterModel filter;
    public List<StickerResourceBean> stickers = new ArrayList<>();
    public BackgroundMusicModel music;
}
