/*
 * Gives Gson the full generic type MsgBean<Share> through this TypeToken subclass; the activity is
 * only kept.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.Share;
import com.ixtelin.service.util.MsgBean;

class ShareMsgType extends TypeToken<MsgBean<Share>> {

	final ShareActivity activity;
	ShareMsgType(ShareActivity shareActivity) {
		this.activity = shareActivity;
	}
}
