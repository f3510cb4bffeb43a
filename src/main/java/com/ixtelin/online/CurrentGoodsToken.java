/*
 * Type token that keeps MsgBean<GuideGoods> at runtime for Gson parsing, and holds a
 * BargainCurrent reference.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.MsgBean;

class CurrentGoodsToken extends TypeToken<MsgBean<GuideGoods>> {

	CurrentGoodsToken(BargainCurrent activity) {
		this.activity = activity;
	}

	final BargainCurrent activity;

}
