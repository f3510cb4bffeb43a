package com.alibaba.mobileim.channel.contact;

/**
 * A shop coupon: money values in cents, times in seconds.
 */
public class Coupon {
	public String sellerNick;
	public String buyerNick;
	public long id;
	/**
	 * In cents, e.g. 500 is 5.00 off.
	 */
	public long discount;
	/** The least order value the coupon applies to. */
	public long condition;
	/**
	 * start and end are in seconds.
	 */
	public long start;
	public long end;
	public int limit;
	public long activityId;
}
