/*
 * A Gson TypeToken for ResultListBean<GuideGoods>, which lets BargainCurrentFragment parse the
 * goods list with its generic type.
 */
package com.ixtelin.online.fragment;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.ResultListBean;

class BargainCurrentGoodsType extends TypeToken<ResultListBean<GuideGoods>>{
	final BargainCurrentFragment fragment;
	
	BargainCurrentGoodsType(BargainCurrentFragment fragment) {
		this.fragment = fragment;
	}
}
