/*
 * Click handler for a goods card. It puts the goods id and name into a map under GOODS_ID and
 * GOODS_NAME, passes that map with the EVENT_COUNT_HOME_GOODS key to com.h.a.g.a, and then starts
 * GoodsDetail with the goods id as the "id" extra.
 */
package com.ixtelin.online.adapter;

import android.content.Intent;
import android.view.View;

import com.ixtelin.online.GoodsDetail;
import com.ixtelin.online.data.GuideGoods;

import java.util.HashMap;

class GoodsClickListener implements View.OnClickListener {
	final GuideGoodsAdapter2 adapter;
	private final GuideGoods goods;

	GoodsClickListener(GuideGoodsAdapter2 adapter, GuideGoods goods) {
		this.adapter = adapter;
		this.goods = goods;
	}

	@Override
	public void onClick(View v) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The id is turned into a string by concatenation because the map holds only strings.
		map.put("GOODS_ID", goods.getId() + "");
		map.put("GOODS_NAME", goods.getName());
		com.h.a.g.a(adapter.context, "EVENT_COUNT_HOME_GOODS", map);

		Intent intent = new Intent(adapter.context, GoodsDetail.class);
		intent.putExtra("id", goods.getId());
		adapter.context.startActivity(intent);
	}
}
