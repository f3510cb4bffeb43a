/*
 * Forwards a click on an order row's delete control to OrderListAdapter.confirmDelete, with the
 * position captured when the listener was created.
 */
package com.ixtelin.online.adapter;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final OrderListAdapter adapter;
    private final int position;

    DeleteClickListener(OrderListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.confirmDelete(position);
    }
}
