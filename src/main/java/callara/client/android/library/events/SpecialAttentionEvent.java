package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * Posted when the signed-in user put the user under special care (which also follows).
 */
public class SpecialAttentionEvent {

    public final UserBean user;

    public SpecialAttentionEvent(UserBean user) {
        this.user = user;
    }
}
