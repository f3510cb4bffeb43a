package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Intent;

import java.util.Map;

/**
 * Hears the result of an action: data, an intent to start, or an error.
 */
public interface IActionCallback {

	void onSuccess(Map<String, Object> result);

	/**
	 * ActionProxy passes request code 0 and an ACTION_VIEW intent.
	 */
	void onSuccessResultIntent(int requestCode, Intent data);

	void onError(int errorCode, String errorMessage);
}
