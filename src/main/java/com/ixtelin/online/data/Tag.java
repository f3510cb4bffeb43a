package com.ixtelin.online.data;

/**
 * A hot search word.
 */
public class Tag {
	/**
	 * The word itself, shown and searched as given.
	 */
	private String name;

	public String getName() {
		return name;
	}
}
