/*
 * Passes the consignee, address and phone from the address dialog, unchanged, to
 * FreeActivity.submitUserInfo on submit.
 */
package com.ixtelin.online;

import com.ixtelin.online.util.DialogHelper;

class FreeActionCallback implements DialogHelper.OnAddressSubmitListener {

	FreeActionCallback(FreeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSubmit(String consignee, String address, String phone) {
		this.activity.submitUserInfo(consignee, address, phone);
	}

	final FreeActivity activity;
}
