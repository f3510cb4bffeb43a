/*
 * Syncs group chat history from a cursor, supplying BaseSyncTask's abstract steps. The full sync
 * sends the q token, the token and the lastSyncTime to endTime range to one endpoint. The fast
 * sync asks a second endpoint for unread messages in auto mode with a default count, and checks
 * only hasPendingSync first. Either request goes as a cloud packet or as an HTTP post whose reply
 * reaches handleSyncResponse.
 */
package com.alibaba.mobileim.channel.cloud.auth;

import android.os.RemoteException;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.cloud.request.CloudTimer;
import com.alibaba.mobileim.channel.cloud.itf.CloudParam;
import com.alibaba.mobileim.channel.cloud.itf.TribeFastSyncParam;
import com.alibaba.mobileim.channel.cloud.itf.TribeSyncParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.List;

import org.json.JSONObject;

public class TribeSyncTask extends BaseSyncTask {
	/**
	 * Sent unchanged with both the full and the fast request.
	 */
	private long cursor;
	
	public TribeSyncTask(ChannelSession session, int type, IWxCallback callback, long cursor, long endTime, long lastSyncTime, int count,
			String conversationId, boolean checkCloud){
		super(session, type, callback, endTime, lastSyncTime, count, conversationId, checkCloud);
		this.cursor = cursor;
	}

	@Override
	protected void doSyncRequest(boolean sync) {
		if(cancelled)
			return;
		TribeSyncParam request = new TribeSyncParam();
		String tbId = getTbId();
		long timestamp = imChannel.getServerTime()/1000;
		((CloudParam) request).setUid(tbId);
		request.setCount(count);
		try {
			((CloudParam) request).setUniqKey(account.getCloudUniqKey());
			request.setToken(account.getCloudToken(), timestamp, tbId);
			request.setQToken(account.getCloudQToken(), timestamp, tbId);
			// isTokenExpired may raise lastSyncTime to the stored QStat btime, so the start time
			// is set only after it. A false result ends with error 6, and a token read that throws
			// skips the check.
			if(!isTokenExpired()){
				onError(6, "");
				return;
			}
		} catch (RemoteException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		request.setStartTime(lastSyncTime);
		request.setEndTime(endTime);
		request.setTimestamp(timestamp);
		request.setCursor(cursor);
		request.setExtFlag("1");
		if (conversationId != null)
			request.setConversationId(conversationId);
		WxLog.d(TAG, "lin.qz " + request.toParams().toString());
		// The timer starts after the range check, so a task that ends with error 6 never starts
		// one.
		timer = new CloudTimer("syncTribeMessages", isCloudEnabled());
		timer.start();
		if (isCloudEnabled()){
			postRequest(request.toPacket());
		}else{
			if(sync)
				handleSyncResponse(HttpChannel.getInstance().syncPostRequest(HttpChannel.getCloudBaseUrl()+"imcloud/tribe/log", request.toParams()));
			else
				HttpChannel.getInstance().asyncPostRequest(HttpChannel.getCloudBaseUrl()+"imcloud/tribe/log", request.toParams(), this);
		}
		
	}

	@Override
	protected void doFastSyncRequest(boolean sync) {
		if(cancelled)
			return;
		TribeFastSyncParam request = new TribeFastSyncParam();
		String tbId = getTbId();
		long timestamp = imChannel.getServerTime() / 1000;
		((CloudParam) request).setUid(tbId);
		request.setTimestamp(timestamp);
		request.setCount(count);
		// A count of zero or less is replaced by 20; otherwise the caller's count is kept.
		if(count<=0)
			request.setCount(20);
		else
			request.setCount(count);
		request.setExtFlag("1");
		request.setFilter("unread");
		request.setSyncFlag("1");
		try {
			((CloudParam) request).setUniqKey(account.getCloudUniqKey());
			request.setToken(account.getCloudToken(), timestamp, tbId);
		} catch (RemoteException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		// Fast sync checks hasPendingSync, which applies only the 30-day clamp and ignores the
		// stored QStat btime. No q token is sent on this path either.
		if(!hasPendingSync()){
			onError(6, "");
			return;
		}
		request.setStartTime(lastSyncTime);
		request.setEndTime(endTime);
		request.setMode("auto");
		request.setFastFlag(1);
		request.setCursor(cursor);
		WxLog.d(TAG, "lin.qz syncFastMessages " + request.toParams().toString());
		timer = new CloudTimer("fastSyncTribeMessage", isCloudEnabled());
		timer.start();
		if (isCloudEnabled()){
			postRequest(request.toPacket());
		}else{
			if (sync)					
				handleSyncResponse(HttpChannel.getInstance().syncPostRequest(HttpChannel.getCloudBaseUrl()+"imcloud/tribe/log/fast", request.toParams()));
			else
				HttpChannel.getInstance().asyncPostRequest(HttpChannel.getCloudBaseUrl()+"imcloud/tribe/log/fast", request.toParams(), this);
		}
	}

	@Override
	protected List<ChannelMessage> parseMessages(JSONObject output) {
		// Parses with the logged-in id and null as the peer.
		return CloudMsgParser.parseMessages(output, imChannel.getLoginId(), null);
	}

	@Override
	protected int getRequestType() {
		return 4104;
	}
	
	
}
