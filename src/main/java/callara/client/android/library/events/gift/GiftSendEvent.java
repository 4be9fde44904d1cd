package callara.client.android.library.events.gift;

/**
 * Posted when the signed-in user sent a gift.
 */
public class GiftSendEvent {
}
