package callara.client.android.library.events;

import callara.client.android.library.bean.TopicBean;

/**
 * Posted when the user follows ("likes") a topic, and when an unlike request fails.
 */
public class TopicLikeEvent {

    public final TopicBean topic;
    public final int position;

    public TopicLikeEvent(TopicBean topic, int position) {
        this.topic = topic;
        this.position = position;
    }
}
