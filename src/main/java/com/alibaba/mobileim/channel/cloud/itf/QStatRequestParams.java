package com.alibaba.mobileim.channel.cloud.itf;

/**
 * Opens (1) or closes (0) message roaming for the account.
 */
public class QStatRequestParams extends CloudParam {

	/**
	 * The value is sent unchecked: 1 opens roaming, 0 closes it.
	 */
	public void setStat(int stat) {
		put("stat", stat);
	}
}
