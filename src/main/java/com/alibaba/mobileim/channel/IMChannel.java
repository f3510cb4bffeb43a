package com.alibaba.mobileim.channel;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.service.IInetIO;
import com.alibaba.mobileim.channel.service.InetIOService;
import com.alibaba.mobileim.channel.util.WxLog;

/**
 * The process-wide state of the IM channel: the application context, the app id it runs for, the
 * debug switch, and the binding to the channel service (InetIOService).
 */
public class IMChannel {
	private static final String TAG = "IMChannel";

	/** Debug switch: verbose logs. */
	public static boolean DEBUG = false;

	private static Context sContext;
	private static int sAppId;
	private static String sImVersion;
	private static WXType.WXEnvType sEnvType = WXType.WXEnvType.online;
	private static volatile IInetIO sService;

	/**
	 * The service is published only after introduceMe has been tried. A failed introduction is
	 * logged and the service is still published.
	 */
	private static final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			IInetIO service = IInetIO.Stub.asInterface(binder);
			try {
				// Needs sContext, which prepare sets before it binds.
				service.introduceMe(sContext.getPackageName());
			} catch (RemoteException e) {
				WxLog.w(TAG, e);
			}
			sService = service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			sService = null;
		}
	};

	/**
	 * Sets the channel up for the app and binds the channel service; requests wait for no one, so
	 * logins before the service is bound fail with not_init_err.
	 */
	public static void prepare(Application application, int appId) {
		// Context and app id are set before binding because onServiceConnected reads the context.
		setContext(application);
		setAppId(appId);
		Intent intent = new Intent(application, InetIOService.class);
		intent.putExtra(InetIOService.EXTRA_APPID, appId);
		intent.putExtra(InetIOService.EXTRA_DEBUG, DEBUG);
		intent.putExtra(InetIOService.EXTRA_IMVERSION, sImVersion);
		// Binding is asynchronous: getInetIO returns null until onServiceConnected runs.
		application.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/** The bound channel service, or null. */
	public static IInetIO getInetIO() {
		return sService;
	}

	public static void setContext(Context context) {
		// Only the application context is kept, so no activity outlives its screen. The argument
		// must be non-null.
		sContext = context.getApplicationContext();
	}

	public static void setAppId(int appId) {
		sAppId = appId;
	}

	public static void setImVersion(String version) {
		sImVersion = version;
	}

	public static void setDebug(boolean debug) {
		DEBUG = debug;
	}

	/** The app id; 0 before the channel is prepared. */
	public static int getAppId() {
		return sAppId;
	}

	/** The IM version the app reports, or null. */
	public static String getImVersion() {
		return sImVersion;
	}

	/** The application context; null before the channel is prepared. */
	public static Context getContext() {
		return sContext;
	}

	public static Context getAppContext() {
		return sContext;
	}

	public static Application getApplication() {
		// Throws ClassCastException unless the stored context is an Application.
		return (Application) sContext;
	}

	public static WXType.WXEnvType getEnvType() {
		return sEnvType;
	}
}
