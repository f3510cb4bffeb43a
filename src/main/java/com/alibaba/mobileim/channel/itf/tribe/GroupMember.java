/*
 * Holds one tribe member's uid, nick and role strings; MemberListPacket.fromJson creates and fills
 * one for each element of a member list reply.
 */
package com.alibaba.mobileim.channel.itf.tribe;

public class GroupMember {
	private String uid;
	private String nick;
	private String role;
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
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
