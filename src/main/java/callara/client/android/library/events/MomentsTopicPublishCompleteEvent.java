package callara.client.android.library.events;

import callara.client.android.library.bean.MomentPostBean;

/**
 * Posted after a post was published from a topic page. topicId is the comma list of topic ids
 * the post was published with.
 */
public class MomentsTopicPublishCompleteEvent {

    public final String topicId;
    public final MomentPostBean momentPostBean;

    public MomentsTopicPublishCompleteEvent(String topicId, MomentPostBean momentPostBean) {
        this.topicId = topicId;
        this.momentPostBean = momentPostBean;
    }
}
