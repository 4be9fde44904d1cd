package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A comment on a share. isLocal marks a comment added on this device and not yet read back from
 * the server.
 */
public class ShareReviewBean implements Serializable {
    private static final long serialVersionUID = -5049613209718374482L;

    public long id;
    public UserBean user;
    /** The user a reply answers; null for a review of the share itself. */
    public UserBean atUser;
    public String content;
    public boolean isLocal;
}
