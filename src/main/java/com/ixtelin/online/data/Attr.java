package com.ixtelin.online.data;

import java.io.Serializable;
import java.util.List;

/**
 * A goods attribute (e.g. size) with the values a buyer picks from; the ids of the picked values
 * are sent with the cart item. Serializable, as it is part of GuideGoods.
 */
public class Attr implements Serializable {
	private int id;
	private String name;
	/**
	 * Null when the reply has no values, as Gson leaves missing fields unset.
	 */
	private List<Value> values;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Value> getValues() {
		return values;
	}

	/**
	 * One value of an attribute, e.g. "XL".
	 */
	public static class Value implements Serializable {
		/**
		 * The id, not the name, is sent with the cart item.
		 */
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
