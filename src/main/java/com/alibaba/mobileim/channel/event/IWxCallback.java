package com.alibaba.mobileim.channel.event;

/**
 * Result callback of every channel request: one onSuccess or one onError per request, with any
 * onProgress reports before it.
 */
public interface IWxCallback {

	public void onSuccess(Object... result);

	public void onError(int code, String info);

	public void onProgress(int progress);

	/**
	 * Base for callbacks written in place.
	 */
	public static abstract class Stub implements IWxCallback {
	}
}
