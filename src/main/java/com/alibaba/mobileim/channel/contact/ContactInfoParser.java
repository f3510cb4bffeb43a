/*
 * Parses a single-contact response. It reads the data node, fills background image, identity and
 * shop name from the optional ext_sp object, and then passes the rest to the shared fillProfile.
 * The resulting ShopInfo is read through getProfile after parse returns 0.
 */
package com.alibaba.mobileim.channel.contact;

import android.text.Html;
import android.text.Spanned;

import com.alibaba.mobileim.channel.itf.JsonPacket;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析单个联系人资料接口返回的JSON数据
 */
class ContactInfoParser extends ContactInfoBase implements JsonPacket {

	private static final String TAG = ContactInfoParser.class.getSimpleName();

	// 用户的信息
	private ShopInfo profile;

	protected ContactInfoParser() {
	}

	public ShopInfo getProfile() {
		return profile;
	}

	/**
	 * 解析返回数据中的data节点
	 * 
	 * @param result
	 * @return 成功返回0，失败返回-1
	 */
	@Override
	public int parse(String result) {
		try {
			if (null != result) {

				WxLog.i(TAG, "ContactInfoPacker result:" + result);
				JSONObject jo = new JSONObject(result);
				jo = jo.getJSONObject("data");

				// A missing user_nick throws here, before profile is created, so parse returns -1
				// and getProfile keeps its earlier value.
				String tbUserName = AccountUtils.tbIdToHupanId(jo.getString("user_nick"));
				profile = new ShopInfo();
				// Any bad ext_sp field fails the whole parse with -1, although profile already
				// points to the partly filled object.
				if (jo.has("ext_sp")) {
					JSONObject extsp = jo.getJSONObject("ext_sp");
					if (extsp.has("bg_image")) {
						profile.setBgImage(extsp.getString("bg_image"));
					}

					if (extsp.has("user_identity")) {
						profile.setIdentity(extsp.getInt("user_identity"));
					}
					if (extsp.has("shop_name")) {
						Spanned shopName = Html.fromHtml(extsp.getString("shop_name"));
						profile.setShopName(shopName.toString());
					}
				}
				fillProfile(profile, jo);
				return 0;
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e);
			WxLog.e("WxException", e.getMessage(), e);
		}
		return -1;
	}

}
