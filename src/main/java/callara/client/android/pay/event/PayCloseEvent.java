package callara.client.android.pay.event;

/**
 * The pay flow was closed by the user.
 */
public class PayCloseEvent {
}
