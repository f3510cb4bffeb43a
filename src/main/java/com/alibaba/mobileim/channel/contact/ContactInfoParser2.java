/*
 * Parses a contact-info JSON response into a ShopInfo kept on the parser and read back through
 * getShopInfo after parse. parse reads the top-level code, and only for 200 does it descend into
 * the data object. There it copies each optional key it finds through the matching ShopInfo
 * setter, then hands the ShopInfo and the data object to the inherited fillProfile. It returns 0
 * for a handled 200 response, the server code for any other code, and -1 for null input or a
 * failure reading code or data.
 */
package com.alibaba.mobileim.channel.contact;

import android.text.Html;
import android.text.Spanned;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.itf.JsonPacket;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

class ContactInfoParser2 extends ContactInfoBase implements JsonPacket{
	private static final String TAG = ContactInfoParser2.class.getSimpleName();
	private ShopInfo shopInfo;
	protected ContactInfoParser2(){
		super();
	}
	public ShopInfo getShopInfo(){
		return shopInfo;
	}
	/* (non-Javadoc)
	 * @see com.alibaba.mobileim.channel.itf.JsonPacket#parse(java.lang.String)
	 */
	@Override
	public int parse(String result) {
		// Stays -1 for null input. A non-200 code is returned as read, so a response with code 500
		// yields 500 and no new ShopInfo.
		int code = -1;
		if(null != result){
			try {
				if(IMChannel.DEBUG){
					WxLog.i(TAG, "ContactInfoPacker result:"+result);
				}
				JSONObject jsonObject = new JSONObject(result);
				if(null != jsonObject){
					// A missing or non-integer code throws here, and the outer catch turns it into
					// -1.
					code = jsonObject.getInt("code");
					if(200 == code){								
						// A missing data object also ends in the outer catch with -1.
						jsonObject = jsonObject.getJSONObject("data");
						try {
							// user_nick is required. If it is absent, the middle catch logs the
							// error and shopInfo is not created, yet parse still returns 0,
							// leaving getShopInfo with its earlier value (null on a fresh parser).
							String userNick = jsonObject.getString("user_nick");
							AccountUtils.tbIdToHupanId(userNick);										
							this.shopInfo = new ShopInfo();
							// Fields are read in order, and the first key whose value cannot be
							// read as the requested type (for example a vip_level of "abc") skips
							// all later keys. Setters already called keep their values, and
							// fillProfile still runs afterwards.
							try {	
								if(jsonObject.has("bg_image")){
									String bg_image = jsonObject.getString("bg_image");
									this.shopInfo.setBgImage(bg_image);
								}	
								if(jsonObject.has("identity")){
									// ShopInfo starts identity at -1, so that value stays when the
									// key is absent.
									int identity = jsonObject.getInt("identity");										
									this.shopInfo.setIdentity(identity);
								}
								if(jsonObject.has("ali_clerk_flag")){
									String ali_clerk_flag = jsonObject.getString("ali_clerk_flag");										
									this.shopInfo.setAliClerkFlag(ali_clerk_flag);
								}
								if(jsonObject.has("shop_name")){
									String shop_name = jsonObject.getString("shop_name");	
									// Strips HTML markup and decodes entities, for example
									// "A&amp;B" becomes "A&B".
									Spanned spanned = Html.fromHtml(shop_name);		
									shop_name = spanned.toString();
									this.shopInfo.setShopName(shop_name);
								}
								if(jsonObject.has("vip_level")){
									int vipLevel = jsonObject.getInt("vip_level");		
									this.shopInfo.setVipLevel(vipLevel);
								} else {
									// An absent vip_level is stored as -1 rather than left at the
									// field default of 0.
									this.shopInfo.setVipLevel(-1);
								}
								if(jsonObject.has("shop_url")){
									String shopUrl = jsonObject.getString("shop_url");		
									this.shopInfo.setShopUrl(shopUrl);
								}
								if(jsonObject.has("buyer_rank")){
									long buyerRank = jsonObject.getLong("buyer_rank");		
									this.shopInfo.setBuyerRank(buyerRank);
								}
								if(jsonObject.has("buyer_rank_image")){
									String buyerRankImage = jsonObject.getString("buyer_rank_image");		
									this.shopInfo.setBuyerRankImage(buyerRankImage);
								}
								if(jsonObject.has("seller_rank")){
									long sellerRank = jsonObject.getLong("seller_rank");		
									this.shopInfo.setSellerRank(sellerRank);
								}
								if(jsonObject.has("seller_good_percent")){
									String seller_good_percent = jsonObject.getString("seller_good_percent");		
									this.shopInfo.setSellerGoodPercent(seller_good_percent);
								}
								if(jsonObject.has("seller_rank_image")){
									String seller_rank_image = jsonObject.getString("seller_rank_image");		
									this.shopInfo.setSellerRankImage(seller_rank_image);
								}
								if(jsonObject.has("merch_score")){
									String merch_score = jsonObject.getString("merch_score");		
									this.shopInfo.setMerchScore(merch_score);
								}
								if(jsonObject.has("merch_flag")){
									int merch_flag = jsonObject.getInt("merch_flag");		
									this.shopInfo.setMerchFlag(merch_flag);
								}
								if(jsonObject.has("merch_gap")){
									String merch_gap = jsonObject.getString("merch_gap");		
									this.shopInfo.setMerchGap(merch_gap);
								}
								if(jsonObject.has("service_score")){
									String service_score = jsonObject.getString("service_score");		
									this.shopInfo.setServiceScore(service_score);
								}
								if(jsonObject.has("service_flag")){
									int service_flag = jsonObject.getInt("service_flag");		
									this.shopInfo.setServiceFlag(service_flag);
								}
								if(jsonObject.has("service_gap")){
									String service_gap = jsonObject.getString("service_gap");		
									this.shopInfo.setServiceGap(service_gap);
								}
								if(jsonObject.has("consign_score")){
									String consign_score = jsonObject.getString("consign_score");		
									this.shopInfo.setConsignScore(consign_score);
								}
								if(jsonObject.has("consign_flag")){
									int consign_flag = jsonObject.getInt("consign_flag");		
									this.shopInfo.setConsignFlag(consign_flag);
								}
								if(jsonObject.has("consign_gap")){
									String consign_gap = jsonObject.getString("consign_gap");		
									this.shopInfo.setConsignGap(consign_gap);
								}
								if(jsonObject.has("pub_nick")){
									String pub_nick = jsonObject.getString("pub_nick");		
									this.shopInfo.setPubNick(pub_nick);
								}
								if(jsonObject.has("pub_desc")){
									String pub_desc = jsonObject.getString("pub_desc");		
									this.shopInfo.setPubDesc(pub_desc);
								}
								if(jsonObject.has("pub_id")){
									long pub_id = jsonObject.getLong("pub_id");		
									this.shopInfo.setPubId(pub_id);
								}
								if(jsonObject.has("pub_follow_flag")){
									int pub_follow_flag = jsonObject.getInt("pub_follow_flag");		
									this.shopInfo.setPubFollowFlag(pub_follow_flag);
								}else{
									// An absent pub_follow_flag is stored as 2 instead of the
									// field default of 0.
									this.shopInfo.setPubFollowFlag(2);
								}
								if(jsonObject.has("shop_create_time")){
									long createTime = jsonObject.getLong("shop_create_time");
									this.shopInfo.setShopCreateTime(createTime);
								}
								if(jsonObject.has("shop_buyer_relation")){
									int relation = jsonObject.getInt("shop_buyer_relation");
									this.shopInfo.setBuyerRelation(relation);
								}
								if(jsonObject.has("shop_buyer_discount")){
									int discount = jsonObject.getInt("shop_buyer_discount");
									this.shopInfo.setBuyerDiscount(discount);
								}
								if(jsonObject.has("shop_buyer_point")){
									String point = jsonObject.getString("shop_buyer_point");
									this.shopInfo.setBuyerPoint(point);
								}
								if(jsonObject.has("shop_buyer_free_postage")){
									boolean freePostage = jsonObject.getBoolean("shop_buyer_free_postage");
									this.shopInfo.setBuyerFreePostage(freePostage);
								}
							} catch (JSONException e) {							
		                        WxLog.e("WxException", e.getMessage(), e);
							}	
	    					// Runs even when the field block above stopped partway; a
	    					// JSONException it throws is logged by the catch below and does not
	    					// change the result.
	    					fillProfile(this.shopInfo, jsonObject);
	    				} catch (JSONException e) {
	    					WxLog.w(TAG, e);
	    				}
						// Reached for every 200 response whose data object was read, whatever the
						// inner catches swallowed.
						code = 0;
					}				
				}
			} catch (JSONException e) {
				WxLog.w(TAG, e);
				WxLog.e("WxException", e.getMessage(), e);
				// Any failure before data was read, including invalid JSON, ends here as -1.
				code = -1;
			}
			
		}
		return code;
	}	
}
