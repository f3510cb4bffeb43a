/*
 * Gives Gson the full generic type MsgBean<Consignee> through this TypeToken subclass; the stored
 * activity is only kept.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.Consignee;
import com.ixtelin.service.util.MsgBean;

class ConsigneeMsgType extends TypeToken<MsgBean<Consignee>> {

	final SettlementActivity activity;
	ConsigneeMsgType(SettlementActivity settlementActivity) {
		this.activity = settlementActivity;
	}
}
