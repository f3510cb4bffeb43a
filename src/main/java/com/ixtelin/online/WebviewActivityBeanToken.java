/*
 * Type token that keeps MsgBean<ActivityBean> at runtime for Gson parsing, and holds a
 * WebviewActivity reference.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.ActivityBean;
import com.ixtelin.service.util.MsgBean;

class WebviewActivityBeanToken extends
		TypeToken<MsgBean<ActivityBean>> {

	WebviewActivityBeanToken(WebviewActivity activity) {
		this.activity = activity;
	}

	final WebviewActivity activity;

}
