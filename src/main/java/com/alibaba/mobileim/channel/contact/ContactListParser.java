/*
 * Parses a contact-list response whose data node is an array. It builds one ShopInfo per entry
 * through fillProfile and keys each by the converted user_nick. Callers read the map with
 * getContacts once parse returns 0.
 */
package com.alibaba.mobileim.channel.contact;

import com.alibaba.mobileim.channel.itf.JsonPacket;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析联系人列表接口返回的JSON数据，data节点为联系人数组
 */
class ContactListParser extends ContactInfoBase implements JsonPacket {

	private static final String TAG = ContactListParser.class.getSimpleName();

	// 用户的信息
	private Map<String, ShopDetails> contacts = new HashMap<String, ShopDetails>();

	protected ContactListParser() {
	}

	public Map<String, ShopDetails> getContacts() {
		return contacts;
	}

	/**
	 * @return 成功返回0，失败返回-1
	 */
	@Override
	public int parse(String result) {

		int resultCode = -1;
		try {
			if (null != result) {
				WxLog.i(TAG, "ContactListPacker result:" + result);
				JSONObject jo = new JSONObject(result);
				// Once the body is valid JSON the result is 0, even if every entry is later
				// skipped; a missing or non-array data node still throws and gives -1.
				resultCode = 0;

				JSONArray value = jo.getJSONArray("data");
				int length = value.length();
				for (int i = 0; i < length; i++) {
					// A null or non-object element is skipped.
					JSONObject obj = value.optJSONObject(i);
					if (obj == null) {
						continue;
					}
					try {
						// An entry without user_nick throws here and only that entry is skipped.
						String tbUserName = AccountUtils.tbIdToHupanId(obj.getString("user_nick"));
						ShopInfo profile = new ShopInfo();
						fillProfile(profile, obj);
						// A repeated nick overwrites the earlier entry, and entries accumulate
						// across parse calls on the same instance.
						contacts.put(tbUserName, profile);
					} catch (JSONException e) {
						WxLog.w(TAG, e);
					}
				}
				return resultCode;
			}

		} catch (JSONException e) {
			WxLog.w(TAG, e);
			WxLog.e("WxException", e.getMessage(), e);
		}
		return -1;
	}
}
