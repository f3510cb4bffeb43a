/*
 * Drives checkout end to end under Robolectric. settle() opens the cart from the main menu, waits
 * for both cart lines, taps buy and builds the settlement screen from the intent the cart started.
 * It then waits for the default address before the tests act. Tests enter a conversion code
 * through its dialog, pay through the pay-method dialog, and read back the signed-in user's order,
 * cart and coupon rows from ShopServer's state.
 */
package com.ixtelin.online;

import static com.ixtelin.online.AppTestSupport.rows;
import static com.ixtelin.online.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

/** Settlement from the cart: the address, a coupon code, the pay method, the order. */
@RunWith(RobolectricTestRunner.class)
public class SettlementTest {

    /**
     * Id of the user signed in for the current test; rows() calls pass it to pick that user's
     * server rows.
     */
    private int user;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        // A fresh user for each test, so the orders and cart rows checked afterwards start from
        // what this sign-in set up.
        user = AppTestSupport.signInNewUser("cart", "consignees");
    }

    /** The cart's checkout with both lines selected, once the default address shows. */
    private static SettlementActivity settle() {
        MyShoppingCart cart = Robolectric.buildActivity(MyShoppingCart.class,
                AppTestSupport.openFromMainMenu(R.id.text_shopping_cart)).setup().get();
        // Buy is pressed only after both lines have loaded, since the expected total counts both
        // lines as selected.
        AppTestSupport.idleUntil(() -> ((ListView) cart.findViewById(R.id.gv_custommer_works)).getAdapter().getCount() == 2);
        cart.findViewById(R.id.btn_go_buy).performClick();
        // Built from the intent the cart recorded as started, so the settlement screen gets
        // whatever extras the cart passed.
        SettlementActivity settle = Robolectric.buildActivity(SettlementActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        // The address name appearing marks the address request as done; the total is read only
        // after that.
        AppTestSupport.idleUntil(() -> text(settle, R.id.tv_name).equals("小优"));
        // 247.0 is both lines together: 59 × 2 for the nuts plus the 129.0 line, as the two orders
        // in the first test show.
        assertEquals("实付：￥247.0（包邮）", text(settle, R.id.tv_total_price));
        return settle;
    }

    private static void enterCode(SettlementActivity settle, String code) {
        // Opens the code dialog; the latest dialog is taken as that dialog, so nothing else may
        // open a dialog in between.
        settle.findViewById(R.id.text_conversion_code).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_conversion_code)).setText(code);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    private static void payByAlipay(SettlementActivity settle) {
        // The first tap opens the pay-method dialog and tv_top in it starts the Alipay payment.
        settle.findViewById(R.id.tv_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_top).performClick();
    }

    private static JsonObject coupon() {
        // Reads while holding the ShopServer class lock, so the read does not overlap any code
        // that locks the same class.
        synchronized (ShopServer.class) {
            return ShopServer.state().getAsJsonArray("coupons").get(0).getAsJsonObject();
        }
    }

    @Test
    public void placesTheOrderWithACouponAndCancelsItWhenLeftUnpaid() {
        SettlementActivity settle = settle();
        enterCode(settle, "YOUME10");
        // An accepted code lowers the total by 10, from 247.0 to 237.0.
        AppTestSupport.idleUntil(() -> text(settle, R.id.tv_total_price).equals("实付：¥237.0（包邮）"));

        payByAlipay(settle);
        // Waits on the server side: orders exist, the coupon no longer carries an orderno, and the
        // first order has reached state 5.
        AppTestSupport.idleUntil(() -> !rows("orders", user).isEmpty() && !coupon().has("orderno")
                && rows("orders", user).get(0).get("state").getAsInt() == 5);
        // PayTask is left at its unpaid default here, so the payment reports failure.
        assertTrue(ShadowToast.showedToast("支付失败"));
        List<JsonObject> orders = rows("orders", user);
        // the coupon's 10 off the nuts line, 59 × 2
        assertEquals(108.0, orders.get(0).get("total_price").getAsDouble(), 0);
        // 108.0 plus 129.0 gives the 237.0 shown once the code was accepted.
        assertEquals(129.0, orders.get(1).get("total_price").getAsDouble(), 0);
        assertEquals("科技园科发路8号", orders.get(1).get("address").getAsString());
        assertEquals(5, orders.get(1).get("state").getAsInt());
        // The cart is emptied once the orders are placed, even though payment then failed.
        assertTrue(rows("cart", user).isEmpty());
        // After a failed payment the settlement screen stays open; the paid case below finishes
        // it.
        assertFalse(settle.isFinishing());
    }

    @Test
    public void aPaidOrderOpensMyOrders() {
        SettlementActivity settle = settle();
        // Makes PayTask report success; the finally block switches it back even if the wait fails,
        // because other tests rely on the unpaid default.
        PayTask.setPaid(true);
        try {
            payByAlipay(settle);
            // A paid settlement finishes itself after starting My orders.
            AppTestSupport.idleUntil(settle::isFinishing);
        } finally {
            PayTask.setPaid(false);
        }
        assertTrue(ShadowToast.showedToast("支付成功"));
        assertEquals(MyOrders.class.getName(), shadowOf(settle).getNextStartedActivity().getComponent().getClassName());
        // One order for each of the two cart lines.
        assertEquals(2, rows("orders", user).size());
    }

    @Test
    public void aWrongCodeIsRefusedAndAnotherAddressCanBeChosen() {
        SettlementActivity settle = settle();
        enterCode(settle, "NOSUCHCODE");
        AppTestSupport.idleUntil(() -> ShadowToast.showedToast("兑换码无效或已使用"));
        // A refused code leaves the total unchanged.
        assertEquals("实付：￥247.0（包邮）", text(settle, R.id.tv_total_price));

        settle.findViewById(R.id.layout_address).performClick();
        Intent addresses = shadowOf(settle).getNextStartedActivity();
        // The address chooser is started with come_from 2. In that mode, picking an address
        // finishes the chooser and the settlement screen then shows the picked address.
        assertEquals(2, addresses.getIntExtra("come_from", 0));
        AddressActivity chooser = Robolectric.buildActivity(AddressActivity.class, addresses).setup().get();
        ListView list = chooser.findViewById(R.id.gv_custommer_works);
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Position 1 picks the second of the two addresses.
        list.performItemClick(null, 1, 0);
        assertTrue(chooser.isFinishing());
        AppTestSupport.idleUntil(() -> text(settle, R.id.tv_name).equals("王小明"));
        assertEquals("北京市北京市朝阳区建国路88号", text(settle, R.id.tv_address));
    }
}
