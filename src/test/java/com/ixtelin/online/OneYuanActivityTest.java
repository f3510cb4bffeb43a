package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ShopServer;

/** Issue 6, job 4: one-yuan goods (the paged screen and the menu's screen) and their history. */
@RunWith(RobolectricTestRunner.class)
public class OneYuanActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesShowThisAndTheNextSaleAndHistoryAppliesAgain() {
        AppTestSupport.signIn(1);
        OneYuanActivity2 host = Robolectric.buildActivity(OneYuanActivity2.class).setup().get();
        ViewPager pager = (ViewPager) host.findViewById(R.id.vp_materials);
        AppTestSupport.idleUntil(() -> pager.getChildCount() == 2
                && text(pager.getChildAt(0), R.id.tv_current_price).length() > 0
                && text(pager.getChildAt(1), R.id.tv_trailer_current_price).length() > 0);
        View current = pager.getChildAt(0);
        assertEquals("￥149.0", text(current, R.id.tv_old_price));
        assertEquals("4", text(current, R.id.tv_left_count));
        assertEquals("立即购买", text(current, R.id.tv_buy_btn));
        assertEquals("<p>蓝牙音箱：防水便携</p>", AppTestSupport.webData(current.findViewById(R.id.wv_goods_detail)));
        View next = pager.getChildAt(1);
        assertEquals("￥199.0", text(next, R.id.tv_trailer_old_price));
        assertEquals("总份数：", text(next, R.id.tv_count_type));

        host.findViewById(R.id.icon_history).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class, intent).setup().get();
        ListView list = (ListView) history.findViewById(R.id.lv_history);
        AppTestSupport.idleUntil(() -> list.getChildCount() > 0);
        assertEquals("现价￥1.0", text(list.getChildAt(0), R.id.goods_now_price));
        list.getChildAt(0).findViewById(R.id.tv_apply_again).performClick();
        AppTestSupport.idleUntil(() -> ShopServer.state().has("applies")
                && ShopServer.state().getAsJsonObject("applies").getAsJsonArray("1").contains(new JsonPrimitive("3-30")));
    }

    @Test
    public void menuScreenSwitchesToTheNextSale() {
        OneYuanActivity page = Robolectric.buildActivity(OneYuanActivity.class).setup().get();
        View root = page.getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> text(root, R.id.tv_current_price).length() > 0);
        assertEquals("剩余份数：", text(root, R.id.tv_count_type));
        assertEquals("4", text(root, R.id.tv_left_count));

        page.findViewById(R.id.tv_one_yuan_trailer).performClick();
        AppTestSupport.idleUntil(() -> text(root, R.id.tv_trailer_current_price).length() > 0);
        assertEquals(View.GONE, page.findViewById(R.id.llay_panel_price).getVisibility());
        assertEquals("￥199.0", text(root, R.id.tv_trailer_old_price));
        assertEquals("总份数：", text(root, R.id.tv_count_type));
    }
}
