package callara.client.android.library.events;

/**
 * Posted when the user quits a circle (and when a join request fails, to undo the join).
 */
public class MomentsQuitEvent {

    public final long momentsId;

    public MomentsQuitEvent(long momentsId) {
        this.momentsId = momentsId;
    }
}
