/*
 * Dialog confirm listener whose onConfirm takes no action; it only holds a BargainCurrent
 * reference.
 */
package com.ixtelin.online;

import com.ixtelin.online.util.DialogHelper;

class EmptyRefreshCallback implements DialogHelper.OnConfirmListener {

	EmptyRefreshCallback(BargainCurrent activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
	}

	final BargainCurrent activity;

}
