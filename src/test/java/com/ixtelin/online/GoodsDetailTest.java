/*
 * Robolectric tests of the GoodsDetail screen, opened by goods id through open. open waits for the
 * content and clears the first-visit guide, checking it showed only when the stored first-visit
 * flag was still unset. The tests cover showing goods and rating them once, collecting as a guest
 * and as a signed-in user, and buying. Goods 3 go to the trade service, whose paid flag decides
 * whether a payment toast appears. Goods 1 go to the cart of a fresh user.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.TradeComponent;
import com.ixtelin.online.util.PreferenceWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The goods detail page. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /** Opens the page; on the first visit its guide shows over it until a tap puts it away. */
    static GoodsDetail open(int goodsId) {
        // The flag is read before the activity is built, and it defaults to true, so a fresh app
        // expects the guide to be visible.
        boolean first = new PreferenceWrapper(RuntimeEnvironment.getApplication(), "preference_first_start_app")
                .getBoolean("preference_first_open_goodsdetail", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetail.class).putExtra("id", goodsId);
        GoodsDetail detail = Robolectric.buildActivity(GoodsDetail.class, intent).setup().get();
        // The content becomes visible only after the goods reply is handled.
        AppTestSupport.idleUntil(() -> detail.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        View guide = detail.findViewById(R.id.layout_first);
        assertEquals(first ? View.VISIBLE : View.GONE, guide.getVisibility());
        // The tap must hide the guide whether or not it was showing.
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        return detail;
    }

    private static String text(GoodsDetail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheGoodsAndLikesItOnce() {
        AppTestSupport.signIn(1);
        GoodsDetail detail = open(2);
        assertEquals("纯棉T恤", text(detail, R.id.goods_title));
        assertEquals("￥39.0", text(detail, R.id.tv_current_price));
        assertEquals("省￥40.0", text(detail, R.id.goods_save_money));
        assertEquals("<p>纯棉面料，透气舒适</p>",
                shadowOf((WebView) detail.findViewById(R.id.wv_goods_detail)).getLastLoadDataWithBaseURL().data);

        // One vote on this side makes it 100% and the other 0%.
        detail.findViewById(R.id.goods_un_up).performClick();
        AppTestSupport.idleUntil(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100%", text(detail, R.id.goods_un_up));
        assertEquals("0%", text(detail, R.id.goods_up));
        detail.findViewById(R.id.goods_up).performClick();
        // The assertion runs without idling, so a second vote is refused in the click itself with
        // a new toast replacing 评价成功.
        assertEquals("您已经评价过了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectsTheGoodsWhenSignedInElseAsksToSignIn() {
        // As a guest, collecting starts login at once.
        GoodsDetail guest = open(1);
        guest.findViewById(R.id.icon_right_1).performClick();
        assertEquals(Login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        AppTestSupport.signIn(1);
        GoodsDetail detail = open(1);
        detail.findViewById(R.id.icon_right_1).performClick();
        AppTestSupport.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful collect also sets this preference flag to true.
        assertTrue(new PreferenceWrapper(detail, "preference_first_start_app")
                .getBoolean("preference_add_collect"));
    }

    @Test
    public void buyHandsGuideGoodsToTheTradeServiceAndShopGoodsToTheCart() {
        // The trade service is registered asynchronously, so the test waits for it before casting
        // it to TradeComponent to control payment.
        AppTestSupport.idleUntil(() -> AlibabaSDK.getService(ItemService.class) != null);
        TradeComponent trade = (TradeComponent) AlibabaSDK.getService(ItemService.class);
        GoodsDetail guide = open(3);
        guide.findViewById(R.id.tv_buy_btn).performClick();
        // With paid false the buy shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        trade.setPaid(true);
        try {
            guide.findViewById(R.id.tv_buy_btn).performClick();
        } finally {
            // Resetting in finally keeps paid false for later tests even if the click throws.
            trade.setPaid(false);
        }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        // A new user keeps the cart row this buy adds apart from other tests' rows.
        int user = AppTestSupport.signInNewUser();
        GoodsDetail detail = open(1);
        detail.findViewById(R.id.tv_buy_btn).performClick();
        // The cart is started only after the server's reply, so the wait is on the next started
        // activity.
        AppTestSupport.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(MyShoppingCart.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The user's first cart row is the one just added, for goods 1.
        assertEquals(1, AppTestSupport.rows("cart", user).get(0).get("goods_id").getAsInt());
    }
}
