package com.ixtelin.online.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A cart item or order. userStatus is the cart's own check mark (0 checked, 1 not), kept only
 * on the phone; goodsattrs maps attribute name to the picked value; pay_time is the server's time
 * text and pay_way is 1 Alipay, 2 WeChat. Serializable, as orders go to SettlementActivity and
 * MyOrdersDes in the "content" extra.
 */
public class Order implements Serializable {
	private int id;
	private int goods_id;
	private String orderno;
	private String name;
	private String pic_path;
	private int count;
	private double discount_price;
	/**
	 * The cart keeps this at discount_price × count. For example, 15.0 × 2 gives 30.0.
	 */
	private double total_price;
	private HashMap<String, String> goodsattrs;
	/**
	 * 0 means the item can no longer be bought; the cart then fixes its count and picture.
	 */
	private int state;
	private String consignee_name;
	private String phone;
	private String area;
	private String address;
	private String pay_time;
	/**
	 * 1 Alipay, 2 WeChat; read through getPay_Way.
	 */
	private int pay_way;
	private String delivery_code;
	private String delivery_no;
	private boolean is_comment;
	/**
	 * 0 is the Java default, so an item parsed without this field starts checked.
	 */
	private int userStatus;

	public int getId() {
		return id;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public String getOrderno() {
		return orderno;
	}

	public String getName() {
		return name;
	}

	public String getPic_path() {
		return pic_path;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getDiscount_price() {
		return discount_price;
	}

	public double getTotal_price() {
		return total_price;
	}

	public void setTotal_price(double total_price) {
		this.total_price = total_price;
	}

	public HashMap<String, String> getGoodsattrs() {
		return goodsattrs;
	}

	public int getState() {
		return state;
	}

	public String getConsignee_name() {
		return consignee_name;
	}

	public String getPhone() {
		return phone;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public String getPay_time() {
		return pay_time;
	}

	public int getPay_Way() {
		return pay_way;
	}

	public String getDelivery_code() {
		return delivery_code;
	}

	public String getDelivery_no() {
		return delivery_no;
	}

	public boolean isIs_comment() {
		return is_comment;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}
}
