package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;

/** Posted on the common bus by ShareController: a review of the share was added. */
public class ShareReviewEvent {
    public ShareBean share;
    public ShareReviewBean review;

    public ShareReviewEvent(ShareBean share, ShareReviewBean review) {
        this.share = share;
        this.review = review;
    }
}
