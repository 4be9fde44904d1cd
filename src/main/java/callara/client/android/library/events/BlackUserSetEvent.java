package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * Posted when the signed-in user blacklisted the user (which ends the follows both ways).
 */
public class BlackUserSetEvent {

    public final UserBean user;

    public BlackUserSetEvent(UserBean user) {
        this.user = user;
    }
}
