package com.alibaba.mobileim.channel.cloud.itf;

/**
 * Parameters of the roaming-state request (scene 8194) the model sends over the IM channel.
 */
public class CloudSyncRequestBuilder extends CloudParam {

	public void setUserTbId(String userTbId) {
		setUid(userTbId);
	}

	/**
	 * The request travels over the IM channel, so it is built in the JSON form.
	 */
	public String build() {
		return toPacket();
	}
}
