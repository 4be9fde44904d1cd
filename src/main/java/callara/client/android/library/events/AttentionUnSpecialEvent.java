package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * Posted when the signed-in user took the user off special care (still followed).
 */
public class AttentionUnSpecialEvent {

    public final UserBean user;

    public AttentionUnSpecialEvent(UserBean user) {
        this.user = user;
    }
}
