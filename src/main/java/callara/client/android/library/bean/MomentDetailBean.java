/*
 * Serializable summary of one circle, with its counts, pinned posts, banners and the viewer's
 * membership state.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class MomentDetailBean implements Serializable{
    private static final long serialVersionUID = 3745270447011216025L;

    public MomentBean circle;
    public int postCount;
    public int dayNewPostCount;
    public int memberCount;
    /**
     * isJoin() is true only for 2, and setJoin writes 2 or 1, so the default 0 reads as not
     * joined.
     */
    public int isJoin;
    public List<MomentPostBean> topPosts;
    public List<AdBean> banners;

    public boolean isJoin() {
        return isJoin == 2;
    }

    public void setJoin(boolean join) {
        isJoin = join ? 2 : 1;
    }
}
