package callara.client.android.library.events;

/**
 * Posted when the professional user read the pending task counts.
 */
public class ProfessionalTaskNumReadedEvent {
}
