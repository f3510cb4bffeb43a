/*
 * Handles a click on an order row's count field. When isBuyable accepts the captured position, it
 * hands the index and the row's count view to OrderListAdapter.editCount; otherwise it shows the
 * max-buy-count toast.
 */
package com.ixtelin.online.adapter;

import android.view.View;

import com.ixtelin.online.R;
import com.ixtelin.online.util.ToastUtils;

class EditCountListener implements View.OnClickListener {
    final OrderListAdapter adapter;
    private final int position;
    private final int index;
    private final OrderListAdapter.OrderViewHolder holder;

    EditCountListener(OrderListAdapter adapter, int position, int index, OrderListAdapter.OrderViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.index = index;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (!adapter.isBuyable(position)) {
            ToastUtils.show(adapter.activity, adapter.activity.getString(R.string.toast_max_buy_count));
            return;
        }
        // position only gates the click, while index is the value editCount receives; the two are
        // passed in separately.
        adapter.editCount(index, holder.countView);
    }
}
