/*
 * Turns a notify plugin JSON string into a NotifyPlugin. The BIZ object is read into a NotifyData
 * by parseBizObject, and its fields are copied onto the plugin. The optional TMP object, with the
 * BIZ bizType added to it, is carried as the plugin's detail URL text. Any failure in the BIZ part
 * yields null, while a missing or malformed TMP only leaves the detail URL null. addNotifyFlag is
 * an independent arithmetic helper.
 */
package com.alibaba.mobileim.channel.itf.notify;

import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizNotifyParser {

	/**
	 * 解析出需要的字段
	 */
	public static NotifyPlugin parsePluginFromJson(String pluginJson) {
		NotifyData mData = null;
		String tmpJson = null;

		if (pluginJson != null) {
			JSONObject jb;
			try {
				jb = new JSONObject(pluginJson);
				// getJSONObject throws rather than returning null when BIZ is missing, so that
				// case goes to the catch below and returns null.
				JSONObject biz = jb.getJSONObject("BIZ");
				if (biz != null) {
					mData = parseBizObject(biz);
				} else {
					return null;
				}
			} catch (JSONException e) {
				WxLog.e("WxException", e.getMessage(), e);
				return null;
			}

			try {
				// A missing TMP key throws here; the error is logged and the plugin is still
				// built, with a null detail URL. A TMP value that is not an object is skipped the
				// same way.
				Object tmpObj = jb.get("TMP");

				if (tmpObj instanceof JSONObject) {
					JSONObject tObj = (JSONObject) tmpObj;
					if (mData != null) {
						// For example, TMP {"a":1} with bizType "x" becomes a TMP text holding
						// both a and bizType.
						tObj.put("bizType", mData.bizType);
					}
					tmpJson = tObj.toString();
				}
			} catch (JSONException e) {
				WxLog.e("WxException", e.getMessage(), e);
			}

		}

		NotifyPlugin mPlugin = null;
		if (mData != null) {
			mPlugin = new NotifyPlugin();
			mPlugin.setItemid(mData.itemId);
			mPlugin.setExpireTime(mData.expTime);
			mPlugin.setNotifyType(mData.tmpId);
			mPlugin.setTitle(mData.title);
			mPlugin.setImageurl(mData.icon);
			mPlugin.setMsgbody(mData.summary);
			mPlugin.setDetailurl(tmpJson);
			mPlugin.setClickParam(mData.action);
			// The click type is fixed at 16 for every plugin built here, whatever the BIZ content.
			mPlugin.setClickType(16);
			
			mPlugin.setExtraFlag(mData.bizMode);
			
			
		}
		return mPlugin;
	}

	/**
	 * Returns null when tmpId is absent or when any present field has the wrong type; absent
	 * optional fields keep NotifyData's defaults.
	 */
	private static NotifyData parseBizObject(JSONObject jb) {
		NotifyData ndata = new NotifyData();
		try {
			if (jb.has("tmpId")) {
				ndata.tmpId = jb.getInt("tmpId");
				if (jb.has("title")) {
					ndata.title = jb.getString("title");
				}
				if (jb.has("summary")) {
					ndata.summary = jb.getString("summary");
				}
				if (jb.has("bizType")) {
					ndata.bizType = jb.getString("bizType");
				}
				if (jb.has("icon")) {
					ndata.icon = jb.getString("icon");
				}
				if (jb.has("bizMode")) {
					ndata.bizMode = jb.getInt("bizMode");
				}
				if (jb.has("action")) {
					JSONArray acObjs = jb.getJSONArray("action");
					// The action array is wrapped in an object, e.g. [1,2] becomes
					// {"action":[1,2]}.
					ndata.action = "{\"action\":" + acObjs.toString() + "}";
				}
				if (jb.has("expTime")) {
					ndata.expTime = jb.getInt("expTime");
				}
				if (jb.has("itemId")) {
					ndata.itemId = jb.getString("itemId");
				}
				if (jb.has("body")) {
					ndata.body = jb.getString("body");
				}
			} else {
				ndata = null;
			}

		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
			ndata = null;
		}

		return ndata;
	}

	/**
	 * 给通知消息的biz中加入flag，表明该消息是通知消息
	 */
	public static int addNotifyFlag(int flag) {
		// Adds 4 * 1024 * 1024 = 4194304, so a flag of 5 becomes 4194309.
		return flag + 4 * 1024 * 1024;
	}

}
