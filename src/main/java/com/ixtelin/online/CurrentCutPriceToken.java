/*
 * Type token that keeps MsgBean<CutPriceBean> at runtime for Gson parsing, and holds a
 * BargainCurrent reference.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.CutPriceBean;
import com.ixtelin.service.util.MsgBean;

class CurrentCutPriceToken extends TypeToken<MsgBean<CutPriceBean>> {

	CurrentCutPriceToken(BargainCurrent activity) {
		this.activity = activity;
	}

	final BargainCurrent activity;

}
