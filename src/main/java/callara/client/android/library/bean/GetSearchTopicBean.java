package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a topic search, with the total number of hits in count.
 */
public class GetSearchTopicBean implements Serializable {
    private static final long serialVersionUID = 8126457090843016273L;

    public List<TopicBean> topicList;
    public int count;
}
