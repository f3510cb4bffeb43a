/*
 * Robolectric tests that drive the BargainCurrent screen against the shop server started in setUp.
 * open builds the screen with a goods id in the "id" extra and returns the controller once the
 * goods have loaded, so a test can later pause and resume it. The first test uses a freshly
 * signed-in user and traces a cut lowering the price, then a buy into the cart. The second uses
 * seeded user 1 on goods the server will not cut further. The third signs no one in and expects
 * the login screen.
 */
package com.ixtelin.online;

import static com.ixtelin.online.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The current bargain, opened from the bargain list with the goods' id, cut and bought. */
@RunWith(RobolectricTestRunner.class)
public class BargainCurrentTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /**
     * setup() runs create, start and resume. The wait ends only when the goods reply has come back
     * through the main looper.
     */
    private static ActivityController<BargainCurrent> open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BargainCurrent.class).putExtra("id", id);
        ActivityController<BargainCurrent> page = Robolectric.buildActivity(BargainCurrent.class, intent).setup();
        AppTestSupport.idleUntil(() -> page.get().goods != null);
        return page;
    }

    @Test
    public void showsTheBargainACutLowersThePriceAndItIsBoughtAtThatPrice() {
        // Passing no tables gives a new user with no copied rows, so the cut and cart line this
        // test makes belong to no other test.
        AppTestSupport.signInNewUser();
        ActivityController<BargainCurrent> controller = open(21);
        BargainCurrent page = controller.get();
        // 261.0 is the 299.0 old price less the 38.0 cut so far; 99.0 is the lowest the bargain
        // can go.
        assertEquals("￥261.0", text(page, R.id.tv_trailer_current_price));
        assertEquals("￥299.0", text(page, R.id.tv_trailer_old_price));
        assertEquals("￥99.0", text(page, R.id.tv_cut_to));
        assertEquals("已砍2次 共累计砍价38.0元", text(page, R.id.tv_total_count));
        assertEquals("砍价最低价格99.0", text(page, R.id.goods_name));
        // Only the shape is checked because the countdown moves with the clock; the hours must
        // read 20 to 24.
        assertTrue(text(page, R.id.tv_time_left).matches("2[0-4]:\\d\\d:\\d\\d"));
        assertEquals("<p>电动牙刷：声波震动，续航 30 天</p>",
                AppTestSupport.webData(page.findViewById(R.id.wv_goods_detail)));
        // The helper list has one row per cut, so its count follows the "已砍N次" figure: 2 now, 3
        // after this user's cut.
        ListView helpers = (ListView) page.findViewById(R.id.lv_top_ten);
        View first = helpers.getAdapter().getView(0, null, helpers);
        assertEquals("阿杰", ((TextView) first.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals("20.0元", ((TextView) first.findViewById(R.id.tv_cut_price)).getText().toString());
        assertEquals(2, helpers.getAdapter().getCount());

        assertEquals("立即砍价", text(page, R.id.tv_buy_btn));
        // The first tap asks the server for a cut; the label changing to 立即购买 marks the reply as
        // handled.
        page.findViewById(R.id.tv_buy_btn).performClick();
        AppTestSupport.idleUntil(() -> text(page, R.id.tv_buy_btn).equals("立即购买"));
        Dialog cut = ShadowDialog.getLatestDialog();
        assertEquals("恭喜您，砍了16.2元", ((TextView) cut.findViewById(R.id.tv_dialog_msg_content)).getText().toString());
        // 261.0 − 16.2 = 244.8, and 38.0 + 16.2 = 54.2 in total, matching the dialog's amount.
        assertEquals("￥244.8", text(page, R.id.tv_trailer_current_price));
        assertEquals("已砍3次 共累计砍价54.2元", text(page, R.id.tv_total_count));
        assertEquals(3, helpers.getAdapter().getCount());

        // The second tap buys, so the cart must hold one line at the cut price of 244.8.
        page.findViewById(R.id.tv_buy_btn).performClick();
        AppTestSupport.cartOpenedBy(page, "电动牙刷", "￥244.8（包邮）");
        // back on the bargain, it is in the cart
        controller.pause().resume();
        AppTestSupport.idleUntil(() -> text(page, R.id.tv_buy_btn).equals("去购物车"));
    }

    @Test
    public void aCutRefusedShowsTheServersMessage() {
        AppTestSupport.signIn(1);
        BargainCurrent page = open(22).get();
        assertEquals("￥29.0", text(page, R.id.tv_trailer_current_price));
        page.findViewById(R.id.tv_buy_btn).performClick();
        // Only a dialog with a confirm button ends the wait, so an earlier dialog without one
        // cannot pass it.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        assertEquals("已经砍到最低价了", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_dialog_msg_content)).getText().toString());
        // A refused cut leaves the price unchanged.
        assertEquals("￥29.0", text(page, R.id.tv_trailer_current_price));
    }

    @Test
    public void withNoUserTheBuyButtonOpensLogin() {
        // No user is stored, and the assertion runs without idling, so the login screen is started
        // within the click itself.
        BargainCurrent page = open(21).get();
        page.findViewById(R.id.tv_buy_btn).performClick();
        assertEquals(Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
