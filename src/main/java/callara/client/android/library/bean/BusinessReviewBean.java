package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A review of a shop.
 */
public class BusinessReviewBean implements Serializable {
    private static final long serialVersionUID = 3348109851734090771L;
}
