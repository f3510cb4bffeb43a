package com.alibaba.mobileim.channel.contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupons from both lists, stored together in one list.
 */
public class TicketList {
	/**
	 * Number of coupons in the buyer_applied list
	 */
	public int buyerAppliedCount;
	/**
	 * Number of coupons in the seller_offered list
	 */
	public int sellerOfferedCount;
	/**
	 * Holds the buyer_applied entries first, then the seller_offered ones.
	 */
	private List<Coupon> coupons = new ArrayList<Coupon>();
	void addCoupon(Coupon coupon){
		coupons.add(coupon);
	}
	public List<Coupon> getCoupons(){
		return coupons;
	}
}
