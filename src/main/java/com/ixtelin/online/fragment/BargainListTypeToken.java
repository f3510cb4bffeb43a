/*
 * A Gson TypeToken subclass that carries ResultListBean<GuideGoods> past type erasure, for parsing
 * BargainListFragment2's list reply.
 */
package com.ixtelin.online.fragment;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.ResultListBean;

class BargainListTypeToken extends TypeToken<ResultListBean<GuideGoods>> {

	final BargainListFragment2 fragment;
	
	BargainListTypeToken(BargainListFragment2 bargainListFragment2) {
		fragment = bargainListFragment2;
	}

}
