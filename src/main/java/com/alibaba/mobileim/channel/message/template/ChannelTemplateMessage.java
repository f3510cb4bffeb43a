package com.alibaba.mobileim.channel.message.template;

import com.alibaba.mobileim.channel.message.ChannelMessage;

/**
 * A template message: a layout id (tmpid) and layout (tmp) filled with title, summary, icon and
 * the action a click runs. TemplateParser fills the fields from the template JSON.
 */
public interface ChannelTemplateMessage extends ChannelMessage {

	public int getTmpid();

	/**
	 * Required in the JSON. TemplateParser fails without it.
	 */
	public void setTmpid(int tmpid);

	public String getTmp();

	public void setTmp(String tmp);

	public String getTitle();

	public void setTitle(String title);

	public String getSummary();

	public void setSummary(String summary);

	public String getIcon();

	public void setIcon(String icon);

	public String getGroupid();

	public void setGroupid(String groupid);

	/**
	 * The integer fields read as 0 when the JSON leaves them out.
	 */
	public int getGroupType();

	public void setGroupType(int groupType);

	public String getDegreeText();

	public void setDegreeText(String degreeText);

	public int getDegreeType();

	public void setDegreeType(int degreeType);

	/** Seconds. */
	public long getExpiretime();

	public void setExpiretime(long expiretime);

	public String getAction();

	public void setAction(String action);

	public String getUsertrackArgs();

	public void setUsertrackArgs(String usertrackArgs);

	public String getLayout();

	public void setLayout(String layout);

	/**
	 * No setter here, and TemplateParser does not fill it.
	 */
	public byte[] getData();
}
