/*
 * Carries one entry of three values: a goods price, a cut price and a nickname. The prices are
 * boxed Double, so each stays null until it is set, and unboxing a null throws
 * NullPointerException.
 */
package com.ixtelin.online.data;

public class UserCutTopTen {
	private Double goods_price;
	private Double cut_price;
	private String nickname;
	
	public Double getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(Double goods_price) {
		this.goods_price = goods_price;
	}
	public Double getCut_price() {
		return cut_price;
	}
	public void setCut_price(Double cut_price) {
		this.cut_price = cut_price;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	

}
