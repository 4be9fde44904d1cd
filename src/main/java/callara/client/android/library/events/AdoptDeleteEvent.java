package callara.client.android.library.events;

/**
 * Posted when the signed-in user deleted an adoption post.
 */
public class AdoptDeleteEvent {
}
