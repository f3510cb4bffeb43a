package com.alibaba.mobileim.channel.message;

/**
 * An image named by its file hash; messages that carried only the hash are completed from it.
 */
public interface Md5ImageMessage extends ImageMessage {

	/**
	 * In MessageItem this is the value set by setFileName, not a separate hash field.
	 */
	public String getMd5();
}
