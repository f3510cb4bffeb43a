/*
 * Handles clicks on an order row's increase control. It adds one to the displayed count and stores
 * the new count and line total on the Order. It then asks the activity to update the order and
 * refresh the overall total. Rows that isBuyable rejects get a toast instead.
 */
package com.ixtelin.online.adapter;

import android.text.TextUtils;
import android.view.View;

import com.ixtelin.online.R;
import com.ixtelin.online.data.Order;
import com.ixtelin.online.util.ToastUtils;

class IncreaseCountListener implements View.OnClickListener {
    final OrderListAdapter adapter;
    private final int position;
    private final OrderListAdapter.OrderViewHolder holder;
    private final Order order;
    private final double price;

    IncreaseCountListener(OrderListAdapter adapter, int position, OrderListAdapter.OrderViewHolder holder, Order order, double price) {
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
        String str = holder.countView.getText().toString();
        // Blank or whitespace-only text is read as 0, so the first click on such a row shows 1.
        if ((TextUtils.isEmpty(str)) || (str.trim().length() <= 0)) {
            str = "0";
        }
        int i = Integer.parseInt(str);
        holder.countView.setText(i + 1 + "");
        order.setCount(i + 1);
        adapter.activity.updateOrder(order);
        // With a price of 8.0 and a count going from 2 to 3, the amount becomes 24.0.
        double d = price * order.getCount();
        order.setTotal_price(d);
        holder.amountView.setText("金额：¥" + d);
        adapter.activity.refreshTotal();
    }
}
