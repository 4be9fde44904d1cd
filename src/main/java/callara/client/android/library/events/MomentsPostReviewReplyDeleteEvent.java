/*
 * Carries the ids of a post, one of its reviews and one reply under that review, all fixed once
 * built, so listeners can find the reply to remove.
 */
package callara.client.android.library.events;

/**
 * Posted before a reply delete request is sent.
 */
public class MomentsPostReviewReplyDeleteEvent {

    public final long momentsPostId;
    public final long momentsPostReviewId;
    public final long momentsPostReviewReplyId;

    public MomentsPostReviewReplyDeleteEvent(long momentsPostId, long momentsPostReviewId, long momentsPostReviewReplyId) {
        this.momentsPostId = momentsPostId;
        this.momentsPostReviewId = momentsPostReviewId;
        this.momentsPostReviewReplyId = momentsPostReviewReplyId;
    }
}
