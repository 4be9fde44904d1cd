package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentPostReviewBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a post's reviews, with the total number in count.
 */
public class GetMomentsPostReviewListBean implements Serializable {
    private static final long serialVersionUID = -7321094485613240037L;

    public List<MomentPostReviewBean> reviewList;
    public int count;
}
