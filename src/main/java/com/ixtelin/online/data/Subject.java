/*
 * Holds one subject record with its counts. Only praises, shares and is_praises have setters, so a
 * screen can update the praise and share state of the shown object in place, while name, content,
 * picture and comment count stay as they were filled.
 */
package com.ixtelin.online.data;

/**
 * A subject (a themed article with goods), its counts and whether the user praised it.
 */
public class Subject {
	private int id;
	private String name;
	private String content;
	private String pic_path_thumb;
	private int comments;
	private int praises;
	private int shares;
	private boolean is_praises;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getPic_path_thumb() {
		return pic_path_thumb;
	}

	public int getComments() {
		return comments;
	}

	public int getPraises() {
		return praises;
	}

	public void setPraises(int praises) {
		this.praises = praises;
	}

	public int getShares() {
		return shares;
	}

	public void setShares(int shares) {
		this.shares = shares;
	}

	public boolean isIs_praises() {
		return is_praises;
	}

	public void setIs_praises(boolean is_praises) {
		this.is_praises = is_praises;
	}
}
