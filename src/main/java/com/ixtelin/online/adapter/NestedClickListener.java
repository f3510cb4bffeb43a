/*
 * Click listener bound to one address row; it forwards the row's position to the adapter's
 * activity through onAddressClick.
 */
package com.ixtelin.online.adapter;

import android.view.View;

class NestedClickListener implements View.OnClickListener {
    final AddressAdapter holder;
	private final int position;
	
	NestedClickListener(AddressAdapter holder, int position) {
		this.holder = holder;
		this.position = position;
	}
	@Override
	public void onClick(View v) {
		holder.activity.onAddressClick(position);
	}
}
