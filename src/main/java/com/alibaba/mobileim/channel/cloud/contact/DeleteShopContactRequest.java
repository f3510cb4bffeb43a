/*
 * Deletes a single shop contact, using the same flow as DeleteContactRequest. It sends its own
 * params to its own HTTP path and reuses the parent's onSuccess and handleResponse for retries and
 * errors.
 */
package com.alibaba.mobileim.channel.cloud.contact;

import android.os.RemoteException;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.cloud.itf.DeleteShopContactParams;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;

public class DeleteShopContactRequest extends DeleteContactRequest {
	String userId;
	public DeleteShopContactRequest(ChannelSession channel, String id, int type,
			IWxCallback callback) {
		// A null list is passed up because this class overrides refresh and never reads the
		// parent's contactIds.
		super(channel,null,type,callback);
		userId = id;
	}

	@Override
	protected void refresh(boolean isSync) {
		DeleteShopContactParams delreq = new DeleteShopContactParams();
		// As in the parent, one messageId feeds both the params and the token so that the two
		// match.
		String messageId = getTbId();
		delreq.setMessageId(messageId);
		delreq.setTime(imChannel.getServerTime()/1000);
		try {
			delreq.setUniqKey(account.getCloudUniqKey());
			delreq.setToken(account.getCloudToken(), imChannel.getServerTime()/1000, messageId);
		} catch (RemoteException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		// The one id is converted and sent twice: as the comma-list string, which here holds a
		// single value, and as the only element of the array.
		delreq.setContactIds(AccountUtils.hupanIdToTbId(userId));
		JSONArray array = new JSONArray();
		array.add(AccountUtils.hupanIdToTbId(userId));
		delreq.setContactIdArray(array);
		// TCP is used when cloud is enabled. Otherwise the HTTP path is used, async or sync by
		// isSync, and a sync reply is parsed at once with the parent's handleResponse.
		if (isCloudEnabled()) {
			postRequest(delreq.toTcpRequest());
		} else {
			if (!isSync) {
				HttpChannel.getInstance().asyncPostRequest(HttpChannel.getCloudBaseUrl() + "imcloud/contact/delshoprcnt",
						delreq.toHttpParams(), this);
			} else {
				byte[] bytes = HttpChannel.getInstance().syncPostRequest(HttpChannel.getCloudBaseUrl() + "imcloud/contact/delshoprcnt",
						delreq.toHttpParams());
				handleResponse(bytes);
			}
		}
	}
}
