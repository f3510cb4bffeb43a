/*
 * Dialog confirm listener: confirming reloads the BargainCurrent activity's data through loadData.
 */
package com.ixtelin.online;

import com.ixtelin.online.util.DialogHelper;

class BargainRefreshCallback implements DialogHelper.OnConfirmListener {

	BargainRefreshCallback(BargainCurrent activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		this.activity.loadData();
	}

	final BargainCurrent activity;

}
