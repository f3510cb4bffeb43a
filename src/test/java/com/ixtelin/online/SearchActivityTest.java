/*
 * Tests the search screen reached from the main screen, its results screen SearchDetails, and the
 * history kept by SearchHistoryCache. The shown helper flattens the screen's sections into one
 * string, so a whole layout can be compared at once. A search starts SearchDetails with the word
 * in the "keyword" extra; tests read that intent and, where results matter, build the results
 * screen from it. The history test checks order, repeated words and clearing. The last test checks
 * a blank query, an empty result and a new search from the results screen.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calrefen.online.cache.history.SearchHistoryCache;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Search by a hot tag or typed words, and the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /** The search screen as the main screen's search button opens it. */
    private static ActivityController<SearchActivity> openSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.left_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is returned rather than the activity so a test can pause and resume it;
        // the sections fill asynchronously, so it waits for at least one.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        ViewGroup sections = (ViewGroup) search.get().findViewById(R.id.list_contains_view);
        AppTestSupport.idleUntil(() -> sections.getChildCount() > 0);
        return search;
    }

    /** The titles of the sections shown, each followed by its words. */
    private static String shown(SearchActivity search) {
        ViewGroup sections = (ViewGroup) search.findViewById(R.id.list_contains_view);
        StringBuilder text = new StringBuilder();
        // Each section adds its title, a colon, each word after a space, and a semicolon; no
        // sections give an empty string. For example, hot words 坚果, 耳机 and T恤 give "热门搜索: 坚果 耳机
        // T恤;".
        for (int i = 0; i < sections.getChildCount(); i++) {
            View section = sections.getChildAt(i);
            text.append(((TextView) section.findViewById(R.id.search_type)).getText()).append(':');
            ViewGroup words = (ViewGroup) section.findViewById(R.id.view_group);
            for (int j = 0; j < words.getChildCount(); j++) {
                text.append(' ').append(((TextView) words.getChildAt(j)).getText());
            }
            text.append(';');
        }
        return text.toString();
    }

    private static SearchDetails openResults(Intent intent) {
        // Waits until either goods arrive or the empty layout shows, so both outcomes can be
        // tested from the returned screen.
        SearchDetails details = Robolectric.buildActivity(SearchDetails.class, intent).setup().get();
        GridView grid = ((PullToRefreshGridView) details.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
        AppTestSupport.idleUntil(() -> grid.getAdapter().getCount() > 0
                || details.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        return details;
    }

    @Test
    public void tappingHotTagShowsMatchingGoodsThatOpenTheirDetail() {
        SearchActivity search = openSearch().get();
        assertEquals("热门搜索: 坚果 耳机 T恤;", shown(search));

        ViewGroup words = (ViewGroup) search.findViewById(R.id.view_group);
        // The second hot word opens the results with that word as the keyword.
        words.getChildAt(1).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals("耳机", intent.getStringExtra("keyword"));

        SearchDetails details = openResults(intent);
        GridView grid = ((PullToRefreshGridView) details.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
        // Only one item matches, and its name and saving line are checked.
        assertEquals(1, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("[包邮]蓝牙耳机", ((TextView) item.findViewById(R.id.goods_name)).getText().toString());
        assertEquals("省70.0", ((TextView) item.findViewById(R.id.goods_price_save)).getText().toString());
        // Clicking the item starts GoodsDetail with the goods id in the "id" extra, read with 0 as
        // the fallback.
        grid.performItemClick(item, 0, 3);
        Intent detail = shadowOf(details).getNextStartedActivity();
        assertEquals(GoodsDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("id", 0));
    }

    @Test
    public void searchesAreKeptNewestFirstUntilCleared() {
        ActivityController<SearchActivity> controller = openSearch();
        SearchActivity search = controller.get();
        SearchHistoryCache history = SearchHistoryCache.getInstance(search);
        // 耳机 is searched twice, and each round waits until the history's first tag is the word
        // just searched, so the newest comes first.
        for (String word : new String[] {"耳机", "T恤", "耳机"}) {
            ((EditText) search.findViewById(R.id.tv_title)).setText(word);
            search.findViewById(R.id.bt_search).performClick();
            assertEquals(word, shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));
            AppTestSupport.idleUntil(() -> history.tags.size() > 0 && history.tags.get(0).equals(word));
        }
        // back from the results: the history shows under the hot words, and "clear" empties it
        controller.pause().resume();
        assertEquals("热门搜索: 坚果 耳机 T恤;历史搜索: 耳机 T恤;", shown(search));
        ViewGroup sections = (ViewGroup) search.findViewById(R.id.list_contains_view);
        // Clearing removes the history section and empties tags, and a newly opened search screen
        // shows no history either.
        sections.getChildAt(1).findViewById(R.id.clear_his_search).performClick();
        assertEquals("热门搜索: 坚果 耳机 T恤;", shown(search));
        assertEquals(Arrays.asList(), history.tags);
        assertEquals("热门搜索: 坚果 耳机 T恤;", shown(openSearch().get()));
    }

    @Test
    public void blankWordsAreRefusedAndNoMatchShowsTheEmptyTip() {
        SearchActivity search = openSearch().get();
        ((EditText) search.findViewById(R.id.tv_title)).setText("  ");
        search.findViewById(R.id.bt_search).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // The results screen is built straight from an intent for a word with no goods, which
        // shows the empty tip.
        SearchDetails details = openResults(new Intent().putExtra("keyword", "沙发"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_empty).getVisibility());
        assertEquals("没有找到相关商品，换个词试试",
                ((TextView) details.findViewById(R.id.empty_tip_content)).getText().toString());
        // a new search from the results screen shows its goods and joins the history
        ((EditText) details.findViewById(R.id.tv_title)).setText("坚果");
        details.findViewById(R.id.bt_search).performClick();
        AppTestSupport.idleUntil(() -> details.findViewById(R.id.layout_empty).getVisibility() == View.GONE);
        assertTrue(SearchHistoryCache.getInstance(details).tags.contains("坚果"));
    }
}
