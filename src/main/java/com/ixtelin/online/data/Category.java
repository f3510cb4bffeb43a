package com.ixtelin.online.data;

/**
 * A goods category (a tab of the home and list screens).
 */
public class Category {
	/**
	 * The category key; name is the tab title.
	 */
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
