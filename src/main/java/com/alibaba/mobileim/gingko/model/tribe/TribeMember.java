package com.alibaba.mobileim.gingko.model.tribe;

/**
 * A member of a tribe: user id, nick in the tribe, and role.
 */
public class TribeMember {
	/**
	 * The user id is fixed at creation; nick and role stay null until set.
	 */
	private final String uid;
	private String nick;
	private String role;

	public TribeMember(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
