package com.ixtelin.online.data;

/**
 * One province, city or zone row of the local area database: its name and sort index.
 */
public class AddressInfo {
	private String cityName;
	/**
	 * The sort index the area lists follow, not a row id.
	 */
	private int index;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
