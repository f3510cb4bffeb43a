/*
 * Type token that keeps the generic type MsgBean<CutPriceBean> at runtime for Gson parsing, and
 * holds a BargainCurrent reference.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.CutPriceBean;
import com.ixtelin.service.util.MsgBean;

class BargainCutPriceToken extends
		TypeToken<MsgBean<CutPriceBean>> {

	BargainCutPriceToken(BargainCurrent activity) {
		this.activity = activity;
	}

	final BargainCurrent activity;

}
