/*
 * Checks the favourites screen reached from the main menu for signed-in user 1. It lists the
 * user's collected goods and opens goods 3's detail on tap. It then removes that favourite through
 * the confirm dialog, after which it is gone from both the list and ShopServer's collects.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixtelin.online.data.GuideGoods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

/** The favourites list, opened from the main screen's menu, and removing one. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void listsTheFavouritesOpensOneAndRemovesOne() {
        AppTestSupport.signIn(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.text_favirote).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        MyCollect collect = Robolectric.buildActivity(MyCollect.class, opened).setup().get();
        ListView list = (ListView) collect.findViewById(R.id.gv_custommer_works);
        AppTestSupport.idleUntil(() -> list.getChildCount() > 0);
        int count = list.getAdapter().getCount();
        int row = 0;
        // The row is found by goods id rather than by a fixed index. The loop relies on goods 3
        // being among the favourites.
        while (((GuideGoods) list.getAdapter().getItem(row)).getId() != 3) {
            row++;
        }

        // The same index serves as both child and position, which holds while the first visible
        // position is 0.
        list.performItemClick(list.getChildAt(row), row, 3);
        Intent detail = shadowOf(collect).getNextStartedActivity();
        assertEquals(GoodsDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("id", 0));

        list.getChildAt(row).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.idleUntil(() -> "已删除收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(count - 1, list.getAdapter().getCount());
        // Checking the server's collects shows that the removal reached the server, not only the
        // adapter.
        assertFalse(ShopServer.state().getAsJsonArray("collects").toString().contains("\"goods_id\":3"));
    }
}
