package com.ixtelin.online.data;

import java.io.Serializable;

/**
 * A contact read from the phone book or the SIM card. Serializable, as it is handed back in an
 * Intent extra.
 */
public class LocalContactsInfo implements Serializable {
	/**
	 * Has a setter but no getter; the id only travels with the serialized object.
	 */
	private long id;
	private String name;
	private String mobile;

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
