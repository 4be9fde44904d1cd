package callara.client.android.library.events;

/**
 * Posted when the user stops following a topic, and when a like request fails.
 */
public class TopicUnlikeEvent {

    public final long topicId;

    public TopicUnlikeEvent(long topicId) {
        this.topicId = topicId;
    }
}
