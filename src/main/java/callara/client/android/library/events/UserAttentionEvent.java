package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * Posted when the signed-in user followed the user.
 */
public class UserAttentionEvent {

    public final UserBean user;

    public UserAttentionEvent(UserBean user) {
        this.user = user;
    }
}
