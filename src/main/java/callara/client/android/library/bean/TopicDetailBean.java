/*
 * Topic page data: the topic itself, its banners, member and post counts, and the join state.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class TopicDetailBean implements Serializable {
    private static final long serialVersionUID = -3547397725312095251L;

    public TopicBean topic;
    public List<AdBean> banners;
    public int memberCount;
    public int postCount;
    public int isJoin;

    /**
     * The join flag uses 2 for joined and 1 for not joined; any other value reads as not joined.
     */
    public boolean isJoin() {
        return isJoin == 2;
    }

    public void setJoin(boolean join) {
        this.isJoin = join ? 2 : 1;
    }

}
