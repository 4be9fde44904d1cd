package callara.client.android.library.events;

import callara.client.android.library.bean.TopicBean;

import java.util.List;

/**
 * Posted before a post delete request is sent. topicIds are the topics the post belonged to.
 */
public class MomentsPostDeleteEvent {

    public final long momentsPostId;
    public final List<TopicBean> topicIds;

    public MomentsPostDeleteEvent(long momentsPostId, List<TopicBean> topicIds) {
        this.momentsPostId = momentsPostId;
        this.topicIds = topicIds;
    }
}
