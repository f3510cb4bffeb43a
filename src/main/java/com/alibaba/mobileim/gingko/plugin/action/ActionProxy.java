package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the actions of a template message's tap: the first action that is a link (a uri with a
 * scheme) is answered with the intent that views it; with none, or a uri that can't be read, the
 * callback hears error 1. An async call answers on the main thread.
 */
public class ActionProxy {
	private static final ActionProxy instance = new ActionProxy();
	/**
	 * Bound to the main looper, so async answers run on the main thread whichever thread calls.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static ActionProxy getInstance() {
		return instance;
	}

	public void callAction(ActionParam param, final IActionCallback callback) {
		Intent intent = null;
		try {
			JSONArray actions = new JSONObject(param.getUri()).getJSONArray("action");
			// Stops at the first action with a scheme; later actions are never tried.
			for (int i = 0; i < actions.length() && intent == null; i++) {
				Uri uri = Uri.parse(actions.getString(i));
				if (!TextUtils.isEmpty(uri.getScheme())) {
					// NEW_TASK lets the intent start from a context that is not an activity.
					intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			}
		} catch (JSONException e) {
			// Unreadable JSON gives the same error 1 as having no link.
			intent = null;
		}
		final Intent result = intent;
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				if (result != null) {
					callback.onSuccessResultIntent(0, result);
				} else {
					callback.onError(1, "no action to run");
				}
			}
		};
		if (param.isAsync()) {
			handler.post(answer);
		} else {
			// A sync call answers on the caller's thread before callAction returns.
			answer.run();
		}
	}
}
