/*
 * Receives the DeviceSecuritySDK init result for SecurityBoxImpl.getDeviceID and hands it over
 * through the one-slot queue that method polls.
 */
package com.alibaba.cchannel.core.security;

import android.util.Log;

import com.taobao.dp.client.IInitResultListener;

import java.util.concurrent.BlockingQueue;

final class TokenInitListener implements IInitResultListener {

	final SecurityBoxImpl owner;
	final BlockingQueue<String> tokenQueue;

	TokenInitListener(SecurityBoxImpl owner, BlockingQueue<String> tokenQueue) {
		this.owner = owner;
		this.tokenQueue = tokenQueue;
	}

	@Override
	public void onInitFinished(String token, int resultCode) {
		if (Log.isLoggable("CCP:SecurityBox", Log.INFO)) {
			Log.i("CCP:SecurityBox", "init securityToken resultCode:" + resultCode + ",token:" + token);
		}
		// Only result code 200 with a non-null token queues the token. Otherwise an empty string
		// is queued, so the waiting poll returns at once instead of after its timeout.
		if (resultCode == 200 && token != null) {
			tokenQueue.add(token);
		} else {
			tokenQueue.add("");
			Log.e("CCP:SecurityBox", "fail to init securityToken ," + "resultCode:" + resultCode + ",token:" + token);
		}
	}
}
