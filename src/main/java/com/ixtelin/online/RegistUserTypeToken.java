package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.User;
import com.ixtelin.service.util.MsgBean;

/**
 * Gson type for a message wrapping one User.
 */
class RegistUserTypeToken extends TypeToken<MsgBean<User>> {

	/**
	 * The activity plays no part in the type Gson parses.
	 */
	final Regist activity;
	RegistUserTypeToken(Regist regist) {
		this.activity = regist;
	}
}
