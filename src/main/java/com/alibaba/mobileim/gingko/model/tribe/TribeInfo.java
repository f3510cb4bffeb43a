/*
 * Holds a tribe's id, name, icon, bulletin, type and enabled flag behind plain getters and
 * setters, with no checks on any value.
 */
package com.alibaba.mobileim.gingko.model.tribe;

/**
 * A tribe's fields; type 1 is a tribe the account has joined.
 */
public class TribeInfo implements Tribe {
	/**
	 * Zero until set; DefaultTribe fills it from the tribeId column.
	 */
	private long tribeId;
	private String name;
	private String icon;
	private String bulletin;
	private int tribeType;
	/**
	 * A new tribe starts enabled until setEnabled(false); the other fields start at zero or null.
	 */
	private boolean enabled = true;

	@Override
	public long getTribeId() {
		return tribeId;
	}

	public void setTribeId(long tribeId) {
		this.tribeId = tribeId;
	}

	@Override
	public String getTribeName() {
		return name;
	}

	public void setTribeName(String name) {
		this.name = name;
	}

	public String getTribeIcon() {
		return icon;
	}

	public void setTribeIcon(String icon) {
		this.icon = icon;
	}

	public String getBulletin() {
		return bulletin;
	}

	public void setBulletin(String bulletin) {
		this.bulletin = bulletin;
	}

	public int getTribeType() {
		return tribeType;
	}

	public void setTribeType(int tribeType) {
		this.tribeType = tribeType;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
