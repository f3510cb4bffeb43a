/*
 * A Gson TypeToken subclass that carries ResultListBean<GuideGoods> past type erasure, for parsing
 * BargainDetailFragment's goods reply.
 */
package com.ixtelin.online.fragment;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.ResultListBean;

class GoodsListTypeToken extends TypeToken<ResultListBean<GuideGoods>> {

	final BargainDetailFragment fragment;

	GoodsListTypeToken(BargainDetailFragment bargainDetailFragment) {
		fragment = bargainDetailFragment;
	}
}
