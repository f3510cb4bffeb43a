/*
 * A Gson TypeToken for MsgBean<CutPriceBean>, used by BargainCurrentFragment to parse the
 * cut-price (4161) response.
 */
package com.ixtelin.online.fragment;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.CutPriceBean;
import com.ixtelin.service.util.MsgBean;

class CutPriceType extends TypeToken<MsgBean<CutPriceBean>>{
	final BargainCurrentFragment fragment;
	
	CutPriceType(BargainCurrentFragment fragment) {
		this.fragment = fragment;
	}
}
