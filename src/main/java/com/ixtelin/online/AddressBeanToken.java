/*
 * Gson type token for parsing JSON into SimpleBean; it also keeps a reference to AddressActivity.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.service.util.SimpleBean;

class AddressBeanToken extends TypeToken<SimpleBean> {

	AddressBeanToken(AddressActivity activity) {
		this.activity = activity;

	}

	final AddressActivity activity;

	
}
