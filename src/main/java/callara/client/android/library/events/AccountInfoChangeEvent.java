package callara.client.android.library.events;

/**
 * Posted when the signed-in account's own details changed.
 */
public class AccountInfoChangeEvent {
}
