package com.alibaba.mobileim.gingko.model.tribe;

/**
 * A tribe the model keeps: enabled when its messages are received.
 */
public interface Tribe extends YWTribe {

	/**
	 * False means this tribe's messages are not received.
	 */
	boolean isEnabled();
}
