/*
 * Keeps an order's user status in step with a row's check box and then refreshes the activity's
 * total.
 */
package com.ixtelin.online.adapter;

import android.widget.CompoundButton;

import com.ixtelin.online.data.Order;

class OrderStatusListener implements CompoundButton.OnCheckedChangeListener {
    final OrderListAdapter adapter;
    private final Order order;

    OrderStatusListener(OrderListAdapter adapter, Order order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only presses by the user count, so a checked state set in code while a row is bound
        // leaves the Order unchanged. Checked maps to status 0 and unchecked to status 1.
        if (buttonView.isPressed()) {
            int i;
            if (isChecked) {
                i = 0;
            } else {
                i = 1;
            }
            order.setUserStatus(i);
            adapter.activity.refreshTotal();
        }
    }
}
