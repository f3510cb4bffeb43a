/*
 * A Gson TypeToken for ResultListBean<GuideGoods>, used by TodayGoodsFragment to parse its 4177
 * response.
 */
package com.ixtelin.online.fragment;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.ResultListBean;

class TodayGoodsListType extends TypeToken<ResultListBean<GuideGoods>>{
	final TodayGoodsFragment fragment;
	
	TodayGoodsListType(TodayGoodsFragment fragment) {
		this.fragment = fragment;
	}
	
}
