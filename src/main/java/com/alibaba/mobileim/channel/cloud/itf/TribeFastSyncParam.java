package com.alibaba.mobileim.channel.cloud.itf;

/**
 * A tribe sync limited by filter ("unread": only messages the account has not read).
 */
public class TribeFastSyncParam extends TribeSyncParam {

	/**
	 * "unread" limits the sync to unread messages. The range and paging fields are those of
	 * TribeSyncParam.
	 */
	public void setFilter(String filter) {
		put("filter", filter);
	}

	public void setSyncFlag(String syncFlag) {
		put("syncFlag", syncFlag);
	}

	public void setMode(String mode) {
		put("mode", mode);
	}

	public void setFastFlag(int fastFlag) {
		put("fastFlag", fastFlag);
	}
}
