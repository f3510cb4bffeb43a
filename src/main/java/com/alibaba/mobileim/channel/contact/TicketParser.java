/*
 * Parses a coupon response into a TicketList read through getTickets after parse. It takes the
 * data object and walks buyer_applied, then seller_offered, appending one Coupon per element to
 * one shared list and storing each array's length in its count. It returns 0 when the whole walk
 * succeeds and -1 otherwise.
 */
package com.alibaba.mobileim.channel.contact;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.itf.JsonPacket;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TicketParser implements JsonPacket{
	private TicketList ticketList;
	private static final String TAG = TicketParser.class.getSimpleName();
	public TicketList getTickets(){
		return this.ticketList;
	}
	@Override
	public int parse(String result) {
		int iRet = -1;
		// Null or empty input returns -1 without creating a TicketList, so getTickets keeps its
		// previous value.
		if(!TextUtils.isEmpty(result)){
			if(IMChannel.DEBUG){
				WxLog.i(TAG, "ticket api result:"+result);
			}
			// Created before parsing, so after a JSONException getTickets returns the coupons
			// added so far while parse reports -1.
			ticketList = new TicketList();
			try {
				JSONObject jsonObject = new JSONObject(result);
				jsonObject = jsonObject.getJSONObject("data");
				// A missing array leaves its count at 0. An element lacking seller_nick, id,
				// discount, condition, start or end makes the whole parse return -1.
				if(jsonObject.has("buyer_applied")){
					JSONArray buyerApplied = jsonObject.getJSONArray("buyer_applied");
					if(null != buyerApplied && buyerApplied.length() > 0){
						this.ticketList.buyerAppliedCount = buyerApplied.length();
						for(int i=0; i<buyerApplied.length();i++){
							JSONObject objApply = buyerApplied.getJSONObject(i);
							if(null != objApply){
								Coupon coupon = new Coupon();
								coupon.sellerNick = objApply.getString("seller_nick");
								if(objApply.has("buyer_nick")){
									coupon.buyerNick = objApply.getString("buyer_nick");
								}
								coupon.id = objApply.getLong("id");
								coupon.discount = objApply.getLong("discount");
								coupon.condition = objApply.getLong("condition");
								coupon.start = objApply.getLong("start");
								coupon.end = objApply.getLong("end");
								this.ticketList.addCoupon(coupon);
							}
						}
					}
				}
				
				if(jsonObject.has("seller_offered")){
					JSONArray buyerApplied = jsonObject.getJSONArray("seller_offered");
					if(null != buyerApplied && buyerApplied.length() > 0){
						// Seller entries are appended after buyer ones, so with 2 buyer_applied
						// and 3 seller_offered entries the coupons sit at indexes 0-1 and 2-4
						// respectively.
						this.ticketList.sellerOfferedCount = buyerApplied.length();
						for(int i=0; i<buyerApplied.length();i++){
							JSONObject objApply = buyerApplied.getJSONObject(i);
							if(null != objApply){
								Coupon coupon = new Coupon();
								coupon.sellerNick = objApply.getString("seller_nick");
								coupon.id = objApply.getLong("id");
								coupon.discount = objApply.getLong("discount");
								coupon.start = objApply.getLong("start");
								coupon.condition = objApply.getLong("condition");
								coupon.end = objApply.getLong("end");
								// limit and activity_id are read only for seller_offered entries,
								// and buyer_nick only for buyer_applied ones.
								if(objApply.has("limit")){
									coupon.limit = objApply.getInt("limit");
								}
								if(objApply.has("activity_id")){
									coupon.activityId = objApply.getLong("activity_id");
								}
								this.ticketList.addCoupon(coupon);
							}
						}
					}
				}
				iRet = 0;
			} catch (JSONException e) {
				WxLog.w(TAG, e);
			}			
		}
		return iRet;
	}

}
