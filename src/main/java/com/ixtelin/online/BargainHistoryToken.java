/*
 * Type token that keeps MsgBean<HistoryGoods> at runtime for Gson parsing, and holds a
 * BargainHistoryActivity reference.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.HistoryGoods;
import com.ixtelin.service.util.MsgBean;

class BargainHistoryToken extends
		TypeToken<MsgBean<HistoryGoods>> {

	BargainHistoryToken(BargainHistoryActivity activity) {
		this.activity = activity;
	}

	final BargainHistoryActivity activity;

}
