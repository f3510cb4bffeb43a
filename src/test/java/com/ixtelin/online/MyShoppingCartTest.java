/*
 * Drives the shopping cart screen under Robolectric and checks three things: the total price
 * label, each line's own amount and count, and the cart rows that rows("cart", user) reads back
 * for the signed-in user. The screen is reached through AppTestSupport.openFromMainMenu. Changes
 * made on screen reach the server in the background, so the tests poll with
 * AppTestSupport.idleUntil instead of asserting right after a click. The three tests cover
 * counting, unselecting and deleting; an empty cart; and two deletions in a row.
 */
package com.ixtelin.online;

import static com.ixtelin.online.AppTestSupport.rows;
import static com.ixtelin.online.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The shopping cart. */
@RunWith(RobolectricTestRunner.class)
public class MyShoppingCartTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /**
     * Builds and sets up the cart activity from the intent that the main menu's cart entry starts;
     * each test signs a user in before calling it.
     */
    private static MyShoppingCart openCart() {
        return Robolectric.buildActivity(MyShoppingCart.class,
                AppTestSupport.openFromMainMenu(R.id.text_shopping_cart)).setup().get();
    }

    /**
     * Waits until the stored count of the given line (zero-based, in the order rows returns)
     * equals count; the labels change at once on click, but the stored row only follows later.
     */
    private static void awaitCount(int user, int line, int count) {
        AppTestSupport.idleUntil(() -> rows("cart", user).get(line).get("count").getAsInt() == count);
    }

    @Test
    public void changesCountsUnselectsAndDeletesWithTheTotal() throws Exception {
        int user = AppTestSupport.signInNewUser("cart");
        MyShoppingCart cart = openCart();
        ListView list = cart.findViewById(R.id.gv_custommer_works);
        // The user made by signInNewUser("cart") starts with two lines, which load asynchronously.
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        // 59 × 2 + 129 × 1
        assertEquals("￥247.0（包邮）", text(cart, R.id.tv_price));

        View first = list.getAdapter().getView(0, null, list);
        // Adding one raises the first line from 2 to 3, so the total becomes 59 × 3 + 129 = 306
        // and the line's own amount 59 × 3 = 177.
        first.findViewById(R.id.number_add).performClick();
        assertEquals("￥306.0（包邮）", text(cart, R.id.tv_price));
        assertEquals("金额：¥177.0", text(first, R.id.shopping_cart_price));
        awaitCount(user, 0, 3);
        // The minus button takes the line back to 2, first on the label and then in the stored
        // row.
        first.findViewById(R.id.number_plus).performClick();
        assertEquals("2", text(first, R.id.number));
        awaitCount(user, 0, 2);

        // Tapping the count opens an input dialog; confirming 4 gives 59 × 4 + 129 = 365.
        first.findViewById(R.id.number).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.number)).setText("4");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("￥365.0（包邮）", text(cart, R.id.tv_price));
        awaitCount(user, 0, 4);

        // Unticking the second line drops its 129 from the total, leaving 59 × 4 = 236, and the
        // select-all box is no longer ticked.
        CheckBox second = list.getAdapter().getView(1, null, list).findViewById(R.id.shopping_cart_goods_selete);
        // The box is set pressed before the click, as a real tap would leave it.
        second.setPressed(true);
        second.performClick();
        assertEquals("￥236.0（包邮）", text(cart, R.id.tv_price));
        assertFalse(((CheckBox) cart.findViewById(R.id.check_accept)).isChecked());

        // Deleting goes through a confirmation dialog; the list shrinks to one line and the stored
        // rows follow.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, rows("cart", user).size());
    }

    @Test
    public void anEmptyCartShowsItsTip() throws Exception {
        // This user has no cart lines, so the empty layout with its tip shows and the bottom
        // layout is hidden.
        AppTestSupport.signInNewUser();
        MyShoppingCart cart = openCart();
        AppTestSupport.idleUntil(() -> cart.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertEquals("购物车还是空的", text(cart, R.id.empty_tip_content));
        assertEquals(View.GONE, cart.findViewById(R.id.layout_bottom).getVisibility());
    }

    @Test
    public void twoLinesDeletedInARowBothLeave() throws Exception {
        int user = AppTestSupport.signInNewUser("cart");
        MyShoppingCart cart = openCart();
        ListView list = cart.findViewById(R.id.gv_custommer_works);
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Both deletes are clicked and confirmed back to back, with no wait in between, so the
        // second starts while the first may still be on its way to the server.
        for (int line = 0; line < 2; line++) {
            list.getAdapter().getView(line, null, list).findViewById(R.id.tv_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        }
        // Passes only once both rows are gone on the server and the screen has switched to its
        // empty layout.
        AppTestSupport.idleUntil(() -> rows("cart", user).isEmpty()
                && cart.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
    }
}
