/*
 * Type token that keeps MsgBean<GuideGoods> at runtime for Gson parsing, and holds a GoodsDetail
 * reference.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.MsgBean;

class GoodsDetailBeanToken extends TypeToken<MsgBean<GuideGoods>> {

	GoodsDetailBeanToken(GoodsDetail detail) {
		this.detail = detail;
	}

	final GoodsDetail detail;
}
