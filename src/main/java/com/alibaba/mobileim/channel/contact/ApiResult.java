/*
 * Result holder that ApiResultCallback fills from a response's code and msg keys.
 */
package com.alibaba.mobileim.channel.contact;

public class ApiResult {
	public int code;
	public String msg;
}
