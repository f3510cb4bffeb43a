/*
 * Gives Gson the full generic type MsgBean<CouponCode> through this TypeToken subclass; the stored
 * activity is only kept.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.CouponCode;
import com.ixtelin.service.util.MsgBean;

class CouponCodeMsgType extends TypeToken<MsgBean<CouponCode>> {

	final SettlementActivity activity;
	CouponCodeMsgType(SettlementActivity settlementActivity) {
		this.activity = settlementActivity;
	}
}
