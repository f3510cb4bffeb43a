/*
 * Covers the subjects tab and a subject's page. The first test opens MainActivity, checks that the
 * last tab reads 专题 and switches to it. It then checks the pull-to-refresh list of subjects, its
 * end-of-list toast, and that tapping a row starts SubjectGoodsDetail with that subject's id. The
 * second test opens subject 1 and checks its title, count, HTML body and goods rows with their buy
 * buttons. It also checks how its WebViewClient handles tel: and http links.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtelin.online.widget.MyPullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The subjects tab (SubjectFragment) and a subject's page (SubjectGoodsDetail). */
@RunWith(RobolectricTestRunner.class)
public class SubjectTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void subjectsTabListsSubjectsAndATapOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment2Test.tab(main, 0);
        // The tab strip's first child is the row holding one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        int last = tabs.getChildCount() - 1;
        assertEquals("专题", ((TextView) tabs.getChildAt(last)).getText().toString());
        tabs.getChildAt(last).performClick();
        View subjects = HomeFragment2Test.tab(main, last);
        MyPullToRefreshListView refresh = (MyPullToRefreshListView) subjects.findViewById(R.id.pull_refresh_scrollview);
        ListView list = refresh.getRefreshableView();
        // Waits for both subjects to load before pulling.
        AppTestSupport.idleUntil(() -> list.getCount() == 2);

        // Pulling for more gets no further subjects, which shows the end-of-list toast.
        AppTestSupport.pull(refresh, true);
        AppTestSupport.idleUntil(() -> "没有更多商品了".equals(ShadowToast.getTextOfLatestToast()));
        list.performItemClick(list.getChildAt(1), 2, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(SubjectGoodsDetail.class.getName(), detail.getComponent().getClassName());
        // The started intent carries id 2 for the tapped subject.
        assertEquals(2, detail.getIntExtra("id", 0));
    }

    private static SubjectGoodsDetail open(int id) {
        // No component is set on the intent, since buildActivity creates SubjectGoodsDetail
        // directly.
        return Robolectric.buildActivity(SubjectGoodsDetail.class,
                new Intent(Intent.ACTION_VIEW).putExtra("id", id)).setup().get();
    }

    @Test
    public void subjectPageShowsItsTextCountsAndGoods() {
        SubjectGoodsDetail detail = open(1);
        View bottom = detail.findViewById(R.id.layout_bottom);
        // The bottom bar becomes visible once the subject has loaded; everything below is read
        // after that.
        AppTestSupport.idleUntil(() -> bottom.getVisibility() == View.VISIBLE);
        assertEquals("夏日清凉", ((TextView) detail.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals("5", ((TextView) detail.findViewById(R.id.text_up)).getText().toString());
        WebView web = (WebView) detail.findViewById(R.id.wv_goods_detail);
        // The subject's body is loaded as HTML data rather than by URL.
        assertEquals("<p>解暑零食，一次备齐</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        ListView goods = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
        // One row beyond the three goods rows.
        assertEquals(1 + 3, goods.getCount());
        // Child 1 is the first goods row; its buy button opens GoodsDetail for goods 1.
        goods.getChildAt(1).findViewById(R.id.tv_buy_btn).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoodsDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("id", 0));

        WebViewClient links = shadowOf(web).getWebViewClient();
        // A tel: link starts an activity carrying that number as its data.
        links.shouldOverrideUrlLoading(web, "tel:4000000000");
        assertEquals("tel:4000000000", shadowOf(detail).getNextStartedActivity().getDataString());
        // An http link is loaded in the same WebView instead of starting another activity.
        links.shouldOverrideUrlLoading(web, "http://127.0.0.1/page/more.html");
        assertEquals("http://127.0.0.1/page/more.html", shadowOf(web).getLastLoadedUrl());
    }
}
