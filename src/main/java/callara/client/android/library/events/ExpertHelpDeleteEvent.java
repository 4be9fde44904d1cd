package callara.client.android.library.events;

/**
 * An expert help question was deleted; lists drop it.
 */
public class ExpertHelpDeleteEvent {

    public final long helpId;

    public ExpertHelpDeleteEvent(long helpId) {
        this.helpId = helpId;
    }
}
