package com.ixtelin.online.data;

/**
 * The reply to a WeChat-pay order: the order number it was made under.
 */
public class WxParam {
	/**
	 * The order number the WeChat payment was made under.
	 */
	private String orderNo;

	public String getOrderNo() {
		return orderNo;
	}
}
