/*
 * Adds nothing to P2pSyncTask: its single constructor forwards the account, type, callback, id,
 * timestamp, message id, direction, cookie and fetch-until-complete flag unchanged.
 */
package com.alibaba.mobileim.channel.cloud.auth;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.event.IWxCallback;

public class CloudRequest extends P2pSyncTask {

	public CloudRequest(ChannelSession account,
			        int type,
			        IWxCallback callback,
			        String id,
			        long timestamp,
			        long messageId,
			        int direction,
			        String cookie,
			        boolean fetchUntilComplete) {
		super(account,type,callback,id,timestamp,messageId,direction,cookie,fetchUntilComplete);
	}
}
