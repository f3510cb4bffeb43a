/*
 * Parses the account-profile response into an AccountProfile and writes some settings into the
 * session. parse reads the data node, sets the background image, then runs the private
 * fillProfile. fillProfile first applies the shared ContactInfoBase fields and then the
 * account-only fields. Callers read the result with getProfile once parse returns 0. Each field is
 * read in its own try block, so a bad value loses only that field.
 */
package com.alibaba.mobileim.channel.profile;

import android.text.Html;
import android.text.Spanned;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.contact.ContactInfoBase;
import com.alibaba.mobileim.channel.itf.JsonPacket;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析账号资料接口返回的JSON数据，结果保存在{@link AccountProfile}中
 */
class AccountProfileParser extends ContactInfoBase implements JsonPacket {

	private static final String TAG = AccountProfileParser.class.getSimpleName();

	// 用户登陆账号的信息
	private AccountProfile profile;

	private ChannelSession account;

	protected AccountProfileParser(ChannelSession account) {
		this.account = account;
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
				JSONObject jo = new JSONObject(result);
				// A body that is not JSON, or that lacks an object data node, returns -1 and
				// creates no new profile.
				jo = jo.getJSONObject("data");
				profile = new AccountProfile();
				try {
					if (jo.has("bg_image")) {
						profile.setBgImage(jo.getString("bg_image"));
					}
				} catch (JSONException e) {
					WxLog.w(TAG, e);
				}
				fillProfile(profile, jo);
				// 0 is returned even when individual fields failed inside fillProfile.
				return 0;
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		return -1;
	}

	public AccountProfile getProfile() {
		return profile;
	}

	/**
	 * This is an overload, not an override: it is chosen because profile is typed AccountProfile.
	 * Its super call runs the shared filling first, so the account fields are applied after the
	 * shared ones.
	 */
	private void fillProfile(AccountProfile profile, JSONObject contactInfo) {
		super.fillProfile(profile, contactInfo);
		// sp collects the verify flag and settings. It is attached to the profile at the end even
		// if none of them were present.
		ProfileShopImpl sp = new ProfileShopImpl();
		try {
			if (contactInfo.has("country")) {
				profile.setCountry(contactInfo.getString("country"));
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		try {
			if (contactInfo.has("province")) {
				profile.setProvince(contactInfo.getString("province"));
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		try {
			if (contactInfo.has("city")) {
				profile.setCity(contactInfo.getString("city"));
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		try {
			if (contactInfo.has("district")) {
				profile.setDistrict(contactInfo.getString("district"));
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		try {
			if (contactInfo.has("phone_num")) {
				profile.setPhoneNum(contactInfo.getString("phone_num"));
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		try {
			if (contactInfo.has("md5_phone")) {
				profile.setMd5Phone(contactInfo.getString("md5_phone"));
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}

		try {
			if (contactInfo.has("verify_flag")) {
				sp.setVerifyFlag(contactInfo.getInt("verify_flag"));
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}

		try {
			if (contactInfo.has("shop_name")) {
				Spanned sp_name = Html.fromHtml(contactInfo.getString("shop_name"));
				// setShopName here is AccountProfile's override, so the name, with markup
				// stripped, goes into its own field.
				profile.setShopName(sp_name.toString());
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}

		try {
			if (contactInfo.has("shop_url")) {
				profile.setShopUrl(contactInfo.getString("shop_url"));
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}

		try {
			if (contactInfo.has("seller_rank")) {
				profile.setSellerRank(contactInfo.getLong("seller_rank"));
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}

		try {
			if (contactInfo.has("seller_rank_image")) {
				profile.setSellerRankImage2(contactInfo.getString("seller_rank_image"));
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}

		try {
			if (contactInfo.has("buyer_rank")) {
				profile.setBuyerRank(contactInfo.getLong("buyer_rank"));
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}

		try {
			if (contactInfo.has("buyer_rank_image")) {
				profile.setBuyerRankImage2(contactInfo.getString("buyer_rank_image"));
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		
		try {
		    if(contactInfo.has("identity")){
		        // identity is read from the top-level key here, whereas ContactInfoParser reads
		        // user_identity from ext_sp.
		        profile.setIdentity(contactInfo.getInt("identity"));
		    }
		} catch (JSONException e) {
            WxLog.e("WxException", e.getMessage(), e);
        }
		
		try {
            if(contactInfo.has("ali_clerk_flag")){
                profile.setAliClerkFlag(contactInfo.getString("ali_clerk_flag"));
            }
        } catch (JSONException e) {
            WxLog.e("WxException", e.getMessage(), e);
        }
		
		try {
			if (contactInfo.has("seller_channel")) {
				// Without seller_channel the profile keeps its default of 1.
				profile.setSellerChannel(contactInfo.getInt("seller_channel"));
				WxLog.d("jdoe", "get seller_Channel:" + contactInfo.getInt("seller_channel"));
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}

		if (contactInfo.has("settings")) {
			try {
				JSONObject settings = contactInfo.getJSONObject("settings");
				// All four settings keys are read before any state changes. If one is missing or
				// not an int, nothing from settings is applied, including the session flags.
				int isReceiveWwPcOnline = settings.getInt("receiveWwPcOL");
				int isLogisEnable = settings.getInt("logis");
				int isPushWwPcOnline = settings.getInt("pushWwPcOL");
                int isHotBuyEnable = settings.getInt("hotBuy");
				// Only a value of exactly 1 counts as enabled; 0, 2 or any other number sets
				// false.
				account.setReceiveWwPcOnline(isReceiveWwPcOnline == 1 ? true : false);
				account.setPushWwPcOnline(isPushWwPcOnline == 1 ? true : false);
				sp.setLogisEnable(isLogisEnable);

				// The whole settings object is passed to setExtMsg, not only the four keys read
				// above.
				sp.setExtMsg(settings);

                sp.setHotBuyEnable(isHotBuyEnable);
			} catch (JSONException e) {
				WxLog.e("WxException", e.getMessage(), e);
			}
		}
		// Runs every time, so a fresh ProfileShopImpl replaces any shop info the profile already
		// had.
		profile.setShopInfo(sp);
	}

}
