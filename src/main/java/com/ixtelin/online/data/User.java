package com.ixtelin.online.data;

/**
 * The logged-in user as the server sends it at login or registration; stored as JSON in the
 * "config_user_info" preferences. token goes with every request. sex: 0 male, else female.
 */
public class User {
	private int id;
	/**
	 * Sent with every request made for this user.
	 */
	private String token;
	private String phone;
	private String nickname;
	private String headshow;
	private String email;
	private String birthday;
	/**
	 * Only 0 means male; every other value, not just 1, counts as female.
	 */
	private int sex;

	public int getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public String getPhone() {
		return phone;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadshow() {
		return headshow;
	}

	public String getEmail() {
		return email;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getSex() {
		return sex;
	}
}
