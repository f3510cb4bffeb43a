package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Context;

/**
 * What an action call is given: its context, its uri ({"action": [..]}) and whether its answer
 * may come later, on the main thread.
 */
public class ActionParam {
	/**
	 * When true, the answer is posted and never arrives inside the call.
	 */
	private boolean async;
	private Context context;
	/**
	 * A JSON object string rather than a link; ActionProxy reads its "action" array.
	 */
	private String uri;

	public boolean isAsync() {
		return async;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
