package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * One entry of a fan list: the user.
 */
public class FansUserBean implements Serializable {
    private static final long serialVersionUID = -1828475627018831755L;

    public UserBean user;
}
