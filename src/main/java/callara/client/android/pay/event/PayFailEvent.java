package callara.client.android.pay.event;

/**
 * A payment did not go through; payKey names the attempt it belongs to.
 */
public class PayFailEvent {

    public final long payKey;

    public PayFailEvent(long payKey) {
        this.payKey = payKey;
    }
}
