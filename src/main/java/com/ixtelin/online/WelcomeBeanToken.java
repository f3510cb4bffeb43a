/*
 * Type token that keeps MsgBean<ActivityBean> at runtime so Gson can parse the welcome ad reply.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.ActivityBean;
import com.ixtelin.service.util.MsgBean;

class WelcomeBeanToken extends
		TypeToken<MsgBean<ActivityBean>> {

	WelcomeBeanToken(WelcomeHttpCallback parent) {
		this.parent = parent;
	}

	final WelcomeHttpCallback parent;

}
