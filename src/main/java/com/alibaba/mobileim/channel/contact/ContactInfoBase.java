/*
 * Copies fields from one contact JSON object into a ShopInfo. The contact-list, single-contact and
 * account-profile parsers call it after handling their own keys. Each field is read in its own try
 * block, so a missing or malformed field is skipped and the others are still filled.
 */
package com.alibaba.mobileim.channel.contact;

import android.text.Html;
import android.text.Spanned;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContactInfoBase {

	private static final String TAG = ContactInfoBase.class.getSimpleName();

	protected ContactInfoBase() {
	}

	/**
	 * A null contactInfo leaves profile unchanged. user_nick and avatar are read without a has
	 * check, so when either is absent the JSONException is swallowed and its setter is not called;
	 * the other keys are read only when present.
	 */
	protected void fillProfile(ShopInfo profile, JSONObject contactInfo) {
		if (null == contactInfo)
			return;
		try {
			profile.setOwnerNick(AccountUtils.tbIdToHupanId(contactInfo.getString("user_nick")));
		} catch (JSONException e) {
		}
		try {
			if (contactInfo.has("signature")) {
				// Html.fromHtml(...).toString() drops markup and decodes entities, so "a&amp;b"
				// becomes "a&b"; the same applies to name and the ext fields below.
				profile.setShopSlogan(Html.fromHtml(contactInfo.getString("signature")).toString());
			}
		} catch (JSONException e) {
		}
		try {
			// The "avatar" value goes to setOwnerAvatar, and "name" goes to setOwnerName below.
			profile.setOwnerAvatar(contactInfo.getString("avatar"));
		} catch (JSONException e) {
		}
		try {
			if (contactInfo.has("name")) {
				profile.setOwnerName(Html.fromHtml(contactInfo.getString("name")).toString());
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}
		try {
			if (contactInfo.has("gender")) {
				String gender = contactInfo.getString("gender");
				// The male value maps to 1, the female value to 0 and any other string to -1;
				// without a gender key the rank level is not touched.
				if ("男".equals(gender)) {
					profile.setRankLevel(1);
				} else if ("女".equals(gender)) {
					profile.setRankLevel(0);
				} else {
					profile.setRankLevel(-1);
				}
			}

		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}

		try {
			if (contactInfo.has("region")) {
				profile.setShopDescription(contactInfo.getString("region"));
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}

		if (contactInfo.has("ext")) {
			// Only a non-empty array replaces the rating list. If any element is not an object,
			// getJSONObject throws, the whole list is dropped before setRatingList, and the
			// existing list is kept.
			try {
				JSONArray sp_info_array = contactInfo.getJSONArray("ext");
				if (sp_info_array != null) {
					if (sp_info_array.length() > 0) {

						List<ExtItem> extItemList = new ArrayList<ExtItem>();
						int length = sp_info_array.length();
						for (int i = 0; i < length; i++) {
							ExtItem item = new ExtItem();
							JSONObject object = sp_info_array.getJSONObject(i);
							if (object.has("display_name")) {
								Spanned sp = Html.fromHtml(object.getString("display_name"));
								item.setDisplayName(sp.toString());
							}
							// optInt yields 0 when the key is missing or not numeric.
							item.setType(object.optInt("type"));
							item.setIndex(object.optInt("index"));
							if (object.has("display_content")) {
								Spanned sp = Html.fromHtml(object.getString("display_content"));
								item.setContent(sp.toString());
							}
							if (object.has("action")) {
								Spanned sp = Html.fromHtml(object.getString("action"));
								item.setAction(sp.toString());
							}
							extItemList.add(item);
						}
						profile.setRatingList(extItemList);
					}
				}
			} catch (JSONException e) {
				WxLog.e("WxException", e.getMessage(), e);
			}
		}
	}
}
