package com.ixtelin.online.data;

import java.io.Serializable;

/**
 * A delivery address of a user. is_default is 1 for the default address (AddressActivity moves
 * it). The other setters fill the one HttpUtilsHelp.addAddress and updateAddress send. Serializable, as it travels in the "content"
 * extra of AddAddress.
 */
public class Consignee implements Serializable {
	/**
	 * Names the address for updateAddress. A new Consignee has 0 until it is set.
	 */
	private int id;
	private int userId;
	private String name;
	private String phone;
	private String area;
	private String address;
	/**
	 * 1 marks the default address; any other value means it is not the default.
	 */
	private int is_default;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getIs_default() {
		return is_default;
	}

	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}
}
