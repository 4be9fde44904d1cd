package callara.client.android.library.entity;

import java.io.Serializable;

/**
 * A picked or recorded photo or video: its file, its thumbnail file, where it came from
 * ("camera", "gallery"), when it was made, its MIME type and its length (ms, a video's).
 */
public class Media implements Serializable {

    private static final long serialVersionUID = 1L;

    public String path;
    public String thumb;
    public String source;
    public long time;
    public String mime;
    public long duration;

    public Media(String path, String thumb, String source, long time) {
        this(path, thumb, source, time, null, 0L);
    }

    public Media(String path, String thumb, String source, long time, String mime, long duration) {
        this.path = path;
        this.thumb = thumb;
        this.source = source;
        this.time = time;
        this.mime = mime;
        this.duration = duration;
    }

    /** A video by its MIME type, or by its file name when the type is not known. */
    public boolean isVideo() {
        if (mime != null) {
            return mime.startsWith("video/");
        }
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mov") || lower.endsWith(".mkv");
    }
}
