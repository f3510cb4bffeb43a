/*
 * Gives Gson the full generic type MsgBean<GuideGoods> through this TypeToken subclass; the stored
 * detail screen is only kept.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.MsgBean;

class GuideGoodsMsgType extends TypeToken<MsgBean<GuideGoods>> {

	final ShopGoodsDetail detail;
	GuideGoodsMsgType(ShopGoodsDetail shopGoodsDetail) {
		this.detail = shopGoodsDetail;
	}
}
