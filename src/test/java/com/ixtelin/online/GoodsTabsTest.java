/*
 * Drives the main screen's today tab and a category tab under Robolectric. It checks that each
 * grid fills from ShopServer, grows a page at a time when pulled up, and opens a goods detail when
 * an item is tapped. Each test builds a fresh MainActivity and reaches the tab's fragment view
 * through tapTab. It then polls with AppTestSupport.idleUntil for the grid counts, visibilities or
 * toasts that show the asynchronous loads have arrived.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixtelin.online.widget.MyPullToRefreshGridView;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

/** The today tab (TodayGoodsFragment) and a category tab (CategoryFragment). */
@RunWith(RobolectricTestRunner.class)
public class GoodsTabsTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
        // Animations an earlier test left running would keep nineoldandroids (static per thread)
        // from starting its frame loop again after Robolectric's reset of the looper.
        ValueAnimator.clearAllAnimations();
    }

    /** Taps the main screen's tab at this position; the view of its fragment. */
    private static View tapTab(MainActivity main, int position) {
        // Waiting on tab 0 first makes sure the pager adapter and the tab strip exist before the
        // click. The strip's first child holds one view per tab, so the same position indexes both
        // the strip and the adapter.
        HomeFragment2Test.tab(main, 0);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
        return HomeFragment2Test.tab(main, position);
    }

    private static void assertOpensGoods(MainActivity main, GridView grid, int position, int goodsId) {
        // GridView numbers its children from the first visible position, so the adapter position
        // is shifted to find the on-screen child. For example, with position 3 shown first,
        // position 4 maps to child 1.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetail.class.getName(), detail.getComponent().getClassName());
        // The default of 0 makes a missing id extra fail the comparison, because every goods id
        // checked here is nonzero.
        assertEquals(goodsId, detail.getIntExtra("id", 0));
    }

    @Test
    public void todayTabShowsTodaysGoodsPagedByPulls() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View today = tapTab(main, 1);
        MyPullToRefreshGridView refresh = (MyPullToRefreshGridView) today.findViewById(R.id.pull_refresh_scrollview);
        GridView grid = refresh.getRefreshableView();
        // The first page holds 4 goods and one pull up adds 1, giving 5. So position 4, the fifth
        // item, is the one expected to open goods 43.
        AppTestSupport.idleUntil(() -> grid.getCount() == 4);
        assertEquals(View.VISIBLE, today.findViewById(R.id.text_today_tip).getVisibility());

        AppTestSupport.pull(refresh, true);
        AppTestSupport.idleUntil(() -> grid.getCount() == 5);
        assertOpensGoods(main, grid, 4, 43);
    }

    @Test
    public void failedNextPageKeepsTheTodayGoodsShown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View today = tapTab(main, 1);
        MyPullToRefreshGridView refresh = (MyPullToRefreshGridView) today.findViewById(R.id.pull_refresh_scrollview);
        AppTestSupport.idleUntil(() -> refresh.getRefreshableView().getCount() == 4);
        // Only the next-page request fails. The outage is lifted in finally so that later tests
        // see a working server even if the wait times out.
        ShopServer.setDown("/api/goods/today", true);
        try {
            AppTestSupport.pull(refresh, true);
            // the footer's spinner turns while the next page loads
            View spinner = ((ViewGroup) refresh.getChildAt(2)).getChildAt(0);
            // The test waits for the spinner to hide rather than for a count, because a failed
            // page adds nothing to the grid.
            AppTestSupport.idleUntil(() -> spinner.getVisibility() == View.GONE);
        } finally {
            ShopServer.setDown("/api/goods/today", false);
        }
        // A failed next page must leave the goods already shown in place: the grid stays visible
        // and the empty layout stays hidden.
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, today.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void categoryTabPagesItsGoodsAndFadesInTheGoTopButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View food = tapTab(main, 2);
        MyPullToRefreshGridView refresh = (MyPullToRefreshGridView) food.findViewById(R.id.pull_refresh_scrollview);
        GridView grid = refresh.getRefreshableView();
        AppTestSupport.idleUntil(() -> grid.getCount() == 4);

        AppTestSupport.pull(refresh, true);
        // The category pages as 4 goods, then 3 more for 7. The third pull brings nothing and
        // raises the toast that ends paging.
        AppTestSupport.idleUntil(() -> grid.getCount() == 7);
        AppTestSupport.pull(refresh, true);
        AppTestSupport.idleUntil(() -> "没有更多商品了".equals(ShadowToast.getTextOfLatestToast()));

        View goTop = food.findViewById(R.id.text_go_top);
        // The go-top button is expected to appear once the grid has paged down, and tapping it
        // hides it again. Position 0 is then on screen, so goods 1 can be tapped.
        AppTestSupport.idleUntil(() -> goTop.getVisibility() == View.VISIBLE);
        goTop.performClick();
        AppTestSupport.idleUntil(() -> goTop.getVisibility() == View.GONE);
        assertOpensGoods(main, grid, 0, 1);
    }
}
