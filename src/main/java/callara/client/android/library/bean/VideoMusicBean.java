/*
 * Describes one background music choice: a null url marks the default entry, and NO_MUSIC_ID
 * reserves -1 as an id value.
 */
package callara.client.android.library.bean;

public class VideoMusicBean {
    public static final int NO_MUSIC_ID = -1;

    public int id;
    public String name;
    public String url;
    public String icon;
    public boolean isLocal;

    public VideoMusicBean() {
        super();
    }

    public boolean isDefault() {
        return url == null ? true : false;
    }

    public boolean isLocalMusic() {
        return isLocal;
    }
}
