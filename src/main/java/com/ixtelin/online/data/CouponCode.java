package com.ixtelin.online.data;

/**
 * A checked coupon code: the goods it is for, its price off, and obj_id, the cart item it was
 * applied to.
 */
public class CouponCode {
	private int id;
	private int goods_id;
	/**
	 * Set on the phone once the code is applied, tying the price off to that cart item.
	 */
	private int obj_id;
	private double price;

	public int getId() {
		return id;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public int getObj_id() {
		return obj_id;
	}

	public void setObj_id(int obj_id) {
		this.obj_id = obj_id;
	}

	public double getPrice() {
		return price;
	}
}
