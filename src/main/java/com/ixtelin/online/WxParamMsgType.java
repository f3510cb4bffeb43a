/*
 * Gives Gson the full generic type MsgBean<WxParam> through this TypeToken subclass; the stored
 * activity is only kept.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.WxParam;
import com.ixtelin.service.util.MsgBean;

class WxParamMsgType extends TypeToken<MsgBean<WxParam>> {

	final SettlementActivity activity;
	WxParamMsgType(SettlementActivity settlementActivity) {
		this.activity = settlementActivity;
	}
}
