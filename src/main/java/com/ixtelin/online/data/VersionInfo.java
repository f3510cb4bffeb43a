package com.ixtelin.online.data;

/**
 * The newest app version: name and code to compare with the installed one, the download url
 * (relative to SystemInfo.IMAGE_BASE_URL) and the change notes.
 */
public class VersionInfo {
	private String name;
	/**
	 * Compare this int, not name, with the installed version code. For example, 12 is newer than
	 * 9.
	 */
	private int code;
	private String url;
	private String content;

	public String getName() {
		return name;
	}

	public int getCode() {
		return code;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}
}
