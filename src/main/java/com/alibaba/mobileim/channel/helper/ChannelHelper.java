package com.alibaba.mobileim.channel.helper;

/**
 * The roles a message of the model plays for the channel: what it listens to while it is sent
 * (Listener) and answers to (Callback).
 */
public class ChannelHelper {

	/**
	 * Marker interfaces without methods; they only tag a role.
	 */
	public interface Listener {
	}

	public interface Callback {
	}
}
