package callara.client.android.library.http.bean;

import java.io.Serializable;

/**
 * Answer of a review detail request.
 */
public class GetMomentsPostReviewInfoBean implements Serializable {
    private static final long serialVersionUID = 5463207701945398713L;
}
