/*
 * Gives Gson the full generic type ResultListBean<Consignee> through this TypeToken subclass; the
 * stored activity is only kept.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.Consignee;
import com.ixtelin.service.util.ResultListBean;

class AddressListType extends TypeToken<ResultListBean<Consignee>> {

	final AddressActivity activity;
	AddressListType(AddressActivity addressActivity) {
		this.activity = addressActivity;
	}
}
