/*
 * Holds a profile's shop flags and extra JSON, set through package-private setters by code in this
 * package. The ints stay 0 until they are set.
 */
package com.alibaba.mobileim.channel.profile;

import org.json.JSONObject;

/**
 * The shop settings of an account's profile.
 */
class ProfileShopImpl implements ProfileShop {
	private int verifyFlag;
	private int logisEnable;
	private int hotBuyEnable;
	/**
	 * The JSONObject is kept as passed, not copied, so later changes to it show here.
	 */
	private JSONObject extMsg;

	void setVerifyFlag(int verifyFlag) {
		this.verifyFlag = verifyFlag;
	}

	void setLogisEnable(int logisEnable) {
		this.logisEnable = logisEnable;
	}

	void setHotBuyEnable(int hotBuyEnable) {
		this.hotBuyEnable = hotBuyEnable;
	}

	void setExtMsg(JSONObject extMsg) {
		this.extMsg = extMsg;
	}
}
