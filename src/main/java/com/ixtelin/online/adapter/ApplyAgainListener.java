/*
 * Click handler for a history row's apply-again button. It builds a message from the adapter's
 * shared handler with code 134 and the goods id in arg1, then sends it to that same handler.
 */
package com.ixtelin.online.adapter;

import android.os.Message;
import android.view.View;

import com.ixtelin.online.data.HistoryGoods;

class ApplyAgainListener implements View.OnClickListener {
	final HistoryGoodsAdapter adapter;
	private final HistoryGoods goods;

	ApplyAgainListener(HistoryGoodsAdapter adapter, HistoryGoods goods) {
		this.adapter = adapter;
		this.goods = goods;
	}

	@Override
	public void onClick(View v) {
		Message m = adapter.handler.obtainMessage();
		m.what = 134;
		m.arg1 = goods.getId();
		adapter.handler.sendMessage(m);
	}
}
