/*
 * Tests the home tab, whose pull-to-refresh list has one header row above the hot goods, with a
 * slide banner in the header. Two helpers are also used by other tests. tab returns the fragment
 * view of any main-screen tab once the pager adapter is set. tapSlide finds a home slide by its
 * caption and returns the activity that tapping it starts. One test pages the list with pulls and
 * resets it; the other makes the home query fail to check the empty layout and its retry.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtelin.online.adapter.CategoryFragmentPagerAdapter;
import com.ixtelin.online.slideimage.ViewPagerEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

/** The home tab (HomeFragment2), the first tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragment2Test {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /** The view of the main screen's tab at this position, once the tabs are there. */
    static View tab(MainActivity main, int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_materials);
        // Tabs are filled asynchronously, so this waits for the adapter before asking it for the
        // fragment at that position and reading its view.
        AppTestSupport.idleUntil(() -> pager.getAdapter() != null);
        return ((CategoryFragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** Pages the home slides to the one of this name and taps it: the screen it starts. */
    static Intent tapSlide(String name) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPagerEx slides = (ViewPagerEx) tab(main, 0).findViewById(R.id.daimajia_slider_viewpager);
        AppTestSupport.idleUntil(() -> slides.getAdapter() != null && slides.getAdapter().getCount() > 0);
        // A ViewPager keeps only the slides near the current one as children. Each index is
        // therefore made current and the looper idled, so that slide is laid out before the
        // children are searched by caption.
        for (int i = 0; i < slides.getAdapter().getCount(); i++) {
            slides.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < slides.getChildCount(); c++) {
                View slide = slides.getChildAt(c);
                if (name.equals(((TextView) slide.findViewById(R.id.description)).getText().toString())) {
                    slide.performClick();
                    return shadowOf(main).getNextStartedActivity();
                }
            }
        }
        // Reaching here means no laid-out slide carried that caption at any index.
        throw new AssertionError("no home slide " + name);
    }

    @Test
    public void homeShowsSlidesAdGoodsAndHotGoodsPagedByPulls() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = tab(main, 0);
        PullToRefreshListView refresh = (PullToRefreshListView) home.findViewById(R.id.pull_refresh_scrollview);
        ListView list = refresh.getRefreshableView();
        // The count includes the one header row, so 1 + 4 means four hot goods on the first page.
        AppTestSupport.idleUntil(() -> list.getCount() == 1 + 4);

        ViewPagerEx slides = (ViewPagerEx) home.findViewById(R.id.daimajia_slider_viewpager);
        assertEquals(3, slides.getAdapter().getCount());
        View slide = slides.getChildAt(0);
        assertEquals("夏日清凉", ((TextView) slide.findViewById(R.id.description)).getText().toString());
        // The countdown must have the shape of two digits, colon, two digits, colon, two digits,
        // for example 03:15:42.
        assertTrue(((TextView) home.findViewById(R.id.left_time)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_right).getVisibility());

        slide.performClick();
        Intent subject = shadowOf(main).getNextStartedActivity();
        assertEquals(SubjectGoodsDetail.class.getName(), subject.getComponent().getClassName());
        assertEquals(1, subject.getIntExtra("id", 0));

        AppTestSupport.pull(refresh, true);
        // Paging goes 4, then 4 more for 8, then 1 more for 9. A pull that brings nothing shows
        // the toast that ends paging, and the pull down reloads the first page, back to 4.
        AppTestSupport.idleUntil(() -> list.getCount() == 1 + 8);
        AppTestSupport.pull(refresh, true);
        AppTestSupport.idleUntil(() -> list.getCount() == 1 + 9);
        AppTestSupport.pull(refresh, true);
        AppTestSupport.idleUntil(() -> "没有更多商品了".equals(ShadowToast.getTextOfLatestToast()));
        AppTestSupport.pull(refresh, false);
        AppTestSupport.idleUntil(() -> list.getCount() == 1 + 4);
        // back at the top, the banner shows again and moves on after 4 s
        AppTestSupport.idleUntil(() -> slides.getCurrentItem() == 1);

        // Child 1 is the first goods row below the header, here goods 1.
        list.getChildAt(1).findViewById(R.id.layout_goods).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("id", 0));
    }

    @Test
    public void failedHomeLoadShowsTheEmptyLayoutWhoseTapReloads() throws Exception {
        // Waiting out the HTTP cache first keeps a cached home answer from an earlier test from
        // hiding the outage.
        AppTestSupport.waitOutHttpCache();
        ShopServer.setDown("/api/home/query", true);
        View home;
        try {
            home = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 0);
            AppTestSupport.idleUntil(() -> home.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        } finally {
            // The server is restored in finally so that the reload tapped below, and later tests,
            // get real answers.
            ShopServer.setDown("/api/home/query", false);
        }
        View refresh = home.findViewById(R.id.pull_refresh_scrollview);
        // While the empty layout shows, the list is hidden; the retry is expected to swap the two
        // back.
        assertEquals(View.GONE, refresh.getVisibility());

        home.findViewById(R.id.empty_tip_content).performClick();
        AppTestSupport.idleUntil(() -> ((PullToRefreshListView) refresh).getRefreshableView().getCount() == 1 + 4);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_empty).getVisibility());
    }
}
