/*
 * Base activity that records two timing events through UTWrapper and finishes itself when it
 * receives a local clear broadcast. The first event is the delay from onCreate until a posted
 * runnable runs. The second is the visible time between onCreate or onResume and onPause. Before
 * the activity is attached, it swaps in resources and a class loader supplied by YWChannel when
 * they are present. Most system services are routed to the application context.
 */
package com.alibaba.mobileim.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.util.UTWrapper;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.WxMemoryManager;

import java.lang.reflect.Field;

/**
 * 类说明：基类Activity
 * <p>=======================================
 */
public class BaseActivity extends TBSActivity {

	private static final String TAG = BaseActivity.class.getSimpleName();
	protected String mUrl;
	private Handler mHandler = new Handler();
	public static final String THIRD_APP_BUNDLE = "third_app_bundle";
	public static final String ONSAVEINSTANCESTATE = "onSaveInstanceState";
	public static final String ACTION_THIRD_APP = "action_thirdApp";
	private long mInPageStartTime;
	long mStartTime;

	/**
	 * This runs on the main handler after the current onCreate work finishes. Its duration is
	 * therefore the time from onCreate until the looper reaches this runnable.
	 */
	private Runnable mGetCreateTimeRunnable = new Runnable() {
		@Override
		public void run() {
			long duration = SystemClock.elapsedRealtime() - mStartTime;
			UTWrapper.commitCustomUTEvent(mPageName,
					65135, false, "switch",
					mPageName, String.valueOf(duration), null);
		};
	};

	protected DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before posting, so the runnable reads this start time.
		mStartTime = SystemClock.elapsedRealtime();
		mHandler.post(mGetCreateTimeRunnable);
		// Starts the in-page timer. onPause reports it and resets it to zero, and onResume
		// restarts it only from zero, so each visible period is reported once.
		mInPageStartTime = SystemClock.elapsedRealtime();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CLEAR_ACTIVITY);
		// The receiver is unregistered in onDestroy. Each instance listens only for
		// ACTION_CLEAR_ACTIVITY.
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(mReceiver, filter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mInPageStartTime == 0) {
			mInPageStartTime = SystemClock.elapsedRealtime();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WxLog.d(TAG, "onDestroy");

		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(mReceiver);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		WxLog.d(TAG, "onSaveInstanceState");
		if (outState != null) {
			// The flag is written before super saves state, so the saved bundle carries it.
			outState.putBoolean(ONSAVEINSTANCESTATE, true);
		}
		super.onSaveInstanceState(outState);
	}

	protected void hideKeyBoard() {
		View view = getCurrentFocus();

		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

		}

	}

	public boolean shouldUseApplicationContext() {
		return false;
	}

	@Override
	public Object getSystemService(String name) {
		// "window" and "search" always come from the activity. "layout_inflater" comes from the
		// activity unless shouldUseApplicationContext returns true. Every other service, such as
		// the input method manager used by hideKeyBoard, comes from the application context.
		if ("window".equals(name) || "search".equals(name)) {
			return super.getSystemService(name);
		} else {
			if (!shouldUseApplicationContext()) {
				if ("layout_inflater".equals(name)) {
					return super.getSystemService(name);
				}
			}
			return getApplicationContext().getSystemService(name);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		WxMemoryManager.getInstance().memoryCheck();
	}

	@Override
	public void onBackPressed() {
		try {
			// If the default back handling throws, the stack trace is printed and the activity is
			// finished anyway.
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mInPageStartTime != 0) {
			long duration = SystemClock.elapsedRealtime() - mInPageStartTime;

			String url = mUrl;
			if (mUrl != null) {
				// Drops the query string, so "page/a?id=1" is reported as "page/a". The check
				// index > 0 keeps a url that begins with "?" unchanged.
				int index = url.indexOf("?");
				if (index > 0) {
					url = url.substring(0, index);
				}
			}

			UTWrapper.commitCustomUTEvent(mPageName,
					65137, false, url, mPageName,
					String.valueOf(duration), null);
			// Resetting to zero means a second onPause without an onResume reports nothing, and
			// the next onResume restarts the timer.
			mInPageStartTime = 0;
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		Resources res = YWChannel.getResources();
		// The resources are replaced before super.attachBaseContext, so the context is already
		// patched when the activity attaches to it. A null value from YWChannel leaves the context
		// unchanged.
		replaceResources(newBase, res);
		super.attachBaseContext(newBase);
	}

	/**
	 * 通过反射替换Context里的mResources对象
	 */
	protected void replaceResources(Context context, Resources newResource) {
		if (newResource == null) {
			return;
		}
		try {
			// getDeclaredField searches only the concrete class of the context, not its
			// superclasses. If the field is absent, the exception is logged and the original
			// resources stay in place.
			Field resField = context.getClass().getDeclaredField("mResources");
			resField.setAccessible(true);
			resField.set(context, newResource);
		} catch (Exception e) {
			WxLog.e(TAG, "replaceResources failed e=" + e.getMessage());
		}
	}

	@Override
	public ClassLoader getClassLoader() {
		ClassLoader classLoader = YWChannel.getClassLoader();
		// Falls back to the default class loader when YWChannel supplies none.
		if (classLoader != null) {
			return classLoader;
		} else {
			return super.getClassLoader();
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (ACTION_CLEAR_ACTIVITY.equals(action)) {
				finish();
			}

		}
	};

	public static final String ACTION_CLEAR_ACTIVITY = "action_clear_activity";

}
