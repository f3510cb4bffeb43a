/*
 * Gson type token that keeps the generic ResultListBean<GuideGoods> type so OneYuanCurrentFragment
 * can parse its goods response.
 */
package com.ixtelin.online.fragment;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.ResultListBean;

class CurrentGoodsListType extends
		TypeToken<ResultListBean<GuideGoods>> {

	final OneYuanCurrentFragment fragment;

	CurrentGoodsListType(OneYuanCurrentFragment fragment) {
		super();
		this.fragment = fragment;
	}
}
