package com.alibaba.mobileim.channel.cloud.itf;

import com.alibaba.mobileim.channel.util.WXUtil;

/**
 * The roaming password check; the password goes as md5(password + timestamp + uid).
 */
public class CloudAuthParams extends CloudParam {

	public void setPassword(long timestamp, String uid, String password) {
		// The order is fixed: e.g. password "pw", timestamp 12 and uid "u" hash "pw12u".
		put("password", WXUtil.getMD5Value(password + timestamp + uid));
	}
}
