/*
 * Walks one flow on ShopGoodsDetail for goods 1. It waits for the comment count, dismisses the
 * first-use guide overlay and opens the buy popup. It then picks the second flavour, works the
 * quantity buttons and field, and confirms. Finally it reads the user's cart rows to check the
 * goods id, the chosen attributes and the count.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A shop's goods detail, its attributes and quantity, and adding it to the cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopGoodsDetailTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void choosesAttributesAndQuantityAndAddsToTheCart() {
        int user = AppTestSupport.signInNewUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopGoodsDetail.class).putExtra("id", 1);
        ShopGoodsDetail detail = Robolectric.buildActivity(ShopGoodsDetail.class, intent).setup().get();
        TextView comments = (TextView) detail.findViewById(R.id.text_comment_count);
        // The comment count fills only after the detail request completes; the list and title are
        // read after it.
        AppTestSupport.idleUntil(() -> comments.getText().toString().equals("评价(1)"));
        assertEquals(1, ((ListView) detail.findViewById(R.id.gv_custommer_works)).getAdapter().getCount());
        assertEquals("坚果礼盒", ((TextView) detail.findViewById(R.id.goods_title)).getText().toString());
        View guide = detail.findViewById(R.id.layout_first);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Tapping the guide overlay hides it.
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        detail.findViewById(R.id.tv_buy_btn).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ViewGroup attrs = (ViewGroup) popup.findViewById(R.id.layout_goods_attr);
        // One row per attribute, each holding a grid of its values.
        assertEquals(2, attrs.getChildCount());
        GridView flavours = (GridView) attrs.getChildAt(0).findViewById(R.id.grid_goods_size);
        assertEquals("盐焗", ((com.ixtelin.online.data.Attr.Value) flavours.getAdapter().getItem(1)).getName());
        // Picks the second flavour; the other attribute is not touched, yet the cart row carries
        // 30袋 for it, so the popup has a value chosen already.
        flavours.performItemClick(null, 1, 1);
        EditText number = (EditText) popup.findViewById(R.id.number);
        // Starting from 1, two adds give 3 and one number_plus brings it back to 2.
        popup.findViewById(R.id.number_add).performClick();
        popup.findViewById(R.id.number_add).performClick();
        popup.findViewById(R.id.number_plus).performClick();
        assertEquals("2", number.getText().toString());
        // Clearing the field puts 1 back rather than leaving it empty.
        number.setText("");
        assertEquals("1", number.getText().toString());
        // One add from 1 gives the count of 2 stored in the cart.
        popup.findViewById(R.id.number_add).performClick();

        popup.findViewById(R.id.text_sure).performClick();
        AppTestSupport.idleUntil(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> cart = AppTestSupport.rows("cart", user);
        assertEquals(1, cart.size());
        // Each field is joined via its JsonElement text: goodsattrs prints without surrounding
        // quotes, so it is stored as a JSON object, and count as the number 2.
        assertEquals("1 {\"口味\":\"盐焗\",\"规格\":\"30袋\"} 2",
                cart.get(0).get("goods_id") + " " + cart.get(0).get("goodsattrs") + " " + cart.get(0).get("count"));
        assertEquals(View.GONE, detail.findViewById(R.id.icon_right_1).getVisibility());
    }
}
