package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A circle. circleType 1 is a plain circle, 2 the adoption channel, 3 the mating channel.
 */
public class MomentBean implements Serializable {
    private static final long serialVersionUID = 4528917306642918775L;

    public long id;
    public int circleType;
    public String icon;
    public String circleName;
    public String content;
    public int memberCount;
    public int postCount;
}
