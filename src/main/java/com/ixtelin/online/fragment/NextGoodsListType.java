/*
 * Gson type token keeping ResultListBean<GuideGoods>, so OneYuanNextFragment can parse its goods
 * response.
 */
package com.ixtelin.online.fragment;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.ResultListBean;

class NextGoodsListType extends
		TypeToken<ResultListBean<GuideGoods>> {

	final OneYuanNextFragment fragment;

	NextGoodsListType(OneYuanNextFragment fragment) {
		super();
		this.fragment = fragment;
	}
}
