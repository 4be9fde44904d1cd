package callara.client.android.library.events;

/**
 * Posted when the signed-in user deleted a walk.
 */
public class WalkpetDeleteEvent {
}
