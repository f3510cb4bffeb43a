package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 9, job 3: the history of finished one-yuan and bargain sales. */
@RunWith(RobolectricTestRunner.class)
public class HistoryListActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /** The history list as the one-yuan (1) or bargain (2) screen's history button opens it. */
    private static HistoryListActivity openHistory(int type) {
        Intent intent = new Intent().putExtra("extra_history_type", type);
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class, intent).setup().get();
        ListView list = (ListView) history.findViewById(R.id.lv_history);
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
        return history;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void finishedSalesAreListedLatestFirstAndABargainOpensItsDetail() {
        HistoryListActivity oneYuan = openHistory(1);
        assertEquals("一元购历史记录", text(oneYuan.findViewById(R.id.action_bar), R.id.actionbar_title));
        ListView list = (ListView) oneYuan.findViewById(R.id.lv_history);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2015-05-27", text(row, R.id.tv_date));
        assertEquals("现价￥1.0", text(row, R.id.goods_now_price));
        assertEquals("原价199.0", text(row, R.id.goods_old_price));
        assertEquals("参与人数512人", text(row, R.id.tv_buy_count));
        list.performItemClick(row, 0, 3);
        assertNull(shadowOf(oneYuan).getNextStartedActivity());

        HistoryListActivity bargain = openHistory(2);
        list = (ListView) bargain.findViewById(R.id.lv_history);
        row = list.getAdapter().getView(0, null, list);
        assertEquals("最低价￥19.9", text(row, R.id.goods_now_price));
        list.performItemClick(row, 0, 2);
        Intent detail = shadowOf(bargain).getNextStartedActivity();
        assertEquals(BargainHistoryActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("extra_goods_id", 0));
    }
}
