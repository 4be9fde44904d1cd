package callara.client.android.library.events.person;

import callara.client.android.library.bean.UserBean;

/**
 * Posted when the signed-in user set a note (alias) for the user.
 */
public class UserNoteEvent {

    public final UserBean user;

    public UserNoteEvent(UserBean user) {
        this.user = user;
    }
}
