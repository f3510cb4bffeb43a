/*
 * Handles the pay-method choice: payMethod becomes 2 when the chosen label equals the pay_weixin
 * text and 1 for any other label, and the order is then submitted.
 */
package com.ixtelin.online;

import com.ixtelin.online.util.DialogHelper;

class PayMethodCallback implements DialogHelper.OnResultListener {

	final SettlementActivity activity;
	PayMethodCallback(SettlementActivity settlementActivity) {
		this.activity = settlementActivity;
	}

	@Override
	public void onResult(boolean done, String obj) {
		if (obj.equals(activity.getString(R.string.pay_weixin))) {
			activity.payMethod = 2;
			activity.submitOrder();
		} else {
		    activity.payMethod = 1;	
		    activity.submitOrder();
		}
		
	}
}
