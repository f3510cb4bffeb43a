/*
 * Pairs a contact's user id with its latest time for ranking: getScore returns the time and
 * getLabel the id.
 */
package com.alibaba.mobileim.channel.cloud.contact;

import com.alibaba.mobileim.channel.contact.RankInfo;

/**
 * 最近的联系人，用于联系人排序
 *
 */
public class RecentContact implements RankInfo{
	
	private String userId;
	private long time;//对应到getScore
	
	/**
	 * Instances can only be created in this package or by subclasses.
	 */
	protected RecentContact(){
		
	}
	@Override
	public long getScore() {
		return time;
	}

	@Override
	public String getLabel() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
