package com.alibaba.mobileim;

import android.app.Application;
import android.content.res.Resources;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.utility.ResourceLoader;

/**
 * The IM SDK in the app: prepared once with the app, its IM app id and app key, it sets up the IM
 * channel (binding the channel service).
 */
public class YWChannel {
	/**
	 * Created with the class, so getInstance never returns null.
	 */
	private static final YWChannel instance = new YWChannel();
	/**
	 * Null until prepare runs. Static and volatile, so a key set on one thread is seen on others.
	 */
	private static volatile String appKey;
	private final NetWorkState netWorkState = new NetWorkState();

	public static YWChannel getInstance() {
		return instance;
	}

	/** @param version the IM version the app reports to the server */
	public static void prepare(Application application, int appId, String version, String key) {
		// The version must be set before IMChannel.prepare, because prepare copies it into the
		// intent that binds the service. Set later, the service never gets it.
		appKey = key;
		IMChannel.setImVersion(version);
		IMChannel.prepare(application, appId);
	}

	public static Application getApplication() {
		return IMChannel.getApplication();
	}

	public static String getAppKey() {
		return appKey;
	}

	public NetWorkState getNetWorkState() {
		return netWorkState;
	}

	/** The id of the IM screens' resource of type and name (0 when there is none). */
	public static int getIdByName(String type, String name) {
		// Needs prepare to have run first; before that, the application passed on is null.
		return ResourceLoader.getIdByName(getApplication(), type, name);
	}

	/**
	 * The resources the IM screens are to use in place of their context's; null, as the IM screens
	 * ship inside the app and use its own.
	 */
	public static Resources getResources() {
		return null;
	}

	/** The class loader of the IM screens in place of their context's; null: the app's own. */
	public static ClassLoader getClassLoader() {
		return null;
	}
}
