package callara.client.android.library.http.bean;

import java.io.Serializable;

/**
 * One page of the replies under a review.
 */
public class GetMomentsPostReviewReplyListBean implements Serializable {
    private static final long serialVersionUID = -1709322810542966484L;
}
