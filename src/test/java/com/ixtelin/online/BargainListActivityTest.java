/*
 * Drives BargainListActivity under Robolectric: the pager's first page lists running bargains and
 * its second lists upcoming ones. Tapping a row starts BargainCurrent or BargainNext, and
 * BargainNext or a BargainDetailFragment then fills in the upcoming goods. Lists and pages load
 * asynchronously, so each check first idles until rows or text appear. The last test marks the
 * list endpoint down on ShopServer to reach the empty tip, then brings it back up before tapping
 * the tip to reload.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.fragment.BargainDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bargain lists (running and upcoming) and the upcoming bargain's page. */
@RunWith(RobolectricTestRunner.class)
public class BargainListActivityTest {

    @Before
    public void setUp() {
        // Runs before every test; the expected counts and names below depend on the data present
        // after it.
        AppTestSupport.start();
    }

    /** The list on the pager's page, once it shows goods. */
    private static ListView list(ViewPager pager, int page) {
        // The pager builds page views only when it lays them out, so the poll waits for more than
        // page children and for at least one row; reading earlier could find no child or an empty
        // adapter.
        AppTestSupport.idleUntil(() -> pager.getChildCount() > page
                && ((ListView) pager.getChildAt(page).findViewById(R.id.lv_bargain_goods)).getCount() > 0);
        return (ListView) pager.getChildAt(page).findViewById(R.id.lv_bargain_goods);
    }

    /**
     * Clicking with a null view and id 0 still runs the list's item click listener; the shadow
     * then returns the Intent that listener started, or null if it started none.
     */
    private static Intent tap(BargainListActivity host, ListView list, int position) {
        list.performItemClick(null, position, 0);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void listsOpenTheRunningAndTheUpcomingBargains() {
        // setup() runs create, start, resume and visible, so the pager and its first page exist
        // before list() polls them.
        BargainListActivity host = Robolectric.buildActivity(BargainListActivity.class).setup().get();
        ViewPager pager = (ViewPager) host.findViewById(R.id.vp_materials);
        ListView running = list(pager, 0);
        assertEquals(2, running.getCount());
        assertEquals("电动牙刷", ((GuideGoods) running.getAdapter().getItem(0)).getName());
        // Row 1 is tapped, not row 0, so the id extra checked next belongs to the second running
        // bargain.
        Intent current = tap(host, running, 1);
        assertEquals(BargainCurrent.class.getName(), current.getComponent().getClassName());
        // With a default of 0, a missing extra fails this check as well as a wrong id.
        assertEquals(22, current.getIntExtra("id", 0));

        // Selecting page 1 lets the pager build the second page, which list() then waits for.
        pager.setCurrentItem(1);
        ListView upcoming = list(pager, 1);
        assertEquals(1, upcoming.getCount());
        Intent next = tap(host, upcoming, 0);
        assertEquals(BargainNext.class.getName(), next.getComponent().getClassName());

        // The captured Intent is reused, so the page gets exactly the extras the list row put on
        // it.
        BargainNext page = Robolectric.buildActivity(BargainNext.class, next).setup().get();
        TextView name = (TextView) page.findViewById(R.id.goods_name);
        // The name is set once the goods load; the other fields are read right after it.
        AppTestSupport.idleUntil(() -> name.length() > 0);
        assertEquals("台灯", name.getText().toString());
        assertEquals("￥159.0", ((TextView) page.findViewById(R.id.tv_trailer_current_price)).getText().toString());
        assertEquals("￥69.0", ((TextView) page.findViewById(R.id.tv_cut_to)).getText().toString());
        assertEquals("8", ((TextView) page.findViewById(R.id.tv_left_count)).getText().toString());
        assertEquals("<p>台灯：护眼 LED 三档调光</p>", AppTestSupport.webData(page.findViewById(R.id.wv_goods_detail)));
    }

    @Test
    public void theUpcomingBargainTabShowsTheUpcomingGoods() {
        BargainListActivity host = Robolectric.buildActivity(BargainListActivity.class).setup().get();
        // The fragment is added with no container, so its view is created but never placed in the
        // layout.
        BargainDetailFragment upcoming = BargainDetailFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(upcoming, null).commit();
        // Runs the commit now; without it getView below would still be null.
        host.getSupportFragmentManager().executePendingTransactions();
        // Marks the fragment as shown to the user, as a pager would when its page is selected.
        upcoming.setUserVisibleHint(true);
        TextView name = (TextView) upcoming.getView().findViewById(R.id.goods_name);
        AppTestSupport.idleUntil(() -> name.length() > 0);
        assertEquals("台灯", name.getText().toString());
    }

    @Test
    public void aFailedListShowsTheEmptyTipWhoseTapReloads() throws Exception {
        // Waits out the HTTP cache first, so an earlier cached answer cannot take the place of the
        // failing request.
        AppTestSupport.waitOutHttpCache();
        standin.ShopServer.setDown("/api/goods/cutprice_list", true);
        ViewPager pager;
        View tip;
        // The finally brings the endpoint back up even if the idle times out, so later requests
        // are not left failing.
        try {
            pager = (ViewPager) Robolectric.buildActivity(BargainListActivity.class).setup().get().findViewById(R.id.vp_materials);
            tip = pager.getChildAt(0).findViewById(R.id.tv_empty_tip_content);
            AppTestSupport.idleUntil(() -> tip.getVisibility() == View.VISIBLE);
        } finally {
            standin.ShopServer.setDown("/api/goods/cutprice_list", false);
        }
        // With the endpoint up again, tapping the tip reloads and the list shows its two running
        // bargains.
        tip.performClick();
        assertEquals(2, list(pager, 0).getCount());
    }
}
