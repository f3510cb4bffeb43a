package com.ixtelin.online.data;

/**
 * The result of one bargain cut: the amount taken off.
 */
public class CutPriceBean {
	/**
	 * The amount this cut took off, not the new price.
	 */
	private double price;

	public double getPrice() {
		return price;
	}
}
