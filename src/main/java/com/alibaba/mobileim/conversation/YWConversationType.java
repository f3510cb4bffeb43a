package com.alibaba.mobileim.conversation;

/**
 * The kind of a conversation; the value is what the conversation table stores.
 */
public enum YWConversationType {
	/**
	 * These numbers are stored, so they must not change. A stored number that matches none reads
	 * back as unknow.
	 */
	unknow(0), P2P(1), Tribe(2), SHOP(3), Custom(4);

	private final int value;

	YWConversationType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** The type stored as value, or unknow. */
	public static YWConversationType valueOf(int value) {
		for (YWConversationType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return unknow;
	}
}
