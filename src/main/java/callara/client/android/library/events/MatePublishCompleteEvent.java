package callara.client.android.library.events;

/**
 * A mate post was published.
 */
public class MatePublishCompleteEvent {
}
