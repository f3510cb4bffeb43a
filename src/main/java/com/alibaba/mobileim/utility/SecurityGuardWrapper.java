/*
 * Resolves the app key: a value set through resetAppKey takes priority, otherwise the key is read
 * from the security SDK's static data store by an environment index.
 */
package com.alibaba.mobileim.utility;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.tcms.env.TcmsEnvType;
import com.taobao.wireless.security.sdk.SecurityGuardManager;

public class SecurityGuardWrapper {

	private static String sAppKey;
	/**
	 * 重置appKey，之后getAppKey直接返回该值
	 * 
	 * @param appKey
	 *            新的appKey
	 */
	public static void resetAppKey(String appKey) {
		sAppKey = appKey;
	}

	public static String getAppKey(Application ctx, TcmsEnvType type) {
		// 如果重置过。直接返回
		if(!TextUtils.isEmpty(sAppKey))
			return sAppKey;

		// Index 1 serves TEST and DAILY, index 0 every other environment, including a null type.
		int envType = 0;
		if (type == TcmsEnvType.TEST || type == TcmsEnvType.DAILY) {
			envType = 1;
		}
		SecurityGuardManager sgMgr = SecurityGuardManager.getInstance(ctx);
		String appKey = sgMgr.getStaticDataStoreComp().getAppKeyByIndex(envType);
		return appKey;
	}
}
