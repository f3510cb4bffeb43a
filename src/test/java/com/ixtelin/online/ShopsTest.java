/*
 * Exercises the shop screens under Robolectric: the life page opened from MainActivity's side
 * menu, a shop's article in LifeShopDetails, a shop's goods pager in LifeShopGoods, and the user's
 * subscriptions in MySubscribe. Each test builds activities, clicks views, then checks the next
 * started Intent, the latest toast, or text that arrives after an asynchronous load, idling until
 * it appears. Steps that need a user follow AppTestSupport.signIn(1); guest steps expect Login to
 * start instead. The subscription test also reads ShopServer's state to see the deletion reached
 * the server.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.ixtelin.online.data.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

/** The life page's shops and cards, a shop's article and goods, subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /**
     * Throws ClassCastException if the view is not a TextView and NullPointerException if no view
     * has this id.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void lifePageListsShopsAndCardsThatOpenTheShopAndItsArticle() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The left icon opens the side menu and its life entry then shows the life page inside
        // MainActivity.
        host.findViewById(R.id.icon_left).performClick();
        host.findViewById(R.id.text_go_life).performClick();
        // The grid exists only once the life page is in place, so findViewById is polled rather
        // than read once.
        AppTestSupport.idleUntil(() -> host.findViewById(R.id.gv_made_center_content) != null);
        assertEquals(View.GONE, host.findViewById(R.id.view_zhezhao).getVisibility());
        GridView shops = (GridView) host.findViewById(R.id.gv_made_center_content);
        ViewGroup cards = (ViewGroup) host.findViewById(R.id.dcv_lohas_content);
        // Both the two shops and the three cards must be in before clicking, or positions 1 and 2
        // below would not exist.
        AppTestSupport.idleUntil(() -> shops.getAdapter().getCount() == 2 && cards.getChildCount() == 3);

        // Position 1 is the second shop; its Subscribe travels in the content extra and is checked
        // by name.
        shops.performItemClick(null, 1, 1);
        Intent shop = shadowOf(host).getNextStartedActivity();
        assertEquals(LifeShopGoods.class.getName(), shop.getComponent().getClassName());
        assertEquals("数码小站", ((Subscribe) shop.getSerializableExtra("content")).getName());

        // The third card's subscribe text opens the article, carrying a Subscribe whose id is 1.
        cards.getChildAt(2).findViewById(R.id.text_subscribe).performClick();
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals(LifeShopDetails.class.getName(), article.getComponent().getClassName());
        assertEquals(1, ((Subscribe) article.getSerializableExtra("content")).getId());

        // Back while the life page shows removes it, so the grid can no longer be found.
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(host.findViewById(R.id.gv_made_center_content));
    }

    @Test
    public void shopArticleShowsCountsTakesOnePraiseAndLeadsToCommentsAndGoods() {
        AppTestSupport.signIn(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeShopDetails.class).putExtra("id", 1);
        LifeShopDetails details = Robolectric.buildActivity(LifeShopDetails.class, intent).setup().get();
        // Waits for the loaded title before reading the web view and counts, which come from the
        // same article.
        AppTestSupport.idleUntil(() -> text(details, R.id.title).equals("零食铺开张啦"));
        assertEquals("<p>优选零食铺今日开张，坚果礼盒限时特价。</p>",
                shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        // The praise count is read from the page rather than fixed, so the check is relative: a
        // count of 4 must become 5.
        int praises = Integer.parseInt(text(details, R.id.text_up));
        assertTrue(Integer.parseInt(text(details, R.id.text_comment)) >= 1);

        details.findViewById(R.id.text_up).performClick();
        AppTestSupport.idleUntil(() -> text(details, R.id.text_up).equals(praises + 1 + ""));
        // A second praise must not raise the count; it only shows a toast.
        details.findViewById(R.id.text_up).performClick();
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

        details.findViewById(R.id.text_comment).performClick();
        Intent comments = shadowOf(details).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // Comments are opened with type 3; the default 0 makes a missing extra fail.
        assertEquals(3, comments.getIntExtra("type", 0));
        details.findViewById(R.id.text_go_life).performClick();
        assertEquals(1, shadowOf(details).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void shopArticleClosesItsLoadingDialogOnceLoaded() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeShopDetails.class).putExtra("id", 1);
        LifeShopDetails details = Robolectric.buildActivity(LifeShopDetails.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> text(details, R.id.title).equals("零食铺开张啦"));
        // Read only after the title has loaded, so the loading dialog must already be closed by
        // then.
        assertFalse(details.isDialogShowing());
    }

    @Test
    public void shopGoodsPageTurnsThroughTheGoodsAndSubscribesOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeShopGoods.class).putExtra("id", 1);
        LifeShopGoods guest = Robolectric.buildActivity(LifeShopGoods.class, intent).setup().get();
        // The goods field is set once loading finishes; clicking earlier would not exercise the
        // loaded page.
        AppTestSupport.idleUntil(() -> guest.goods != null);
        guest.findViewById(R.id.icon_right_1).performClick();
        // As a guest, the subscribe icon starts Login instead of subscribing.
        assertEquals(Login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        AppTestSupport.signIn(1);
        // A fresh activity is built after signIn, reusing the same intent with id 1.
        LifeShopGoods page = Robolectric.buildActivity(LifeShopGoods.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> page.goods != null);
        assertEquals("优选零食铺", text(page, R.id.title));
        // text_index reads current | total with a 1-based current: item 0 of 3 shows 1 | 3, and
        // setCurrentItem(1) gives 2 | 3.
        assertEquals("1 | 3", text(page, R.id.text_index));
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        assertEquals("2 | 3", text(page, R.id.text_index));
        // The new page's item view appears only later, so wait for it before reading its title.
        AppTestSupport.idleUntil(() -> pager.findViewById(R.id.layout_item) != null);
        assertEquals("好吃不贵", text(page, R.id.subject_title));

        page.findViewById(R.id.icon_right_1).performClick();
        // The success toast comes after the request answers; the second click is refused at once
        // with a different toast.
        AppTestSupport.idleUntil(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
        page.findViewById(R.id.icon_right_1).performClick();
        assertEquals("您已经订阅过了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mySubscriptionsOpenAShopAndRemoveTheChosenOnes() {
        // With nobody signed in, the menu's subscribe entry leads to Login.
        assertEquals(Login.class.getName(), AppTestSupport.openFromMainMenu(R.id.text_subscribe).getComponent().getClassName());
        AppTestSupport.signIn(1);
        MySubscribe mine = Robolectric.buildActivity(MySubscribe.class,
                AppTestSupport.openFromMainMenu(R.id.text_subscribe)).setup().get();
        GridView grid = (GridView) mine.findViewById(R.id.grid);
        AppTestSupport.idleUntil(() -> grid.getChildCount() > 0);
        // Count before deleting; the delete must leave exactly one fewer.
        int shops = mine.subscribes.size();
        int row = 0;
        // Finds shop 2's row rather than assuming its position; if shop 2 is not subscribed the
        // loop runs past the end and get throws.
        while (mine.subscribes.get(row).getShop_id() != 2) {
            row++;
        }
        // Position and id are both the row found above; the started page must carry id 2.
        grid.performItemClick(null, row, row);
        assertEquals(2, shadowOf(mine).getNextStartedActivity().getIntExtra("id", 0));

        // The first click enters edit mode: the icon's label changes and each cell shows its
        // checkbox.
        mine.findViewById(R.id.icon_right_2).performClick();
        assertEquals("删除", text(mine, R.id.icon_right_2));
        AppTestSupport.idleUntil(() -> grid.getChildAt(0).findViewById(R.id.subscribe_edit_box).isShown());
        CheckBox box = (CheckBox) grid.getChildAt(row).findViewById(R.id.subscribe_edit_box);
        box.setPressed(true);
        box.performClick();
        // A second click in edit mode opens a confirm dialog, whose confirm button sends the
        // deletion.
        mine.findViewById(R.id.icon_right_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The list shrinks only after the server answers, so this waits for exactly one fewer.
        AppTestSupport.idleUntil(() -> mine.subscribes.size() == shops - 1);
        assertEquals("编辑", text(mine, R.id.icon_right_2));
        // ShopServer's subscriptions must no longer hold shop 2, so the removal was not only on
        // screen.
        assertFalse(ShopServer.state().getAsJsonArray("subscriptions").toString().contains("\"shop_id\":2"));
        // After deleting, the page leaves edit mode: the label is back and the checkboxes are
        // GONE.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.subscribe_edit_box).getVisibility());
    }
}
