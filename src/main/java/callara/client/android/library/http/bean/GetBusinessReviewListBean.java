package callara.client.android.library.http.bean;

import java.io.Serializable;

/**
 * One page of a shop's reviews.
 */
public class GetBusinessReviewListBean implements Serializable {
    private static final long serialVersionUID = -6625880140367752193L;
}
