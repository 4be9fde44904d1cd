package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareReviewBean;

import java.util.List;

/** A page of a share's reviews and the total count. */
public class GetShareReviewsBean {
    public List<ShareReviewBean> reviews;
    public int count;
}
