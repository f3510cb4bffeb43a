package com.alibaba.mobileim.channel;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.cloud.request.ResponseCallback;
import com.alibaba.mobileim.channel.constant.EnumConstants;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.PackData;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqCommoncmd;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqGetToken;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspCommoncmd;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.service.IIChannelCallback;
import com.alibaba.mobileim.channel.service.IInetIO;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a session's logins and requests through the channel service.
 */
public class RequestDispatcher {
	private static final String TAG = "RequestDispatcher";
	/** Error code of a request that got no reply in time. */
	public static final int TIMEOUT = 9;
	private static final RequestDispatcher instance = new RequestDispatcher();

	public static RequestDispatcher getInstance() {
		return instance;
	}

	/**
	 * Logs the session in; the results reach the dispatcher's listeners. The channel has one IM
	 * server (the IM server setting), so the address of the last good login is not needed.
	 */
	public void login(ChannelSession session, MessageDispatcher dispatcher, String address) {
		// Reported before any check, so a failed login still shows a start followed by
		// not_init_err.
		dispatcher.onLoginStart();
		IInetIO service = IMChannel.getInetIO();
		IEgoAccount ego = session.getEgoAccount();
		try {
			// An unbound service is turned into a RemoteException so it takes the same error path
			// as a failed remote call.
			if (service == null || ego == null) {
				throw new RemoteException("channel service not bound");
			}
			// The callback is attached before the login is sent because the login result is
			// delivered through it.
			ego.setCallback(dispatcher);
			session.setLoginState(WXType.WXLoginState.logining);
			service.login(ego, session.getLoginParam());
		} catch (RemoteException e) {
			WxLog.w(TAG, e);
			try {
				dispatcher.onLoginResult(new JSONObject().put("code", EnumConstants.WXNetWorkStatus.not_init_err));
			} catch (JSONException je) {
				// put with a literal key and an int value does not throw; the wrap only keeps
				// JSONException out of the signature.
				throw new IllegalStateException(je);
			}
		}
	}

	public void logout(ChannelSession session) {
		IInetIO service = IMChannel.getInetIO();
		IEgoAccount ego = session.getEgoAccount();
		if (service != null && ego != null) {
			try {
				// Logout type 0. Nothing is sent when the service is unbound or the account has no
				// context.
				service.logout(ego, 0);
			} catch (RemoteException e) {
				WxLog.w(TAG, e);
			}
		}
	}

	/** Drops a login that is still running, as a logout. */
	public void cancelLogin(ChannelSession session) {
		logout(session);
	}

	/**
	 * Asks the IM server for a token; the callback gets the ImRspGetToken, or an error (TIMEOUT
	 * after timeout seconds).
	 */
	public void getAppToken(ChannelSession session, IWxCallback callback, WXType.WXAppTokenType type, int timeout,
			String domain) {
		ImReqGetToken req = new ImReqGetToken();
		// The token type's value is cast to a byte for the request.
		req.setType((byte) type.getValue());
		req.setDomain(domain);
		send(session, ImReqGetToken.CMD_ID, req, new Reply(new ImRspGetToken(), callback, timeout));
	}

	/**
	 * Hands a request to one of the IM server's services; the callback gets the ImRspCommoncmd.
	 */
	public void sendCommonCmd(ChannelSession session, IWxCallback callback, int cmdType, int sceneType, String reqData) {
		// Timeout 0 starts no timer, so the callback waits for the service's answer alone.
		sendCommonCmd(session, callback, cmdType, sceneType, reqData, 0);
	}

	private void sendCommonCmd(ChannelSession session, IWxCallback callback, int cmdType, int sceneType, String reqData,
			int timeout) {
		ImReqCommoncmd req = new ImReqCommoncmd();
		req.setCmdType(cmdType);
		req.setSceneType(sceneType);
		req.setReqData(reqData);
		send(session, ImReqCommoncmd.CMD_ID, req, new Reply(new ImRspCommoncmd(), callback, timeout));
	}

	/**
	 * Hands a request to the IM server's tribe service (8001 the account's tribes, 8002 a tribe's
	 * members); the callback gets the ImRspTribe.
	 */
	public void sendTribeCmd(ChannelSession session, IWxCallback callback, int sceneType, String reqData) {
		ImReqCommoncmd req = new ImReqCommoncmd();
		// Command type 2 selects the tribe service, and the reply is unpacked as ImRspTribe
		// instead of ImRspCommoncmd.
		req.setCmdType(2);
		req.setSceneType(sceneType);
		req.setReqData(reqData);
		send(session, ImReqCommoncmd.CMD_ID, req, new Reply(new ImRspTribe(), callback, 0));
	}

	/**
	 * Asks the app's service serviceType to answer the message fromId sent toId (cloud scene
	 * 4120); the callback gets the service's reply text.
	 */
	public void requestAutoReply(ChannelSession session, IWxCallback callback, String serviceType, JSONObject data,
			String fromId, String toId, int timeout) {
		JSONObject req = new JSONObject();
		try {
			req.put("serviceType", serviceType).put("data", data).put("fromId", fromId).put("toId", toId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// Command type 1 with scene 4120; the caller's callback is wrapped in ResponseCallback
		// before sending.
		sendCommonCmd(session, new ResponseCallback(callback), 1, 4120, req.toString(), timeout);
	}

	private void send(ChannelSession session, int cmdId, PackData req, Reply reply) {
		IInetIO service = IMChannel.getInetIO();
		IEgoAccount ego = session.getEgoAccount();
		try {
			if (service == null || ego == null) {
				throw new RemoteException("channel service not bound");
			}
			// Header length, buffer id, request type and flag are all sent as 0.
			service.asyncCall(ego, cmdId, req.packData(), 0, 0, 0, 0, reply);
		} catch (RemoteException e) {
			WxLog.w(TAG, e);
			// A send that never left reaches the callback as not_init_err through the same
			// once-only path as a reply.
			reply.notifyData(EnumConstants.WXNetWorkStatus.not_init_err, null);
		}
	}

	/** Turns the service's reply into one callback call. */
	private static class Reply extends IIChannelCallback.Stub implements Runnable {
		private final PackData rsp;
		private final IWxCallback callback;
		private final AtomicBoolean done = new AtomicBoolean();
		/**
		 * Bound to the main looper, so a Reply can be built on any thread.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());

		Reply(PackData rsp, IWxCallback callback, int timeout) {
			this.rsp = rsp;
			this.callback = callback;
			if (timeout > 0) {
				// Seconds to milliseconds: a timeout of 10 fires 10000 ms later.
				handler.postDelayed(this, timeout * 1000L);
			}
		}

		@Override
		public void run() {
			// The timer won, so TIMEOUT is reported; a later reply finds done set and is dropped.
			if (done.compareAndSet(false, true) && callback != null) {
				callback.onError(TIMEOUT, "");
			}
		}

		@Override
		public void notifyData(int code, byte[] data) {
			if (done.compareAndSet(false, true)) {
				// Cancels the pending timer so it cannot fire after the reply.
				handler.removeCallbacks(this);
				if (callback != null) {
					callback.onError(code, "");
				}
			}
		}

		@Override
		public void notifyDataWithFlag(int cmdId, int flag, byte[] data) {
			// A nonzero unpack result becomes protocol_err through notifyData, which keeps the
			// once-only rule.
			if (rsp.unpackData(data) != 0) {
				notifyData(EnumConstants.WXNetWorkStatus.protocol_err, null);
			} else if (done.compareAndSet(false, true)) {
				handler.removeCallbacks(this);
				if (callback != null) {
					callback.onSuccess(rsp);
				}
			}
		}
	}
}
