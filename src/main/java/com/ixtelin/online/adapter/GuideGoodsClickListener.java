/*
 * Opens GoodsDetail for the goods bound when the listener was created. It sends the goods id as
 * the "id" extra and starts the activity from the adapter's context.
 */
package com.ixtelin.online.adapter;

import android.content.Intent;
import android.view.View;

import com.ixtelin.online.GoodsDetail;
import com.ixtelin.online.data.GuideGoods;

class GuideGoodsClickListener implements View.OnClickListener {
	final GuideGoodsAdapter adapter;
	private final GuideGoods goods;

	GuideGoodsClickListener(GuideGoodsAdapter adapter, GuideGoods goods) {
		this.adapter = adapter;
		this.goods = goods;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, GoodsDetail.class);
		intent.putExtra("id", goods.getId());
		adapter.context.startActivity(intent);
	}
}
