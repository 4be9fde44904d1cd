package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A list of topics: hot topics from the server, or the local topic search history.
 */
public class TopicListBean implements Serializable {
    private static final long serialVersionUID = -6953347416925306013L;

    public List<TopicBean> topics;
}
