/*
 * Holds one tribe's fields for two readers. TribeListPacket fills name, icon, recvFlag, tid and
 * sign, while TribeInfoPacket fills tid, name, icon, bulletin, status and memberCount. The status
 * value has only a setter and lastModified has only a getter in this class.
 */
package com.alibaba.mobileim.channel.itf.tribe;

public class TribeInfo {
	private long tid;
	private String icon;
	private int recvFlag;
	private String name;
	private String sign;
	private String bulletin;
	
	private int memberCount;
	/**
	 * TribeInfoPacket.toJson reads this value and sends it as the lastModified field.
	 */
	private int lastModified;
	private int status;

	public long getTid() {
		return tid;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getRecvFlag() {
		return recvFlag;
	}
	public void setRecvFlag(int recvFlag) {
		this.recvFlag = recvFlag;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public int getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	
	public int getLastModified() {
		return lastModified;
	}
	public String getBulletin() {
		return bulletin;
	}
	public void setBulletin(String bulletin) {
		this.bulletin = bulletin;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
