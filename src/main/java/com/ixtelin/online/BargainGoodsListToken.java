/*
 * Type token that keeps ResultListBean<GuideGoods> at runtime so Gson can parse a list reply into
 * it, and holds BargainCurrent.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.ResultListBean;

class BargainGoodsListToken extends
		TypeToken<ResultListBean<GuideGoods>> {

	BargainGoodsListToken(BargainCurrent activity) {
		this.activity = activity;
	}

	final BargainCurrent activity;

}
