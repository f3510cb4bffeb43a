/*
 * Opens the GoodsDetail screen for the captured order's goods and passes its goods id as the "id"
 * extra. Clicks on rows that isBuyable rejects are ignored and show no message.
 */
package com.ixtelin.online.adapter;

import android.content.Intent;
import android.view.View;

import com.ixtelin.online.GoodsDetail;
import com.ixtelin.online.data.Order;

class GoodsDetailClickListener implements View.OnClickListener {
    final OrderListAdapter adapter;
    private final int position;
    private final Order order;

    GoodsDetailClickListener(OrderListAdapter adapter, int position, Order order) {
        this.adapter = adapter;
        this.position = position;
        this.order = order;
    }

    @Override
    public void onClick(View view) {
        if (adapter.isBuyable(position)) {
            Intent intent = new Intent(adapter.activity, GoodsDetail.class);
            intent.putExtra("id", order.getGoods_id());
            adapter.activity.startActivity(intent);
        }
    }
}
