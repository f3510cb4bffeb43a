/*
 * Type token that keeps MsgBean<GuideGoods> at runtime for Gson parsing, and holds a BargainNext
 * reference.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.MsgBean;

class BargainNextGoodsToken extends TypeToken<MsgBean<GuideGoods>> {

	BargainNextGoodsToken(BargainNext activity) {
		this.activity = activity;
	}

	final BargainNext activity;

}
