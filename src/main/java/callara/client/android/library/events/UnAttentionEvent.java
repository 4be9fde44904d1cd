package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * Posted when the signed-in user unfollowed the user.
 */
public class UnAttentionEvent {

    public final UserBean user;

    public UnAttentionEvent(UserBean user) {
        this.user = user;
    }
}
