package callara.client.android.library.events;

/**
 * A mate post was deleted; lists drop it.
 */
public class MateDeleteEvent {

    public final long mateId;

    public MateDeleteEvent(long mateId) {
        this.mateId = mateId;
    }
}
