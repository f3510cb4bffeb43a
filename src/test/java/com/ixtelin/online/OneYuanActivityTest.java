/*
 * Exercises the one-yuan sale through two screens. OneYuanActivity2 uses a pager whose two
 * children are the current sale and the next one; OneYuanActivity switches between the two with a
 * tab. The first test buys a unit and sees the cart open. A pause and resume then shows the units
 * left and the button changed. Deleting the cart line undoes the purchase. Finally it opens the
 * history and applies again, which ShopServer.state records under "applies". The last test removes
 * the final "oneyuan" deal from the shared state and puts it back in finally, so later tests see
 * the full list.
 */
package com.ixtelin.online;

import static com.ixtelin.online.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ShopServer;

/** One-yuan goods (the paged screen and the menu's screen), buying one, and their history. */
@RunWith(RobolectricTestRunner.class)
public class OneYuanActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void pagesShowThisAndTheNextSaleBuyingOneTakesAUnitAndHistoryAppliesAgain() {
        int user = AppTestSupport.signInNewUser();
        ActivityController<OneYuanActivity2> controller = Robolectric.buildActivity(OneYuanActivity2.class).setup();
        OneYuanActivity2 host = controller.get();
        ViewPager pager = (ViewPager) host.findViewById(R.id.vp_materials);
        // Both pages fill asynchronously, so waiting only for the child count could read empty
        // price labels.
        AppTestSupport.idleUntil(() -> pager.getChildCount() == 2
                && text(pager.getChildAt(0), R.id.tv_current_price).length() > 0
                && text(pager.getChildAt(1), R.id.tv_trailer_current_price).length() > 0);
        View current = pager.getChildAt(0);
        // The current sale shows its original price, 4 units left and the buy label, and its
        // detail is HTML loaded into the web view.
        assertEquals("￥149.0", text(current, R.id.tv_old_price));
        assertEquals("4", text(current, R.id.tv_left_count));
        assertEquals("立即购买", text(current, R.id.tv_buy_btn));
        assertEquals("<p>蓝牙音箱：防水便携</p>", AppTestSupport.webData(current.findViewById(R.id.wv_goods_detail)));
        View next = pager.getChildAt(1);
        assertEquals("￥199.0", text(next, R.id.tv_trailer_old_price));
        assertEquals("总份数：", text(next, R.id.tv_count_type));

        // Buying opens the cart with the goods at one yuan; cartOpenedBy returns that cart's list
        // so its line can be deleted later.
        current.findViewById(R.id.tv_buy_btn).performClick();
        ListView lines = AppTestSupport.cartOpenedBy(host, "蓝牙音箱", "￥1.0（包邮）");
        // The pause and resume stand for coming back from the cart: the unit is now taken, so the
        // count drops from 4 to 3 and the button turns to the go-to-cart label.
        controller.pause().resume();
        AppTestSupport.idleUntil(() -> text(current, R.id.tv_buy_btn).equals("去购物车"));
        assertEquals("3", text(current, R.id.tv_left_count));
        // taken out of the cart, the unit is back on sale
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.idleUntil(() -> lines.getAdapter().getCount() == 0);
        // After the deletion, another pause and resume shows the unit back on sale: 4 left and the
        // buy label again.
        controller.pause().resume();
        AppTestSupport.idleUntil(() -> text(current, R.id.tv_buy_btn).equals("立即购买"));
        assertEquals("4", text(current, R.id.tv_left_count));

        // The history icon only starts an intent, so the test builds HistoryListActivity from it.
        host.findViewById(R.id.icon_history).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class, intent).setup().get();
        ListView list = (ListView) history.findViewById(R.id.lv_history);
        AppTestSupport.idleUntil(() -> list.getChildCount() > 0);
        assertEquals("现价￥1.0", text(list.getChildAt(0), R.id.goods_now_price));
        list.getChildAt(0).findViewById(R.id.tv_apply_again).performClick();
        // The state has no "applies" entry until the first apply, hence the has check before
        // reading this user's array for the expected "3-30" entry.
        AppTestSupport.idleUntil(() -> ShopServer.state().has("applies")
                && ShopServer.state().getAsJsonObject("applies").getAsJsonArray(user + "").contains(new JsonPrimitive("3-30")));
    }

    @Test
    public void menuScreenSwitchesToTheNextSale() {
        OneYuanActivity page = Robolectric.buildActivity(OneYuanActivity.class).setup().get();
        View root = page.getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> text(root, R.id.tv_current_price).length() > 0);
        assertEquals("剩余份数：", text(root, R.id.tv_count_type));
        assertEquals("4", text(root, R.id.tv_left_count));

        // The trailer tab switches the same screen to the next sale.
        page.findViewById(R.id.tv_one_yuan_trailer).performClick();
        AppTestSupport.idleUntil(() -> text(root, R.id.tv_trailer_current_price).length() > 0);
        // After switching, the price panel of the current sale is hidden and the count label names
        // the total units instead of the units left.
        assertEquals(View.GONE, page.findViewById(R.id.llay_panel_price).getVisibility());
        assertEquals("￥199.0", text(root, R.id.tv_trailer_old_price));
        assertEquals("总份数：", text(root, R.id.tv_count_type));
    }

    @Test
    public void withNoNextSaleTheNextTabShowsItsTip() {
        // state() is shared server data, so the removed deal must be restored whatever the
        // outcome; the last entry is the next sale here.
        JsonArray deals = ShopServer.state().getAsJsonArray("oneyuan");
        JsonElement next = deals.remove(deals.size() - 1);
        try {
            OneYuanActivity page = Robolectric.buildActivity(OneYuanActivity.class).setup().get();
            AppTestSupport.idleUntil(() -> text(page.getWindow().getDecorView(), R.id.tv_current_price).length() > 0);
            page.findViewById(R.id.tv_one_yuan_trailer).performClick();
            View tip = page.findViewById(R.id.tv_empty_tip_content);
            // With no next sale, the trailer tab shows its empty tip instead of prices.
            AppTestSupport.idleUntil(() -> tip.getVisibility() == View.VISIBLE);
        } finally {
            deals.add(next);
        }
    }
}
