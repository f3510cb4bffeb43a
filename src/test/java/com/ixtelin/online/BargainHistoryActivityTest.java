/*
 * A Robolectric test that follows user 1 from the bargain list into its bargain history and then a
 * finished bargain's detail. Each screen is built from the intent the previous one started, so
 * extras set by the app carry over. Last, it applies again and checks the server recorded the
 * apply.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.ixtelin.online.widget.CustomActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ShopServer;

/** The bargain history from the bargain screen, a finished bargain's detail, applying again. */
@RunWith(RobolectricTestRunner.class)
public class BargainHistoryActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /**
     * Casts any view to TextView, so it fails loudly if an id points at another widget.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void historyOpensAFinishedBargainAndApplyAgainIsKept() {
        AppTestSupport.signIn(1);
        BargainListActivity bargains = Robolectric.buildActivity(BargainListActivity.class).setup().get();
        // The action bar's right icon starts the history screen; its intent is reused as-is so the
        // history gets whatever extras were set.
        bargains.findViewById(R.id.icon_right_1).performClick();
        Intent intent = shadowOf(bargains).getNextStartedActivity();
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class, intent).setup().get();
        assertEquals("砍价历史记录", ((CustomActionBar) history.findViewById(R.id.action_bar)).getTitle().getText().toString());
        ListView list = (ListView) history.findViewById(R.id.lv_history);
        // getChildAt needs rows laid out, not just an adapter, so the wait is on the child count.
        AppTestSupport.idleUntil(() -> list.getChildCount() > 0);
        assertEquals(1, list.getCount());
        assertEquals("最低价￥103.74", text(list.getChildAt(0).findViewById(R.id.goods_now_price)));
        assertEquals("参与人数3人", text(list.getChildAt(0).findViewById(R.id.tv_buy_count)));

        // Position 0 with id 0 clicks the single history row, which starts the detail screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        intent = shadowOf(history).getNextStartedActivity();
        BargainHistoryActivity detail = Robolectric.buildActivity(BargainHistoryActivity.class, intent).setup().get();
        ListView topTen = (ListView) detail.findViewById(R.id.lv_bargain_top_ten);
        AppTestSupport.idleUntil(() -> topTen.getAdapter() != null);
        // The first helper's row traces the price: 120.0 − 6.0 = 114.0.
        assertEquals("￥120.0", text(detail.findViewById(R.id.tv_price)));
        assertEquals("参与人数：3人", text(detail.findViewById(R.id.tv_buy_count)));
        View first = topTen.getAdapter().getView(0, null, topTen);
        assertEquals("阿杰", text(first.findViewById(R.id.tv_nick_name)));
        assertEquals("￥6.0", text(first.findViewById(R.id.tv_cut_price)));
        assertEquals("￥114.0", text(first.findViewById(R.id.tv_buy_price)));

        TextView apply = (TextView) detail.findViewById(R.id.tv_apply_btn);
        apply.performClick();
        // The button is disabled only once the server's reply is handled, and its label then reads
        // 申请成功.
        AppTestSupport.idleUntil(() -> !apply.isEnabled());
        assertEquals("申请成功", apply.getText().toString());
        // The server keeps applies per user id, so user 1's list must now contain "4-20".
        assertTrue(ShopServer.state().getAsJsonObject("applies").getAsJsonArray("1").contains(new JsonPrimitive("4-20")));
    }
}
