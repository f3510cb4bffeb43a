/*
 * Confirm listener bound to one address position; on confirm it passes that position to the
 * adapter's activity through onDeleteConfirmed.
 */
package com.ixtelin.online.adapter;

import com.ixtelin.online.util.DialogHelper;

class PositionCallback implements DialogHelper.OnConfirmListener {

	final AddressAdapter holder;
	private final int position;

	PositionCallback(AddressAdapter holder, int position) {
		this.holder = holder;
		this.position = position;
	}

	@Override
	public void onConfirm() {
		holder.activity.onDeleteConfirmed(position);

	}

}
