package com.taobao.tae.sdk.openim;

import com.taobao.tae.sdk.api.IOpenWxUiApi;

/**
 * The IM UI API the IM plug-in registers with the SDK, for the app key it was started with.
 */
public class OpenWXUiApiImpl implements IOpenWxUiApi {
	private final String appKey;

	public OpenWXUiApiImpl(String appKey) {
		this.appKey = appKey;
	}
}
