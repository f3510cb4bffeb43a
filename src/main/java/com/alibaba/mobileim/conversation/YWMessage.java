package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.message.MessageItem;

import java.io.Serializable;
import java.util.List;

/**
 * A message of a conversation as the app sees it. Times are in seconds (getTimeInMillisecond
 * gives milliseconds); author ids carry their site prefix, getAuthorUserId is without it. It is
 * the channel's message too: the conversation list takes the model's messages as MessageItems.
 */
public abstract class YWMessage extends MessageItem implements Serializable {
	/**
	 * YWMessage is Serializable and extends MessageItem, so a message object can be passed on
	 * whole.
	 */
	private static final long serialVersionUID = 1L;

	public abstract long getMsgId();

	public abstract String getConversationId();

	public abstract long getTime();

	public abstract long getTimeInMillisecond();

	public abstract String getAuthorId();

	public abstract String getAuthorName();

	public abstract String getAuthorUserId();

	public abstract String getAuthorUserName();

	/**
	 * YWMessageChannel makes 0 for text, 1 for a picture, 2 for voice and 4 for a GIF smiley.
	 */
	public abstract int getSubType();

	public abstract String getContent();

	public abstract void setContent(String content);

	public abstract byte[] getBlob();

	public abstract String getImagePreUrl();

	/**
	 * YWMessageChannel.createImageMessag puts the thumbnail path here.
	 */
	public abstract void setPreviewUrl(String url);

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getFileSize();

	/**
	 * This is in seconds, as createAudioMessage sets it.
	 */
	public abstract int getPlayTime();

	public abstract String getMimeType();

	public abstract double getLatitude();

	public abstract double getLongitude();

	public abstract String getFrom();

	public abstract int getSecurity();

	public abstract List<String> getSecurityTips();

	/**
	 * A stored value outside 0 to 3 reads back as init.
	 */
	public abstract YWMessageType.SendState getHasSend();

	public abstract YWMessageBody getMessageBody();
}
