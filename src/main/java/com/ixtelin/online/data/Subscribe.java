/*
 * Holds one record as plain fields: integer counters (shares, products, hits, praises, comments),
 * an integer state, a shop id, two boolean flags, and strings for names, text, slogan, creation
 * time and picture paths. Each field has a getter and setter that store and return the value
 * unchanged with no checks, so any int, including negatives, and any String, including null, is
 * accepted. The boolean fields use is-prefixed getters, which gives the doubled names
 * isIs_subscribe and isIs_praises. The class implements Serializable, and all of its fields are
 * primitives or Strings, so instances can go through Java serialization as they are. toString is
 * the only method with logic.
 */
package com.ixtelin.online.data;

import java.io.Serializable;

public class Subscribe implements Serializable{
	private int id;
	private int shop_id;
	private int shares;
	private boolean is_subscribe;
	private int products;
	private int hits;
	private int praises;
	private int state;
	private String bg_pic_path;
	private String pic_path_thumb;
	private String name;
	private String pic_path;
	private String des;
	private String title;
	private int comments;
	private String content;
	private boolean is_praises;
	/**
	 * Stored as a String and never parsed, so getCreatetime returns whatever text the setter
	 * received.
	 */
	private String createtime ;
	private String slogan;
	
	
	
	/**
	 * Builds one line that starts with [Subscribe], followed by ", name = value" pairs in
	 * declaration order, for example "[Subscribe], id = 3, shop_id = 7, ...". createtime and
	 * slogan are left out, so two objects that differ only in those fields print the same text.
	 * Null strings appear as "null" through string concatenation.
	 */
	@Override
	public String toString(){
		StringBuffer sb =  new StringBuffer("[Subscribe]");
		sb.append(", id = " + id)
		.append(", shop_id = " + shop_id)
		.append(", shares = " + shares)
		.append(", is_subscribe = " + is_subscribe)
		.append(", products = " + products)
		.append(", hits = " + hits)
		.append(", praises = " + praises)
		.append(", state = " + state)
		.append(", bg_pic_path = " + bg_pic_path)
		.append(", pic_path_thumb = " + pic_path_thumb)
		.append(", name = " + name)
		.append(", pic_path = " + pic_path)
		.append(", des = " + des)
		.append(", title = " + title)
		.append(", comments = " + comments)
		.append(", content = " + content)
		.append(", is_praises = " + is_praises)
		;
		return sb.toString();
	}
	

	
	
	public int getShop_id() {
		return shop_id;
	}


	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}


	/**
	 * The getter name doubles the is prefix because the field itself is named is_praises. The same
	 * happens with isIs_subscribe.
	 */
	public boolean isIs_praises() {
		return is_praises;
	}


	public void setIs_praises(boolean is_praises) {
		this.is_praises = is_praises;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}

	public boolean isIs_subscribe() {
		return is_subscribe;
	}

	public void setIs_subscribe(boolean is_subscribe) {
		this.is_subscribe = is_subscribe;
	}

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

	public String getPic_path() {
		return pic_path;
	}

	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}


	public String getCreatetime() {
		return createtime;
	}


	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getShares() {
		return shares;
	}

	public void setShares(int shares) {
		this.shares = shares;
	}

	public int getProducts() {
		return products;
	}

	public void setProducts(int products) {
		this.products = products;
	}



	public int getHits() {
		return hits;
	}



	public void setHits(int hits) {
		this.hits = hits;
	}



	public int getPraises() {
		return praises;
	}



	public void setPraises(int praises) {
		this.praises = praises;
	}



	public int getState() {
		return state;
	}



	public void setState(int state) {
		this.state = state;
	}



	public int getComments() {
		return comments;
	}



	public void setComments(int comments) {
		this.comments = comments;
	}



	public String getBg_pic_path() {
		return bg_pic_path;
	}



	public void setBg_pic_path(String bg_pic_path) {
		this.bg_pic_path = bg_pic_path;
	}



	public String getPic_path_thumb() {
		return pic_path_thumb;
	}



	public void setPic_path_thumb(String pic_path_thumb) {
		this.pic_path_thumb = pic_path_thumb;
	}



	public String getSlogan() {
		return slogan;
	}



	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}
	
}
