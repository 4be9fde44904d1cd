/*
 * Opens the Me tab as account 20001, goes from the diamond entry to DiamondChargeActivity and
 * checks the two packages the server lists and how a purchase ends. Picking the 300-diamond
 * package opens PayActivity. Choosing the alipay row makes the server record an order that stays
 * unpaid, so the app shows a toast and PayActivity finishes without RESULT_OK.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.MeFragmentTest;
import callara.client.android.petstar.ui.pay.PayActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recharging diamonds from Me: the packages from the server, paid for in PayActivity, where the
 * pay stand-in leaves every payment unpaid.
 */
public class DiamondChargeActivityTest extends AppTestCase {

    @Test
    public void aPackageIsPaidForAndStaysUnpaid() {
        MainActivity main = MeFragmentTest.openMe("13800000001");
        main.findViewById(R.id.diamond_layout).performClick();
        DiamondChargeActivity charge = startNext(DiamondChargeActivity.class);
        ViewGroup goods = (ViewGroup) charge.findViewById(R.id.goods);
        // Packages load asynchronously; two children mean both server packages have been added.
        waitUntil(() -> goods.getChildCount() == 2);
        assertEquals("60 diamonds: 6.00", ((TextView) goods.getChildAt(0)).getText().toString());
        assertEquals("300 diamonds: 30.00", ((TextView) goods.getChildAt(1)).getText().toString());

        goods.getChildAt(1).performClick();
        PayActivity pay = startNext(PayActivity.class);
        pay.findViewById(R.id.alipay_layout).performClick();
        waitUntil(pay::isFinishing);
        // The order is found by the second package's goods id, D300.
        JsonObject order = server.store.where("pay_orders", "goodsId", "D300").get(0);
        assertEquals(20001, order.get("uid").getAsLong());
        assertEquals("unpaid", order.get("status").getAsString());
        assertEquals(pay.getString(R.string.pet_text_2166), ShadowToast.getTextOfLatestToast());
        // Any result code but RESULT_OK, so the caller does not treat the payment as done.
        assertNotEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }
}
