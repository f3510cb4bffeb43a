/*
 * Gson type token for a result list of GuideGoods, holding the OneYuanActivity passed to it.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.ResultListBean;

class GuideGoodsListType extends TypeToken<ResultListBean<GuideGoods>> {

	final OneYuanActivity activity;
	GuideGoodsListType(OneYuanActivity oneYuanActivity) {
		this.activity = oneYuanActivity;
	}
}
