package callara.client.android.library.bean;

import java.io.Serializable;

/** A news item of a category list: a video with its title, author and badges. */
public class NewsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public long categoryId;
    public String title;
    public String authorName;
    public String categoryName;
    public int essence;
    public int top;
    public long createTime;
    public NewsVideoBean video;
    /** Set on the device from the local read list. */
    public boolean isRead;

    public boolean isEssence() {
        return essence == 1;
    }

    public boolean isTop() {
        return top == 1;
    }

    /** The video of a news item; videoType 2 shows the category tag. */
    public static class NewsVideoBean implements Serializable {
        private static final long serialVersionUID = 1L;

        public String videoUrl;
        public String videoThumb;
        public long videoTime;
        public long videoPlayTimes;
        public int videoType;
    }
}
