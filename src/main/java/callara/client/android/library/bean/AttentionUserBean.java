package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * One entry of a follow or friend list: the user.
 */
public class AttentionUserBean implements Serializable {
    private static final long serialVersionUID = 4172318766522190418L;

    public UserBean user;
}
