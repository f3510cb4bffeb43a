/*
 * Stores a template message's layout fields beside the base message's fields. Each accessor reads
 * or writes one field with no checks. The raw template bytes are kept apart from MessageItem's
 * blob, and they can be set only through this class.
 */
package com.alibaba.mobileim.channel.message.template;

import com.alibaba.mobileim.channel.message.MessageItem;

public class TemplateMsg extends MessageItem implements ChannelTemplateMessage {
	/**
	 * Stays 0 until it is set. TemplateParser reads tmpid first, and if the JSON lacks it, the
	 * parser returns -1 before any field is touched.
	 */
	private int tmpid;
	/**
	 * The string fields get null, not an empty string, when the JSON lacks them, because the
	 * parser passes null as optString's fallback.
	 */
	private String tmp;
	private String title;
	private String summary;
	private String icon;
	private String groupid;
	/**
	 * groupType and degreeType become 0 when the JSON lacks them, because the parser uses optInt,
	 * so 0 also means absent.
	 */
	private int groupType;
	private String degreeText;
	private int degreeType;
	/**
	 * Seconds. It is 0 when the template JSON has no expiretime, because the parser reads it with
	 * optLong.
	 */
	private long expiretime;
	private String action;
	private String usertrackArgs;
	private String layout;
	/**
	 * This array is separate from MessageItem's contentData, so getBlob and getData return
	 * different arrays.
	 */
	private byte[] data;

	public TemplateMsg(long msgId) {
		super(msgId);
	}

	@Override
	public int getTmpid() {
		return tmpid;
	}

	@Override
	public void setTmpid(int tmpid) {
		this.tmpid = tmpid;
	}

	@Override
	public String getTmp() {
		return tmp;
	}

	@Override
	public void setTmp(String tmp) {
		this.tmp = tmp;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getSummary() {
		return summary;
	}

	@Override
	public void setSummary(String summary) {
		this.summary = summary;
	}

	@Override
	public String getIcon() {
		return icon;
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public String getGroupid() {
		return groupid;
	}

	@Override
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	@Override
	public int getGroupType() {
		return groupType;
	}

	@Override
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	@Override
	public String getDegreeText() {
		return degreeText;
	}

	@Override
	public void setDegreeText(String degreeText) {
		this.degreeText = degreeText;
	}

	@Override
	public int getDegreeType() {
		return degreeType;
	}

	@Override
	public void setDegreeType(int degreeType) {
		this.degreeType = degreeType;
	}

	@Override
	public long getExpiretime() {
		return expiretime;
	}

	@Override
	public void setExpiretime(long expiretime) {
		this.expiretime = expiretime;
	}

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String getUsertrackArgs() {
		return usertrackArgs;
	}

	@Override
	public void setUsertrackArgs(String usertrackArgs) {
		this.usertrackArgs = usertrackArgs;
	}

	@Override
	public String getLayout() {
		return layout;
	}

	@Override
	public void setLayout(String layout) {
		this.layout = layout;
	}

	@Override
	public byte[] getData() {
		return data;
	}

	/**
	 * This setter is not part of ChannelTemplateMessage, so only code holding a TemplateMsg can
	 * set the bytes. The array is kept as passed, not copied.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
}
