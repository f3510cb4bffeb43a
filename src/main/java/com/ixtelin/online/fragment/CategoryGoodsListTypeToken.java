/*
 * A Gson TypeToken subclass that carries ResultListBean<GuideGoods> past type erasure, for parsing
 * CategoryFragment's paged goods replies.
 */
package com.ixtelin.online.fragment;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.ResultListBean;

class CategoryGoodsListTypeToken extends
		TypeToken<ResultListBean<GuideGoods>> {

	final CategoryFragment fragment;
	
	CategoryGoodsListTypeToken(CategoryFragment categoryFragment) {
		fragment = categoryFragment;
	}

}
