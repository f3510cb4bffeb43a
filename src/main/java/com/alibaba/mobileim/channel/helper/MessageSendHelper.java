package com.alibaba.mobileim.channel.helper;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.RequestDispatcher;
import com.alibaba.mobileim.channel.cloud.request.ResponseCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.filecache.ChunkedFileUploader;
import com.alibaba.mobileim.channel.filecache.UploadRecordStore;
import com.alibaba.mobileim.channel.message.Transferable;
import com.alibaba.mobileim.channel.util.WXThreadPoolMgr;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a message of the model over the IM channel (cloud scenes 4097 to a user, 4105 to a tribe),
 * in the form the server stores: {"uuid", "to" | "tid", "msg": [[key, value]]}, key T text, P
 * image, G place. An image or voice whose content is a local file is first uploaded in chunks
 * (resumable through the record store) and sent as its url. The callback gets the server's reply
 * ({"uuid", "time"}), or an error: the server's code (with the session of the check code it asks
 * for, if any), or the upload's.
 */
public class MessageSendHelper {
	private static final String TAG = "MessageSendHelper";
	static final int SCENE_P2P = 4097;
	static final int SCENE_TRIBE = 4105;

	public static void sendP2PMessage(ChannelSession session, UploadRecordStore store, IWxCallback callback,
			Transferable message, String toId, int timeout) {
		send(session, store, callback, message, SCENE_P2P, "to", toId);
	}

	public static void sendTribeMessage(ChannelSession session, UploadRecordStore store, IWxCallback callback,
			Transferable message, long tribeId, int timeout) {
		send(session, store, callback, message, SCENE_TRIBE, "tid", tribeId);
	}

	private static void send(final ChannelSession session, final UploadRecordStore store, final IWxCallback callback,
			final Transferable message, final int scene, final String key, final Object target) {
		// The work, including any upload, runs on the pool, so the caller's thread is not held.
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				String content = message.getContent();
				int subType = message.getSubType();
				// Only sub-types 1, 2 and 4 are uploaded, and only when content names an existing
				// file. Other content is sent unchanged.
				boolean media = subType == 1 || subType == 2 || subType == 4;
				if (media && content != null && new File(content).isFile()) {
					content = upload(store, callback, new File(content));
					// The upload's callback has already told the caller why, so nothing is sent.
					if (content == null) {
						return;
					}
				}
				// Sub-types 1 and 4 go as P, 8 as G, and all others as T.
				String type = subType == 1 || subType == 4 ? "P" : subType == 8 ? "G" : "T";
				JSONObject req = new JSONObject();
				try {
					// E.g. {"uuid":"m1","to":"u2","msg":[["T","hi"]]}. A tribe message carries
					// "tid" with the numeric tribe id instead of "to".
					req.put("uuid", message.getMsgId()).put(key, target)
							.put("msg", new JSONArray().put(new JSONArray().put(type).put(content)));
				} catch (JSONException e) {
					// put throws only for a null name or a non-finite number, and neither can
					// happen here.
					throw new IllegalStateException(e);
				}
				RequestDispatcher.getInstance().sendCommonCmd(session, new ResponseCallback(new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						try {
							JSONObject reply = new JSONObject((String) result[0]);
							// A code of 0 is success, and the callback gets the result object as
							// text.
							if (reply.getInt("code") == 0) {
								callback.onSuccess(reply.getJSONObject("result").toString());
							} else {
								// The info is the check code's session when the server asks for
								// one, and empty otherwise.
								callback.onError(reply.getInt("code"), reply.optString("session"));
							}
						} catch (JSONException e) {
							WxLog.w(TAG, e);
							// An unreadable reply is reported as code 0 with empty info.
							callback.onError(0, "");
						}
					}

					@Override
					public void onError(int code, String info) {
						callback.onError(code, info);
					}

					// The send itself reports no progress; only the upload does.
					@Override
					public void onProgress(int progress) {
					}
				}), 1, scene, req.toString());
			}
		});
	}

	/** The uploaded file's url, or null when the upload failed (the callback heard why). */
	private static String upload(UploadRecordStore store, final IWxCallback callback, File file) {
		// An array, so the anonymous callback can store the name. It stays null if the upload
		// fails or its reply has no filename.
		final String[] name = new String[1];
		// Chunks go to the server url plus "/upload", with no extra form fields. The record store
		// lets an interrupted upload resume.
		new ChunkedFileUploader(HttpChannel.getServerUrl() + "/upload", file, new HashMap<String, String>(), store,
				new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						try {
							name[0] = new JSONObject((String) result[0]).getString("filename");
						} catch (JSONException e) {
							// A reply without a filename counts as a failure, so name stays null
							// and upload returns null.
							callback.onError(0, "");
						}
					}

					@Override
					public void onError(int code, String info) {
						callback.onError(code, info);
					}

					@Override
					public void onProgress(int progress) {
						callback.onProgress(progress);
					}
				}).upload();
		// E.g. a returned name a.jpg gives the server url followed by "/upload/a.jpg".
		return name[0] == null ? null : HttpChannel.getServerUrl() + "/upload/" + name[0];
	}
}
