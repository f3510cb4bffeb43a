package com.ixtelin.online.data;

/**
 * A user's comment on goods or a subject. level is the score of 0-5 stars; createtime is the
 * time text the server sends.
 */
public class Comment {
	private int id;
	private int goods_id;
	private int goods_type;
	private String nickname;
	private String headshow;
	private String pic_path;
	private String content;
	/**
	 * A float from 0 to 5, so a fractional score such as 3.5 fits.
	 */
	private float level;
	/**
	 * Kept as the text the server sends; nothing here parses it.
	 */
	private String createtime;

	public int getId() {
		return id;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public int getGoods_type() {
		return goods_type;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadshow() {
		return headshow;
	}

	public void setHeadshow(String headshow) {
		this.headshow = headshow;
	}

	public String getPic_path() {
		return pic_path;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getLevel() {
		return level;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
