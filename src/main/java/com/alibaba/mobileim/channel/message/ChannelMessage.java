package com.alibaba.mobileim.channel.message;

import java.util.List;

/**
 * A message as the channel receives it. The sub type tells the kind: 0 text, 1 image, 2 voice,
 * 4 gif, 6 image by md5, 7 tribe image, 8 geo, 17/66 plug-in, 52 profile card, 55 share, 65
 * template, -3 security tip.
 */
public interface ChannelMessage {

	public long getMsgId();

	/** Seconds. */
	public long getTime();

	/**
	 * MessageItem derives getAuthorName from this id.
	 */
	public String getAuthorId();

	/** The name the author is shown with. */
	public String getAuthorName();

	public int getSubType();

	public String getContent();

	/**
	 * In MessageItem, the byte array set by setContentData.
	 */
	public byte[] getBlob();

	/**
	 * May be null. MessageItem always returns null here.
	 */
	public String getFrom();

	public int getSecurity();

	public List<String> getSecurityTips();
}
