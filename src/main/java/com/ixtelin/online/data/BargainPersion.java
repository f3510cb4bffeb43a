package com.ixtelin.online.data;

import java.io.Serializable;

/**
 * One user in a bargain goods' top list: nickname and the amount cut. Serializable, as it is part
 * of GuideGoods.
 */
public class BargainPersion implements Serializable {
	private String nickname;
	/**
	 * The amount this user cut, not the goods price.
	 */
	private double price;

	public String getNickname() {
		return nickname;
	}

	public double getPrice() {
		return price;
	}
}
