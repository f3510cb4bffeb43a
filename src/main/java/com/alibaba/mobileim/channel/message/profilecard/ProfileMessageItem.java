/*
 * Adds a profile card's user id, nick and avatar to a message. The setters are package-private, so
 * only code in this package, such as ProfileMessageCodec, fills them.
 */
package com.alibaba.mobileim.channel.message.profilecard;

import com.alibaba.mobileim.channel.message.MessageItem;

/**
 * A profile card: the user it recommends, with nick and avatar.
 */
public class ProfileMessageItem extends MessageItem {
	/**
	 * Set from the required userId. Nick and avatar stay null when the card JSON lacks them.
	 */
	private String cardUserId;
	private String cardNick;
	private String cardAvatar;

	public ProfileMessageItem(long msgId) {
		super(msgId);
	}

	public String getCardUserId() {
		return cardUserId;
	}

	void setCardUserId(String cardUserId) {
		this.cardUserId = cardUserId;
	}

	public String getCardNick() {
		return cardNick;
	}

	void setCardNick(String cardNick) {
		this.cardNick = cardNick;
	}

	public String getCardAvatar() {
		return cardAvatar;
	}

	void setCardAvatar(String cardAvatar) {
		this.cardAvatar = cardAvatar;
	}
}
