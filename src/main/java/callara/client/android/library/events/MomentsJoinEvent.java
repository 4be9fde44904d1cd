package callara.client.android.library.events;

import callara.client.android.library.bean.MomentBean;

/**
 * Posted when the user joins a circle (and when a quit request fails, to undo the quit).
 */
public class MomentsJoinEvent {

    public final MomentBean moments;
    public final int postCount;

    public MomentsJoinEvent(MomentBean moments, int postCount) {
        this.moments = moments;
        this.postCount = postCount;
    }
}
