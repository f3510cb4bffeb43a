package com.ixtelin.online.data;

/**
 * One message of the feedback thread; user_id 0 marks a reply from the shop.
 */
public class Feedback {
	private int id;
	/**
	 * 0 marks a reply from the shop; any other value is a user id.
	 */
	private int user_id;
	private String headshow;
	private String content;
	private String createtime;

	public int getId() {
		return id;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getHeadshow() {
		return headshow;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}
}
