/*
 * Syncs one-to-one history with a single peer, supplying BaseSyncTask's abstract steps. The full
 * and fast sync differ only in the timer label and in setting the fast flag. Both build one
 * P2pSyncParam and send it as a cloud packet or as an HTTP post whose reply goes to
 * handleSyncResponse.
 */
package com.alibaba.mobileim.channel.cloud.auth;

import android.os.RemoteException;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.cloud.request.CloudTimer;
import com.alibaba.mobileim.channel.cloud.itf.CloudParam;
import com.alibaba.mobileim.channel.cloud.itf.P2pSyncParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.util.AccountUtils;

import java.util.List;

import org.json.JSONObject;

public class P2pSyncTask extends BaseSyncTask {
	private String userId;
	
	public P2pSyncTask(ChannelSession session, int type, IWxCallback callback, String userId, long endTime, long lastSyncTime, int count,
			String conversationId, boolean checkCloud){
		super(session, type, callback, endTime, lastSyncTime, count, conversationId, checkCloud);
		this.userId = userId;
	}

	@Override
	protected void doSyncRequest(boolean sync) {
		timer = new CloudTimer("syncP2pMessages", isCloudEnabled());
		timer.start();
		sendP2pRequest(sync, false);
	}

	@Override
	protected void doFastSyncRequest(boolean sync) {
		timer = new CloudTimer("syncFastP2pMessages", isCloudEnabled());
		timer.start();
		sendP2pRequest(sync, true);
	}
	
	private void sendP2pRequest(boolean sync, boolean fastSync){
		if (cancelled)
			return;
		P2pSyncParam request = new P2pSyncParam();
		String tbId = getTbId();
		long timestamp = imChannel.getServerTime() / 1000;
		// The peer id is converted with AccountUtils before it becomes the target id.
		String hupanId = AccountUtils.hupanIdToTbId(userId);
		request.setUid(tbId);
		request.setTargetId(hupanId);
		try {
			request.setQToken(account.getCloudQToken(), timestamp, tbId);
			((CloudParam) request).setUniqKey(account.getCloudUniqKey());
			request.setToken(account.getCloudToken(), timestamp, tbId);
			// isTokenExpired can raise lastSyncTime, so it runs before the start time is set
			// below; a false result ends the task with error 6. If a token read throws, this check
			// is skipped and the request still goes out.
			if(!isTokenExpired()){
				onError(6, "");
				return;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		request.setCount(count);
		request.setExtFlag("1");
		request.setTimestamp(timestamp);
		request.setStartTime(lastSyncTime);
		request.setEndTime(endTime);
		// A null conversation id calls clearConversationId instead of passing null.
		if (conversationId == null) {
			request.clearConversationId();
		} else {
			request.setConversationId(conversationId);
		}
		if(fastSync)
			request.setFastFlag(1);
		if(isCloudEnabled()){
			postRequest(request.toPacket());
		} else{
			if(sync)
				handleSyncResponse(HttpChannel.getInstance().syncPostRequest(HttpChannel.getCloudBaseUrl()+"imcloud/chat/log/binaryex", request.toParams()));
			else
				HttpChannel.getInstance().asyncPostRequest(HttpChannel.getCloudBaseUrl()+"imcloud/chat/log/binaryex", request.toParams(), this);
		}
	}

	@Override
	protected List<ChannelMessage> parseMessages(JSONObject output) {
		// Parses messages with the logged-in id and this peer as the two sides.
		return CloudMsgParser.parseMessages(output, imChannel.getLoginId(),
				userId);
	}

	@Override
	protected int getRequestType() {
		return 4098;
	}
	
	
}
