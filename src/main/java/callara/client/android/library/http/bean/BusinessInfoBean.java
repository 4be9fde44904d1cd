package callara.client.android.library.http.bean;

import java.io.Serializable;

/**
 * A shop as collected by the user.
 */
public class BusinessInfoBean implements Serializable {
    private static final long serialVersionUID = 6036871470251823519L;
}
