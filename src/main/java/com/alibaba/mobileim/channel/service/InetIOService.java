/*
 * Runs an Android bound service whose single IInetIO binder forwards login, logout, async calls,
 * listener registration and shutdown to the InetIO singleton. Every binder method except
 * introduceMe and isWxInBound first checks the calling uid against an allowlist that introduceMe
 * fills, and throws WXRuntimeException listing the allowed uids when the check fails. onBind
 * records whether the binding action marks the wx service and seeds appId, debug flag and im
 * version from intent extras; the first bind that finds no context also loads the native library.
 * Account contexts are cached per id in a static map that searchEgo scans, and onCreate installs
 * the image packer that getStubCallback attaches to callbacks for certain commands.
 */
package com.alibaba.mobileim.channel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.WxSecurity;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.AlarmReceiver;
import com.alibaba.mobileim.channel.util.WXThreadPoolMgr;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.channel.util.IMLog;
import com.alibaba.util.SoInstallMgrSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InetIOService extends Service {
	private static final String TAG = "InetIOService";
	/**
	 * onBind returns this one instance to every client, so all clients share one binder and the
	 * monitor its synchronized methods lock.
	 */
	private InetIOBinder impl = new InetIOBinder();

	DataNetworkManager mDataNetworkManager;
	private IImageMsgPacker mPacker;
	/**
	 * Static, so cached contexts outlive a service instance within the process; getEgoAccount only
	 * inserts WXContextDefault objects, which is what lets searchEgo cast every value.
	 */
	private static Map<String, IEgoAccount> sCTXMap = new ConcurrentHashMap<String, IEgoAccount>(1);
	/**
	 * Receives one service_state event with argument 0 from each onCreate while it is registered.
	 */
	private static IWXSysListener sListener;
	/**
	 * Each onBind overwrites this, so it reflects the action of the most recent binding intent.
	 */
	private static boolean sIsWxService = false;
	/**
	 * Set by setWxInBound and cleared only by quit(2).
	 */
	private boolean mWxInBound = false;
	/**
	 * Keyed by appId, so a second listener added with the same appId replaces the first.
	 */
	Map<Integer, IWXSysListener> mListeners = new ConcurrentHashMap<Integer, IWXSysListener>();
	/**
	 * Counts bind and rebind minus unbind; it is only logged.
	 */
	private int mBoundCount;
	
    public static final String EXTRA_APPID = "extra_appid";
    public static final String EXTRA_DEBUG = "extra_debug";
    public static final String EXTRA_IMVERSION = "extra_imversion";

	private List<Integer> mAllowUids = new ArrayList<Integer>(5);
	
	@Override
	public void onRebind(Intent intent) {
		// Reached because onUnbind returns true, which keeps the counter balanced for clients that
		// bind again.
		mBoundCount++;
		WxLog.i(TAG, "onRebind, mBoundCount:" + mBoundCount);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		String action = intent.getAction();
		if (action != null && action.equals("com.alibaba.mobileim.ACTION_WXSERVICE")) {
			setWxService(true);
		} else {
			setWxService(false);
		}
		mBoundCount++;
		// The appId extra is read only while IMChannel.getAppId() is 0; missing extras default to 0.
		if (IMChannel.getAppId() == 0) {
			final int appId = intent.getIntExtra(EXTRA_APPID, 0);
			InetIO.setAppId(appId);
		}
        // When IMChannel.DEBUG is set, the intent extra is ignored and setDebug is not called, but
        // nsetDebugFlag below still receives true.
        boolean enableDebug = IMChannel.DEBUG;
        if (!enableDebug) {
		    enableDebug = intent.getBooleanExtra(EXTRA_DEBUG, false);
		    InetIO.setDebug(enableDebug);
		}
        if (IMChannel.getContext() == null) { //InetIO 未初始化
        	InetIO.setContext(this);
        	SoInstallMgrSdk.init(InetIOService.this);
			// A first UnsatisfiedLinkError triggers one retry after a one-second sleep; if the
			// retry fails too, its error propagates out of onBind.
			try {
				SoInstallMgrSdk.initSo("inet", 14310674);
			} catch(java.lang.UnsatisfiedLinkError err){
				WxLog.e(TAG, "load inet so err.");  //延时尝试再次加载一下
				try {
					Thread.sleep(1000);
					SoInstallMgrSdk.initSo("inet", 14310674);
				} catch (InterruptedException e) {
					WxLog.w(TAG, e);
					throw new java.lang.UnsatisfiedLinkError("InterruptedException");
				}
			} catch(java.lang.NoClassDefFoundError err){  //so 签名校验失败时会抛出本异常
				WxLog.w(TAG, err);
				throw new java.lang.UnsatisfiedLinkError("cert check error.");
			}
			// Runs only after initSo succeeded, so the flag is applied at most once per process
			// unless the context is cleared.
			InetIO.nsetDebugFlag(enableDebug);
		}
        if (IMChannel.getImVersion() == null) { //imversion
        	InetIO.setImVersion(intent.getStringExtra(EXTRA_IMVERSION));
		}
        WxLog.i(TAG, "onBind, It's wx service?" + isWxService());
		return impl;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mBoundCount--;
		WxLog.i(TAG, "onUnbind, mBoundCount" + mBoundCount);
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		WxLog.i(TAG, "Service_oncreate");
        // Logcat capture runs on a pool thread so onCreate is not blocked.
        if (IMChannel.DEBUG && IMChannel.getAppId() == 2) {
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				@Override
				public void run() {
					WxLog.runLogcat(InetIOService.this);
				}
			});
        }
		InetIO inetIO = InetIO.getInstance();
		mDataNetworkManager = DataNetworkManager.getInstance();
		mDataNetworkManager.register(this);
		// Default packer; setImageMsgPacker can replace both this field and the one held by
		// InetIO.
		mPacker = new ImageMsgPacker(this);
		inetIO.setImageMsgPacker(mPacker);
		if (sListener != null) {
			try {
				sListener.a(WXType.WXSysEventType.service_state.getValue(), 0);
			} catch (RemoteException e) {
				WxLog.e("WxException", e.getMessage(), e);
			}
		}
	}

	static boolean isWxService() {
		return sIsWxService;
	}

	private static void setWxService(boolean isWxService) {
		sIsWxService = isWxService;
	}

	/**
	 * A uid not yet known gets one in-process retry of introduceMe(""), which checks getCallingUid(), still
	 * the current remote caller's uid, and the list is checked again afterwards.
	 */
	private boolean isAllowUid(int uid) {
		boolean isAllowed = false;
		synchronized (mAllowUids) {
			if (!mAllowUids.contains(uid) && impl!=null) {
				try {
					if (false) {
						throw (RemoteException) null;
					}
					// introduceMe takes the mAllowUids lock again while this method holds it; Java
					// monitors are reentrant, so the same thread does not block.
					impl.introduceMe("");
					WxLog.w(TAG, "retry introduceMe");
				} catch (RemoteException e) {
					WxLog.e("WxException", e.getMessage(), e);
				}
			}
			isAllowed = mAllowUids.contains(uid);
		}
		WxLog.i(TAG, uid + "is allow? " + isAllowed);
		return isAllowed;
	}
	
	/**
	 * Builds the uid list for exception messages with a trailing comma, e.g. uids 1000 and 10123
	 * give "1000,10123,".
	 */
	private String printAllowUids() {
		StringBuilder sb = new StringBuilder();
		for (Integer id : mAllowUids) {
			sb.append(id).append(",");
		}
		return sb.toString();
	}

	/**
	 * Because && binds tighter than ||, a context matches when both ids are non-null and equal, or
	 * when getAccount(0) equals the account; the first match in map iteration order is returned,
	 * else null.
	 */
	static WXContextDefault searchEgo(String account) {
		for (IEgoAccount ego : sCTXMap.values()) {
			WXContextDefault ctx = (WXContextDefault) ego;
			String id = ctx.getId(0);
			if (id != null && account != null && AccountUtils.equalAccount(id, account)
					|| AccountUtils.equalAccount(ctx.getAccount(0), account)) {
				return ctx;
			}
		}
		return null;
	}

	class InetIOBinder extends IInetIO.Stub  {

		private String messagePrefix = "";
		
		private InetIOBinder() {
			// Outside DEBUG builds the prefix stays empty, so rejection messages carry only the
			// uid list and caller uid.
			if (IMChannel.DEBUG) {
				messagePrefix = "你hack旺信了吗? 签名证书不对吧？";
			}
		}
		
		@Override
		public IEgoAccount getEgoAccount(String id) {
			if (!isAllowUid(getCallingUid())) {
				throw new WXRuntimeException(messagePrefix + printAllowUids()
						+ " uid:" + getCallingUid());
			}
			// Locking the map makes the get-then-put atomic, so two clients asking for the same id
			// concurrently receive the same context instead of two.
			synchronized (sCTXMap) {
				IEgoAccount ctx = sCTXMap.get(id);
				if (ctx == null) {
					ctx = new WXContextDefault(id);
					sCTXMap.put(id, ctx);
				}
				return ctx;
			}
		}

		@Override
		public void destroyInetIO() {
			if (!isAllowUid(getCallingUid())) {
				throw new WXRuntimeException(messagePrefix + printAllowUids()
						+ " uid:" + getCallingUid());
			}
			InetIO.getInstance().destroyInetIO();
		}

		@Override
		public void introduceMe(String packageName) {
			int uid = getCallingUid();
			// A caller in the service's own uid is accepted without the WxSecurity check; any
			// other uid is accepted only when that check passes for the current appId, and a
			// rejected uid is simply not added.
			if (android.os.Process.myUid() == uid) {
				synchronized (mAllowUids) {
					mAllowUids.add(uid);
				}
				WxLog.i(TAG, "uid:" + uid + " is same as service, introduceMe ok");
			} else if(WxSecurity.a().a(IMChannel.getAppId(), uid)){
				synchronized (mAllowUids) {
					mAllowUids.add(uid);
				}
				WxLog.i(TAG, "uid:" + uid + " has introduceMe ok");
			} else {
				WxLog.e(TAG, "uid:" + uid + " has introduceMe fail");
			}
		}
		
		@Override
		public void quit(final int appId) {
			if (!isAllowUid(getCallingUid())) {
				throw new WXRuntimeException(messagePrefix + printAllowUids()
						+ " uid:" + getCallingUid());
			}
			// Clearing the flag before quit lets isWxInBound() report false even if the service keeps
			// running. The service stops itself only when quit returns 0.
			if (appId == 2) {
				mWxInBound = false;
			}
			// Runs even when the caller is not appId 2; only the flag reset above depends on the
			// appId.
			int result = InetIO.getInstance().quit(appId);
			if (result == 0) {
				stopSelf();
			}
		}

		@Override
		public synchronized void login(IEgoAccount ctx, LoginParam param) {
			if (!isAllowUid(getCallingUid())) {
				IMLog.a("WxLogin","introduceMe failed");
				throw new WXRuntimeException(messagePrefix + printAllowUids()
						+ " uid:" + getCallingUid());
			}
			InetIO.getInstance().login(ctx, param);
		}

		@Override
		public synchronized void logout(IEgoAccount ctx, int logoutType) {
			if (!isAllowUid(getCallingUid())) {
				throw new WXRuntimeException(messagePrefix + printAllowUids()
						+ " uid:" + getCallingUid());
			}
			InetIO.getInstance().logout(ctx, logoutType, false);
		}

		@Override
		public void addWXSysListener(IWXSysListener l, final int appId) throws RemoteException {
			if (!isAllowUid(getCallingUid())) {
				throw new WXRuntimeException(messagePrefix + printAllowUids()
						+ " uid:" + getCallingUid());
			}
			WxLog.d(TAG, "addWXSysListener" + l.hashCode());
			// linkToDeath comes before registration, so if the client binder is already dead it
			// throws RemoteException and no registry receives the listener; the recipient later
			// removes the captured appId from all three registries.
			l.asBinder().linkToDeath(new IBinder.DeathRecipient() {
				final int listenerId = appId;
				@Override
				public void binderDied() {
					mListeners.remove(listenerId);
					InetIO.getInstance().removeAccountChangeListener(listenerId);
					mDataNetworkManager.removeListener(listenerId);
				}
			}, 0);
			
			mListeners.put(appId, l);
			// Only appId 2 receives account-change events; the death recipient still calls
			// removeAccountChangeListener for any appId.
			if (appId == 2) {
				InetIO.getInstance().addAccountChangeListener(l, appId);
			}
			mDataNetworkManager.addListener(l, appId);
		}

		@Override
		public void setWxInBound() {
			if (!isAllowUid(getCallingUid())) {
				throw new WXRuntimeException(messagePrefix + printAllowUids()
						+ " uid:" + getCallingUid());
			}
			WxLog.d(TAG, "setWxInBound true");
			mWxInBound = true;
		}
		
		@Override
		public boolean isWxInBound() {
			WxLog.d(TAG, "isWxInBound" + mWxInBound);
			return mWxInBound;
		}

		@Override
		public IEgoAccount getLoginAccount() {
			if (!isAllowUid(getCallingUid())) {
				throw new WXRuntimeException(messagePrefix + printAllowUids()
						+ " uid:" + getCallingUid());
			}
			return InetIO.getInstance().getLoginAccount();
		}

		@Override
		public synchronized void asyncCall(IEgoAccount account, int cmdType, byte[] data,
				int headerLength, int bufferId, int reqType, int flag,
				IIChannelCallback callback) {
			if (!isAllowUid(getCallingUid())) {
				throw new WXRuntimeException(messagePrefix + printAllowUids()
						+ " uid:" + getCallingUid());
			}
			// The cast relies on the account being a WXContextDefault.
			IIChannelCallback callbackWrapper = getStubCallback((WXContextDefault) account, cmdType, bufferId, reqType, callback);
			InetIO.getInstance().asyncCall(cmdType, data, headerLength, bufferId, reqType, flag, callbackWrapper);
		}

		@Override
		public synchronized void setImageMsgPacker(IImageMsgPacker packer) {
			if (!isAllowUid(getCallingUid())) {
				throw new WXRuntimeException(messagePrefix + printAllowUids()
						+ " uid:" + getCallingUid());
			}
			InetIO.getInstance().setImageMsgPacker(packer);
			// Later getStubCallback wrappers pick up this packer, while wrappers already created
			// keep the one they were given.
			mPacker = packer;
		}

		@Override
		public synchronized void logoutCurrentAccount(int appId) {
			if (!isAllowUid(getCallingUid())) {
				throw new WXRuntimeException(messagePrefix + printAllowUids()
						+ " uid:" + getCallingUid());
			}
			InetIO.getInstance().logoutCurrentAccount(appId);
		}
		
		@Override
		public List<String> getBoundAppIds() {
			if (!isAllowUid(getCallingUid())) {
				throw new WXRuntimeException(messagePrefix + printAllowUids()
						+ " uid:" + getCallingUid());
			}
			return InetIO.getInstance().getBoundAppIds();
		}

		@Override
		public void setCurrentConversationId(String conversationId) {
			if (!isAllowUid(getCallingUid())) {
				throw new WXRuntimeException(messagePrefix + printAllowUids()
						+ " uid:" + getCallingUid());
			}
			InetIO.getInstance().setCurrentConversationId(conversationId);
		}
	}
	
	// these commands get their callback wrapped together with the image packer
	private IIChannelCallback getStubCallback(WXContextDefault context, int cmdType, int bufferId, int reqType, IIChannelCallback callback) {
		// Only these five command types get an ImageCallbackWrapper; every other command passes
		// the caller's callback to InetIO unchanged.
		if (cmdType == 16777245
				|| cmdType == 16777745
				|| cmdType == 67108865 || cmdType == 16777332 || cmdType == 16777345) {
			ImageCallbackWrapper wrapper = new ImageCallbackWrapper(callback, context, InetIO.getInstance(), bufferId, reqType);
			wrapper.a(mPacker);
			return wrapper;
		} else {
			return callback;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed while started.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		WxLog.i(TAG, "onDestroy");
		AlarmReceiver.b(getApplicationContext());
		// Undoes the registration made in onCreate.
		mDataNetworkManager.unregister(InetIOService.this);
		super.onDestroy();
	}

	public static void unRegisterListener() {
		sListener = null;
	}

	public static void registerListener(IWXSysListener l) {
		// Replaces any earlier listener; only the latest one receives the onCreate event.
		sListener = l;
	}

}
