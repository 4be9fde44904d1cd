package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * An invitation a professional user received to answer a post: its title, the asking user, the
 * number of reviews and when it was made.
 */
public class ProssfessionalInvitedItemBean implements Serializable {
    private static final long serialVersionUID = 3316025950357728590L;

    public long id;
    public String title;
    public int reviewCount;
    public long createTime;
    public UserBean user;
}
