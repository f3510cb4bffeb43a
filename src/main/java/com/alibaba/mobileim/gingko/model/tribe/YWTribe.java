package com.alibaba.mobileim.gingko.model.tribe;

/**
 * A tribe (group chat) as the app sees it.
 */
public interface YWTribe {

	/**
	 * A long here, stored as an INTEGER in the tribes table.
	 */
	long getTribeId();

	String getTribeName();
}
