package callara.client.android.library.events;

/**
 * Posted before a review delete request is sent.
 */
public class MomentsPostReviewDeleteEvent {

    public final long momentsPostId;
    public final long momentsPostReviewId;

    public MomentsPostReviewDeleteEvent(long momentsPostId, long momentsPostReviewId) {
        this.momentsPostId = momentsPostId;
        this.momentsPostReviewId = momentsPostReviewId;
    }
}
