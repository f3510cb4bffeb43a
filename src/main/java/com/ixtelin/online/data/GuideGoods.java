/*
 * Holds one goods record for the list and detail screens. Every field is private and read through
 * a getter. Only the counts save_num and not_save_num and the user's marks is_click and is_collect
 * have setters, so those are the only values a caller can change once the record is filled. No
 * constructor is declared, so numbers start at 0, booleans at false and the rest at null until
 * filled.
 */
package com.ixtelin.online.data;

import java.io.Serializable;
import java.util.List;

/**
 * Goods as every goods list and detail reply carries them: prices, counts, the one-yuan and
 * bargain state (ms is the time left in milliseconds), the user's own marks (is_click: 0 none, 1
 * like, 2 dislike; is_collect) and, for shop goods, its attributes. Serializable, as goods travel
 * in the "content" extra.
 */
public class GuideGoods implements Serializable {
	private int id;
	private String name;
	private String summary;
	private String content;
	private String pic_path;
	private String home_pic;
	private double price;
	private double discount_price;
	private double base_price;
	private double min_price;
	private double save_money;
	/**
	 * These counts are kept as text rather than numbers, so a caller doing arithmetic on them must
	 * parse them first.
	 */
	private String save_num;
	private String not_save_num;
	private String quality;
	private String tag_id;
	private int type;
	private int state;
	private String createtime;
	private long sort_time;
	/**
	 * A long, since a span in milliseconds soon outgrows an int: for example, 30 days is
	 * 2592000000 ms, more than the int limit of 2147483647.
	 */
	private long ms;
	private int stock_num;
	private int goods_num;
	private int buy_count;
	private int cut_count;
	private double cut_amount;
	/**
	 * is_cut is a true boolean, while the is_buy, is_guide and is_ship flags below are ints.
	 */
	private boolean is_cut;
	private int is_buy;
	private int is_guide;
	private int is_ship;
	private int is_click;
	private boolean is_collect;
	private String item_id;
	private int item_type;
	/**
	 * Both lists read null when not filled, and iterating them without a check then throws
	 * NullPointerException.
	 */
	private List<BargainPersion> list;
	private List<Attr> attrs;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public String getContent() {
		return content;
	}

	public String getPic_path() {
		return pic_path;
	}

	public String getHome_pic() {
		return home_pic;
	}

	public double getPrice() {
		return price;
	}

	public double getDiscount_price() {
		return discount_price;
	}

	public double getBase_price() {
		return base_price;
	}

	public double getMin_price() {
		return min_price;
	}

	public double getSave_money() {
		return save_money;
	}

	public String getSave_num() {
		return save_num;
	}

	public void setSave_num(String save_num) {
		this.save_num = save_num;
	}

	public String getNot_save_num() {
		return not_save_num;
	}

	public void setNot_save_num(String not_save_num) {
		this.not_save_num = not_save_num;
	}

	public String getQuality() {
		return quality;
	}

	public String getTag_id() {
		return tag_id;
	}

	public int getType() {
		return type;
	}

	public int getState() {
		return state;
	}

	public String getCreatetime() {
		return createtime;
	}

	public long getSort_time() {
		return sort_time;
	}

	public long getMs() {
		return ms;
	}

	public int getStock_num() {
		return stock_num;
	}

	public int getGoods_num() {
		return goods_num;
	}

	public int getBuy_count() {
		return buy_count;
	}

	public int getCut_count() {
		return cut_count;
	}

	public double getCut_amount() {
		return cut_amount;
	}

	public boolean isIs_cut() {
		return is_cut;
	}

	public int getIs_buy() {
		return is_buy;
	}

	public int getIs_guide() {
		return is_guide;
	}

	public int getIs_ship() {
		return is_ship;
	}

	public int getIs_click() {
		return is_click;
	}

	/**
	 * Overwrites the mark in place, so every holder of a reference to this same GuideGoods sees
	 * the new value.
	 */
	public void setIs_click(int is_click) {
		this.is_click = is_click;
	}

	public boolean isIs_collect() {
		return is_collect;
	}

	public void setIs_collect(boolean is_collect) {
		this.is_collect = is_collect;
	}

	public String getItem_id() {
		return item_id;
	}

	public int getItem_type() {
		return item_type;
	}

	public List<BargainPersion> getList() {
		return list;
	}

	public List<Attr> getAttrs() {
		return attrs;
	}
}
