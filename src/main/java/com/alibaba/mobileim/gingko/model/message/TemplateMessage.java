package com.alibaba.mobileim.gingko.model.message;

import android.database.Cursor;

import com.alibaba.mobileim.channel.message.template.ChannelTemplateMessage;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.FlexGridTemplateMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A template message (sub type 65): a layout filled with title, summary, icon and the action a
 * click runs. The template's JSON is kept as the message's blob (getData), and its fields are
 * read from it with TemplateParser.
 */
public class TemplateMessage extends Message implements ChannelTemplateMessage {
	/**
	 * Kept fixed so that serialized messages stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private int tmpid;
	private String tmp;
	private String title;
	private String summary;
	private String icon;
	private String groupid;
	private int groupType;
	private String degreeText;
	private int degreeType;
	private long expiretime;
	private String action;
	private String usertrackArgs;
	private String layout;

	public TemplateMessage() {
	}

	public TemplateMessage(Cursor cursor) {
		super(cursor);
	}

	public int getTmpid() {
		return tmpid;
	}

	public void setTmpid(int tmpid) {
		this.tmpid = tmpid;
	}

	public String getTmp() {
		return tmp;
	}

	public void setTmp(String tmp) {
		this.tmp = tmp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public String getDegreeText() {
		return degreeText;
	}

	public void setDegreeText(String degreeText) {
		this.degreeText = degreeText;
	}

	public int getDegreeType() {
		return degreeType;
	}

	public void setDegreeType(int degreeType) {
		this.degreeType = degreeType;
	}

	public long getExpiretime() {
		return expiretime;
	}

	public void setExpiretime(long expiretime) {
		this.expiretime = expiretime;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getUsertrackArgs() {
		return usertrackArgs;
	}

	public void setUsertrackArgs(String usertrackArgs) {
		this.usertrackArgs = usertrackArgs;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	/**
	 * Reads and writes go straight to the inherited blob; no field of this class holds the data.
	 */
	public byte[] getData() {
		return getBlob();
	}

	public void setData(byte[] data) {
		setBlob(data);
	}

	/**
	 * The template's content (tmp, JSON) read as its message: a flex grid for template 20014, else
	 * its common part; null when there is none or it can't be read.
	 */
	public BaseTemplateMsg getTemplateMsg() {
		// No template content means no message; tmp is never parsed from the blob here.
		if (tmp == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(tmp);
			// Only template id 20014 is read as a flex grid; every other id gets just the common
			// part, whatever its JSON holds. A 20014 template without a "view" object throws
			// JSONException, so it also returns null.
			return tmpid == 20014 ? new FlexGridTemplateMsg(json) : new BaseTemplateMsg(json);
		} catch (JSONException e) {
			// A template that can't be read is logged and treated as absent instead of failing the
			// caller.
			WxLog.w("TemplateMessage", e);
			return null;
		}
	}
}
