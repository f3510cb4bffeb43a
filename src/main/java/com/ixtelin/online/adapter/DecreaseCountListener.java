/*
 * Handles clicks on an order row's decrease control. It lowers the quantity shown in the row's
 * count view by one and writes the new count and line total back to the Order. It then asks the
 * owning activity to update the order and refresh the overall total. Rows that isBuyable rejects,
 * and counts already at 1, only show a toast.
 */
package com.ixtelin.online.adapter;

import android.view.View;

import com.ixtelin.online.R;
import com.ixtelin.online.data.Order;
import com.ixtelin.online.util.ToastUtils;

class DecreaseCountListener implements View.OnClickListener {
    final OrderListAdapter adapter;
    private final int position;
    private final OrderListAdapter.OrderViewHolder holder;
    private final Order order;
    private final double price;

    DecreaseCountListener(OrderListAdapter adapter, int position, OrderListAdapter.OrderViewHolder holder, Order order, double price) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.order = order;
        this.price = price;
    }

    @Override
    public void onClick(View view) {
        if (!adapter.isBuyable(position)) {
            ToastUtils.show(adapter.activity, adapter.activity.getString(R.string.toast_max_buy_count));
            return;
        }
        // The current count is parsed from the displayed text, not taken from the Order.
        int i = Integer.parseInt(holder.countView.getText().toString());
        //商品数量默认为1，不可再减少
        if (i > 1) {
            holder.countView.setText(i - 1 + "");
            adapter.activity.refreshTotal();
            order.setCount(i - 1);
            adapter.activity.updateOrder(order);
            // The line total is the unit price times the new count: with price 12.5 and a count
            // going from 3 to 2, the row shows 金额：¥25.0.
            double d = price * order.getCount();
            order.setTotal_price(d);
            holder.amountView.setText("金额：¥" + d);
            adapter.activity.refreshTotal();
        } else {
            ToastUtils.show(adapter.activity, adapter.activity.getString(R.string.toast_goods_numble_min_count));
        }
    }
}
