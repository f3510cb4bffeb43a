/*
 * Contract for something that exposes a long score and a String label.
 */
package com.alibaba.mobileim.channel.contact;

public interface RankInfo {
	public long getScore();
	public String getLabel();
}
