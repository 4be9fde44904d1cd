/*
 * Checks that each payment way on the pay screen makes an unpaid order on the server, and that
 * unknown or missing goods make none. open builds the screen with a goodsId extra. orders copies
 * the server's pay_orders table while holding the store's lock, so the server cannot change the
 * table mid-copy. Each round counts the orders before a tap and reads the new one at that index,
 * which assumes new orders come last in the table's values.
 */
package callara.client.android.petstar.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayActivityTest extends AppTestCase {

    private static PayActivity open(String goodsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("goodsId", goodsId);
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static List<JsonObject> orders() {
        synchronized (server.store) {
            // The copy lets callers iterate after the lock is released.
            return new ArrayList<>(server.store.table("pay_orders").values());
        }
    }

    @Test
    public void eachWayCreatesAnUnpaidOrderAndThePayStandInAnswersUnpaid() {
        long uid = signIn("13800000001").getUid();
        // Alipay and WeChat Pay both close the screen once the order exists, so one loop checks
        // both of them.
        int[] ways = {R.id.alipay_layout, R.id.wechatpay_layout};
        for (int way : ways) {
            final int before = orders().size();
            PayActivity pay = open("G1001");
            pay.findViewById(way).performClick();
            // Waits for both the new order on the server and the screen finishing.
            waitUntil(() -> orders().size() == before + 1 && pay.isFinishing());
            JsonObject order = orders().get(before);
            assertEquals("G1001", order.get("goodsId").getAsString());
            assertEquals(uid, order.get("uid").getAsLong());
            assertEquals("unpaid", order.get("status").getAsString());
            // the pay stand-in answers unpaid: the screen closes without RESULT_OK
            assertNotEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
            // Lets this round's delayed main-thread work run before the next screen opens.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        final int before = orders().size();
        PayActivity pay = open("G1002");
        // The Unicom way opens a web page instead of closing, so it is checked on its own with
        // goods G1002.
        pay.findViewById(R.id.unicompay_layout).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        waitUntil(() -> orders().size() == before + 1 && shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("unicom", orders().get(before).get("way").getAsString());
        Intent page = shadowOf(pay).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), page.getComponent().getClassName());
        // This covers every order in the table, including orders made by earlier rounds.
        for (JsonObject order : orders()) {
            assertEquals("unpaid", order.get("status").getAsString());
        }
    }

    @Test
    public void unknownGoodsAndNoGoodsMakeNoOrder() {
        signIn("13800000002");
        int before = orders().size();
        PayActivity pay = open("G-none");
        pay.findViewById(R.id.alipay_layout).performClick();
        // the server's "no such goods" is shown, and no order is made
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("G-none"));
        assertEquals(before, orders().size());
        assertTrue(!pay.isFinishing());
        // An empty goods id finishes the screen during setup, before any tap.
        assertTrue(open("").isFinishing());
    }
}
