/*
 * Gives Gson the full generic type ResultListBean<Order> through this TypeToken subclass; the
 * stored screen is only kept.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.Order;
import com.ixtelin.service.util.ResultListBean;

class OrderListType extends TypeToken<ResultListBean<Order>> {

	final ShopGoodsDetail detail;
	OrderListType(ShopGoodsDetail shopGoodsDetail) {
		this.detail = shopGoodsDetail;
	}
}
