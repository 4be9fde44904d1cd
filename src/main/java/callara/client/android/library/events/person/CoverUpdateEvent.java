package callara.client.android.library.events.person;

/**
 * Posted when the signed-in user changed the cover of the own space.
 */
public class CoverUpdateEvent {

    public final String cover;

    public CoverUpdateEvent(String cover) {
        this.cover = cover;
    }
}
