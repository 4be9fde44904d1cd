package callara.client.android.pay.event;

/**
 * A payment succeeded; payKey names the attempt it belongs to.
 */
public class PaySuccessEvent {

    public final long payKey;

    public PaySuccessEvent(long payKey) {
        this.payKey = payKey;
    }
}
