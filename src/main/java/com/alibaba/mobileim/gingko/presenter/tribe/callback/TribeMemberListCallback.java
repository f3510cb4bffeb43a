/*
 * Turns the channel layer's tribe list response into a TribeMemberListener result. onSuccess
 * parses the single ImRspTribe's JSON into a TribeInfo list, and onError passes the server code
 * and info through unchanged. A null list marks failure.
 */
package com.alibaba.mobileim.gingko.presenter.tribe.callback;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.channel.itf.tribe.TribeInfo;
import com.alibaba.mobileim.channel.itf.tribe.TribeListPacket;
import com.alibaba.mobileim.gingko.presenter.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析群列表响应，回调群信息列表
 */
public class TribeMemberListCallback implements IWxCallback {

	private SettingsManager owner;
	private TribeMemberListener listener;

	public static interface TribeMemberListener {
		void onResult(boolean isSuccess, List<TribeInfo> result, int code,
					  String info);
	}

	public TribeMemberListCallback(SettingsManager owner,
			TribeMemberListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onSuccess(Object... result) {
		// Exactly one result is expected. When that one element is not an ImRspTribe, neither
		// branch reports to the listener.
		if (result != null && result.length == 1) {
			if (result[0] instanceof ImRspTribe) {
				ImRspTribe rsp = (ImRspTribe) result[0];
				TribeListPacket packet = new TribeListPacket();
				packet.fromJson(rsp.getRspData());
				ArrayList<TribeInfo> infos = packet.getTribes();
				if (infos != null) {
					// An empty but non-null tribe list still counts as success. A null list is
					// reported as failure with code 0 and empty info.
					listener.onResult(true, infos, 0, "");
				} else {
					listener.onResult(false, null, 0, "");
				}
			}
		} else {
			listener.onResult(false, null, 0, "object is null");
		}
	}

	@Override
	public void onError(int code, String info) {
		// Failure always carries a null list, so the listener must check isSuccess before reading
		// result.
		listener.onResult(false, null, code, info);
	}
	@Override
	public void onProgress(int arg0) {

	}
}
