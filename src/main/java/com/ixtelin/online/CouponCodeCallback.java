/*
 * Handles the coupon-code dialog result: a non-blank code is sent to the server with the goods ids
 * of the settlement orders, and a blank one only shows a toast.
 */
package com.ixtelin.online;

import com.ixtelin.online.util.DialogHelper;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;

class CouponCodeCallback implements DialogHelper.OnResultListener {

	final SettlementActivity activity;
	CouponCodeCallback(SettlementActivity settlementActivity) {
		this.activity = settlementActivity;
	}

	@Override
	public void onResult(boolean done, String obj) {
		if (!activity.isBlank(obj)) {
			// Joins every order's goods id with commas and no trailing comma, e.g. ids 3, 7 and 9
			// give "3,7,9"; an empty order list gives "".
			StringBuffer goodsbuffer = new StringBuffer();
			for (int i = 0; i < activity.orders.size();i++) {
				goodsbuffer.append(activity.orders.get(i).getGoods_id());
				if (i < activity.orders.size()-1) {
					goodsbuffer.append(",");
				}
			}
			// The blocking dialog stays up until the activity's ResponseCallback, tagged 4131,
			// handles the reply.
			activity.showNonCancelableDialog(null);
			HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(activity);
			httpUtilsHelp.chkCouponCode(goodsbuffer.toString(), obj, activity.new ResponseCallback(4131));
		} else {
			ToastUtils.show(activity, activity.getString(R.string.toast_code_empty));
		}
	}
}
