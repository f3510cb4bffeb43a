/*
 * A Gson TypeToken for ResultListBean<GuideGoods>, used by BargainListFragment to parse its 4195
 * response.
 */
package com.ixtelin.online.fragment;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.ResultListBean;

class BargainListGoodsType extends TypeToken<ResultListBean<GuideGoods>>{
	final BargainListFragment fragment;
	
	BargainListGoodsType(BargainListFragment fragment) {
		this.fragment = fragment;
	}
}
