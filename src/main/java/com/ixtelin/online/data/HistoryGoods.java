package com.ixtelin.online.data;

import java.util.List;

/**
 * A finished one-yuan or bargain sale, with the top list of cuts; end_time is the server's time
 * text. apply_status: 0 may apply again, 2 applied.
 */
public class HistoryGoods {
	private int id;
	private String pic_path;
	private double price;
	private double discount_price;
	private double min_price;
	/**
	 * Kept as the server's time text, not parsed.
	 */
	private String end_time;
	private int total_users;
	/**
	 * 0 may apply again and 2 has applied; no other value is named here.
	 */
	private int apply_status;
	/**
	 * Null if the reply leaves it out.
	 */
	private List<UserCutTopTen> list;

	public int getId() {
		return id;
	}

	public String getPic_path() {
		return pic_path;
	}

	public double getPrice() {
		return price;
	}

	public double getDiscount_price() {
		return discount_price;
	}

	public double getMin_price() {
		return min_price;
	}

	public String getEnd_time() {
		return end_time;
	}

	public int getTotal_users() {
		return total_users;
	}

	public int getApply_status() {
		return apply_status;
	}

	public List<UserCutTopTen> getList() {
		return list;
	}
}
