package callara.client.android.library.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the replies under a review, newest first, and how many the review has.
 */
public class GetMomentsPostReviewReplyListBean implements Serializable {
    private static final long serialVersionUID = -1709322810542966484L;

    public List<MomentsPostReviewReplyBean> replyList;
    public int count;
}
