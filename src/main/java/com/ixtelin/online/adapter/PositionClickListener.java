/*
 * Click listener bound to one address position; on click it asks the adapter to show its delete
 * dialog for that position.
 */
package com.ixtelin.online.adapter;

import android.view.View;

class PositionClickListener implements View.OnClickListener {
	
	final AddressAdapter holder;
	private final int position;
	
	PositionClickListener(AddressAdapter holder, int position) {
		this.holder = holder;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		holder.showDeleteDialog(position);
	}

}
