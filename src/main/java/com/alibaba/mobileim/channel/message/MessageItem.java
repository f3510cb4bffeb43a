/*
 * A single mutable message class that implements every media interface, so it can carry text,
 * image, voice or geo content. Fields that a kind of message does not use keep their defaults: 0,
 * 0.0 or null. Most accessors just read or write one field. getAuthorName is derived from
 * authorId, getMd5 reads the file name, and getFrom returns null. Subclasses add fields for cards,
 * shares and templates.
 */
package com.alibaba.mobileim.channel.message;

import com.alibaba.mobileim.channel.util.AccountUtils;

import java.util.List;

/**
 * The channel's message: what the parsers fill from the server's packets.
 */
public class MessageItem implements ChannelContentMessage {
	/**
	 * msgId is 0 unless the constructor or setMsgId gives it. Nothing here keeps it unique.
	 */
	private long msgId;
	/**
	 * Stored as given. ChannelMessage reads it as seconds, so a value in milliseconds would be
	 * 1000 times too large.
	 */
	private long time;
	private String authorId;
	private int subType;
	private String content;
	private String previewUrl;
	private int width;
	private int height;
	/**
	 * One field answers getFileSize for both ImageMessage and AudioMessage, because both declare
	 * the same method.
	 */
	private int fileSize;
	/**
	 * Seconds, the same as AudioMessage.getPlayTime.
	 */
	private int playTime;
	private int security;
	/**
	 * The list is stored as passed and is not copied, so later changes made by the caller show
	 * through getSecurityTips.
	 */
	private List<String> securityTips;
	/**
	 * This field also answers getMd5, so setFileName sets the value that getMd5 returns.
	 */
	private String fileName;
	private String mimeType;
	private String userId;
	private String userName;
	/**
	 * The array is stored and returned as is, with no copy, so a change made by either side shows
	 * through getBlob.
	 */
	private byte[] contentData;
	/**
	 * Latitude and longitude default to 0.0, which looks the same as a real point at 0,0.
	 */
	private double latitude;
	private double longitude;

	/**
	 * Leaves msgId at 0.
	 */
	public MessageItem() {
	}

	public MessageItem(long msgId) {
		this.msgId = msgId;
	}

	@Override
	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	@Override
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	/** The author's id without its site prefix: the server sends no names with messages. */
	@Override
	public String getAuthorName() {
		// Derived again on each call, so it follows any later setAuthorId.
		return AccountUtils.getShortUserID(authorId);
	}

	@Override
	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	@Override
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getImagePreUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	@Override
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	@Override
	public int getSecurity() {
		return security;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	@Override
	public List<String> getSecurityTips() {
		return securityTips;
	}

	public void setSecurityTips(List<String> securityTips) {
		this.securityTips = securityTips;
	}

	/** The hash file name of an image sent by hash. */
	@Override
	public String getMd5() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public byte[] getBlob() {
		return contentData;
	}

	public void setContentData(byte[] contentData) {
		this.contentData = contentData;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Channel messages carry no origin tag; the model sets its own. */
	@Override
	public String getFrom() {
		return null;
	}
}
