/*
 * Gives Gson the full generic type MsgBean<String> through this TypeToken subclass; the activity
 * is only kept.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.service.util.MsgBean;

class StringMsgType extends TypeToken<MsgBean<String>> {

	final SettlementActivity activity;
	StringMsgType(SettlementActivity settlementActivity) {
		this.activity = settlementActivity;
	}
}
