/*
 * Drives the account's login lifecycle: it builds the message dispatcher and the contact, tribe,
 * conversation and read-state sub-presenters, starts logins through the request dispatcher, and
 * receives the outcomes through its ILoginListener callbacks. A small state machine in loginState,
 * guarded by its own monitor, decides whether a login call answers at once, joins a login already
 * running, or starts a new one. Waiting callbacks collect in loginCallbacks and are answered on
 * the main thread when success, failure or the timeout task arrives. The timedOut and loggedIn
 * flags, guarded by timeoutLock, settle the race between a result and the timeout, so a result
 * arriving after the timeout has fired is dropped, except a failure with code -2. init() must run
 * before any login, because login and the result callbacks use the dispatcher and the
 * sub-presenters it creates.
 */
package com.alibaba.mobileim.gingko.presenter.settings;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAccount;
import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.MessageDispatcher;
import com.alibaba.mobileim.channel.RequestDispatcher;
import com.alibaba.mobileim.channel.constant.ChannelConstants;
import com.alibaba.mobileim.channel.constant.EnumConstants;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.constant.WXType.WXInitState;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.constant.WXType.WXNetWorkStatus;
import com.alibaba.mobileim.channel.constant.WXType.WXPwdType;
import com.alibaba.mobileim.channel.event.IChannelListener;
import com.alibaba.mobileim.channel.event.IChannelNotifyListener;
import com.alibaba.mobileim.channel.event.ILoginListener;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;
import com.alibaba.mobileim.channel.http.UrlProbe;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.AlarmReceiver;
import com.alibaba.mobileim.channel.util.UTWrapper;
import com.alibaba.mobileim.channel.util.WXThreadPoolMgr;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.cloud.CloudMsgManagerFactory;
import com.alibaba.mobileim.gingko.presenter.cloud.MessageSyncTask;
import com.alibaba.mobileim.gingko.presenter.contact.ContactPresenter;
import com.alibaba.mobileim.gingko.presenter.contact.ContactPresenter2;
import com.alibaba.mobileim.gingko.presenter.conversation.ConversationPresenter;
import com.alibaba.mobileim.gingko.presenter.conversation.ConversationPresenter2;
import com.alibaba.mobileim.gingko.presenter.message.ConversationStore;
import com.alibaba.mobileim.gingko.presenter.message.MsgReadedHandlerMgr;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeManager;
import com.alibaba.mobileim.gingko.presenter.tribe.TribePresenter;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWConnectionState;
import com.alibaba.mobileim.utility.AppIdUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Acts both as the login listener registered on its own dispatcher and as the ChannelProvider
 * handed to the sub-presenters that init() creates.
 */
public class LoginPresenter implements ILoginListener, ChannelProvider {
	/**
	 * Every listener and callback notification is posted through this handler, so it runs on the
	 * main thread; connectionListeners is also changed only from posted runnables.
	 */
	private Handler mainHandler = new Handler(
			Looper.getMainLooper());
	static final String TAG = LoginPresenter.class.getSimpleName();

	private ContactPresenter contactPresenter;
	private TribePresenter tribePresenter;
	private ConversationPresenter conversationPresenter;
	private MsgReadedHandlerMgr msgReadedHandlerMgr;
	private SettingsStore settingsStore;
	private MessageDispatcher dispatcher;
	private String userName;
	private String shortUserId;
	private String loginExtra;
	private String userSecret;
	/**
	 * Cleared on the first successful login, so the account profile is fetched once per presenter.
	 */
	private boolean firstLogin = true;
	/**
	 * Double-checked with initLock in init(); being volatile, a thread that reads true also sees
	 * the fields init() assigned before setting it.
	 */
	private volatile boolean initialized = false;
	/**
	 * Double-checked with subPresenterLock in initSubPresenters, so the sub-presenters are set up
	 * only once, whichever login path gets there first.
	 */
	private volatile boolean subPresentersReady = false;
	private Object initLock = new Object();
	private Object subPresenterLock = new Object();
	private MessageSyncTask syncTask;
	/**
	 * Private and never reassigned here, so getMessageStore returns msgReadedHandlerMgr and
	 * isStoreEnabled returns true.
	 */
	private boolean storeEnabled = true;
	// 0: idle, 1: logging in, 2: logged in
	class LoginState {
		public int state = 0;

		private LoginState() {
		}
	}

	LoginState loginState = new LoginState();

	ChannelSession channel;
	/**
	 * Passed to a newly added connection listener as its disconnect code when no login is
	 * established.
	 */
	private int lastFailCode = -1;
	private int lastStatus = -1;
	private long loginTime = 0;

	/**
	 * Default host:port addresses; onLoginAddress compares whole strings against them, so the same
	 * host on another port counts as a new address.
	 */
	private static final String[] LOGIN_HOSTS = new String[] {
			"login.server.example:443", "login.server.example:80" };

	/**
	 * Rejects a null session up front, because nearly every method dereferences channel.
	 */
	public LoginPresenter(ChannelSession channel) {
		if (channel == null) {
			throw new WXRuntimeException(
					"WXContext object is null in MySelf.");
		}
		this.channel = channel;
	}

	private YWAccount account;

	public void setAccount(YWAccount account) {
		this.account = account;
	}

	@Override
	public void onLoginAddress(String address) {
		if (!TextUtils.isEmpty(address)){
			boolean isInList = false;
			for(String host:LOGIN_HOSTS){
				if (host.equals(address)){
					isInList = true;
					break;
				}
			}
			// only addresses outside the default host list are remembered
			if (!isInList && !address.equals(PrefsTools.getStringPrefs(IMChannel.getAppContext(), "login_success_address"))){
				PrefsTools.setStringPrefs(IMChannel.getAppContext(), "login_success_address", address);
			}
		}
	}
	
	@Override
	public void onLoginFail(int code) {
		WxLog.d(TAG, "onFail" + code);
		// Statistics are reported only when the session has a password type and the network is
		// available; otherwise it goes straight to the state reset below.
		if (channel != null && channel.getLoginParam() != null && channel.getLoginParam().getPwdType() != null && WXUtil.checkNetAvailable()){
			int netstatus = 200;
			// For codes 1 through 128 reachability is assumed without a request; other codes probe
			// a URL and use its response code. Only 200 leads to a report, so code 0 with a probe
			// answering 503 sends nothing.
			if (code >= 1 && code <= 128){
				netstatus = 200;
			}else{
				netstatus = (new UrlProbe("http://www.probe.example")).getResponseCode();
			}
			// Needs the dispatcher created by init().
			Map<String, List<String>> args = dispatcher.getLoginStatistics();
			if (netstatus == 200){
				WXPwdType pwd = channel.getLoginParam().getPwdType();
				List<String> allStepList = args.get("consume_login_allstep");
				String allstep = null;
				if (allStepList != null && allStepList.size() > 0){
					allstep = allStepList.get(0);
				}
				String stepDetail = dispatcher.getLoginStepDetail(code);
				Map<String, String> utMap = new HashMap<String, String>();
				if (!TextUtils.isEmpty(stepDetail)){
					// The step detail is read as comma-separated key=value pairs; a piece with no
					// '=' or with more than one is dropped, e.g. "a=1,b,c=2=3" yields only {a=1}.
					String[] a = stepDetail.split(",");
					if (a != null){
						for (String str : a){
							if (!TextUtils.isEmpty(str)){
								String[] b = str.split("=");
								if (b != null && b.length == 2){
									utMap.put(b[0], b[1]);
								}
							}
						}
					}
				}
				// Reports the failure with "0" in the result slot, where onLoginSuccess sends "1",
				// then clears the shared statistics so the next attempt starts empty.
				UTWrapper.commitCustomUTEvent("Page_Login", 65101, false, String.valueOf(pwd.getValue()), "0", allstep, utMap);
				args.clear();
			}
		}
		// Any other code resets and notifies only if the timeout has not fired; handleLoginTimeout
		// then also sets loggedIn and cancels the pending timeout so the timeout task reports no
		// second failure. With -2 the check is short-circuited and any scheduled timeout stays
		// posted.
		if (code == -2 || !handleLoginTimeout()){
			synchronized (loginState) {
				loginState.state = 0;
			}
			if (!TextUtils.isEmpty(channel.getUserId())){
				AppIdUtils.update(this);
			}
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					// Every connection listener hears IDLE with net_error whatever the failure
					// code; the conversation presenter, once created, hears the same.
					int errorState = WXType.WXNetWorkStatus.net_error.getValue();
					for (IYWConnectionListener listener : connectionListeners){
						ConversationPresenter2 presenter = getConversationPresenter();
						if (presenter != null){
							listener.onStateChange(YWConnectionState.IDLE, errorState);
							presenter.notifyConnection(YWConnectionState.IDLE, errorState);
						}else{
							listener.onStateChange(YWConnectionState.IDLE, errorState);
						}
					}
					for (IWxCallback callback : loginCallbacks) {
						// Listed codes pass through unchanged, kick and forbidden codes become
						// IMPAAS_LOGIN_DISABLED, and any other code becomes IMPAAS_LOGIN_REFUSED;
						// with s_online the callback gets no call. Without network every callback
						// gets IMPAAS_CHECK_NETWORK regardless of the code.
						if (WXUtil.checkNetAvailable()) {
							switch (code) {
								case EnumConstants.WXNetWorkStatus.s_online:
									break;
								case EnumConstants.WXNetWorkStatus.s_new_token:
								case EnumConstants.WXNetWorkStatus.net_samekit_err:
								case EnumConstants.WXNetWorkStatus.protocol_err:
								case EnumConstants.WXNetWorkStatus.net_app_to_pc_err:
								case EnumConstants.WXNetWorkStatus.app_err:
								case EnumConstants.WXNetWorkStatus.user_conflict:
								case EnumConstants.WXNetWorkStatus.anti_spam:
								case EnumConstants.WXNetWorkStatus.sdk_param_err:
								case EnumConstants.WXNetWorkStatus.app_force_upgrade:
								case EnumConstants.WXNetWorkStatus.app_antispam:
								case EnumConstants.WXNetWorkStatus.s_not_define:
								case EnumConstants.WXNetWorkStatus.not_init_err:
								case EnumConstants.WXNetWorkStatus.anti_login:
								case EnumConstants.WXNetWorkStatus.s_new_token_expired:
									callback.onError(code, "");
									break;
								case EnumConstants.WXNetWorkStatus.net_serv_kicked:
								case EnumConstants.WXNetWorkStatus.s_forbidden:
								case EnumConstants.WXNetWorkStatus.net_monitor_kicked:
									callback.onError(ChannelConstants.IMPAAS_LOGIN_DISABLED,
											"");
									break;
								default:
									callback.onError(ChannelConstants.IMPAAS_LOGIN_REFUSED,
											"");
									break;
							}
						} else {
							callback.onError(ChannelConstants.IMPAAS_CHECK_NETWORK,
									"");
						}
					}
					// Cleared after the loop, so each waiting callback is answered at most once,
					// including those skipped for s_online.
					loginCallbacks.clear();
				}
			});
		}
		
	}
	
	/**
	 * Returns true when the timeout task already fired, and the caller must then drop its result.
	 * Otherwise it marks the attempt as answered and removes the pending timeout task; timeoutTask
	 * checks loggedIn under the same lock, so it cannot time out an answered attempt.
	 */
	private boolean handleLoginTimeout(){
		synchronized (timeoutLock) {
			WxLog.d(TAG, "isTimeOut = " + timedOut + ", isLogin = " + loggedIn);
			if (timedOut) {
				return true;
			}
			loggedIn = true;
			mainHandler.removeCallbacks(timeoutTask);
			return false;
		}
	}
	@Override
	public void onLoginSuccess(String userId, String nickName) {
		WxLog.d(TAG, "onLoginSuccess");
		// A success arriving after the timeout fired is ignored entirely, leaving the quit that
		// the timeout started in effect.
		if (handleLoginTimeout()) {
			return;
		}
		PrefsTools.setBooleanPrefs(IMChannel.getAppContext(), "hasLoginOut", false);
		PrefsTools.setStringPrefs(IMChannel.getAppContext(), "account", channel.getAccount());
		AlarmReceiver.schedule(IMChannel.getAppContext());
		// A no-op when loginWithToken already ran it for this presenter.
		initSubPresenters();
		// The previous state object is captured first and used as the monitor, so any thread
		// waiting on it is woken by notifyAll after the session has moved to success.
		WXInitState initState = channel.getInitState();
		channel.getLoginParam().setToken(channel.getToken());
		synchronized (initState) {
			channel.setInitState(WXInitState.success);
			initState.notifyAll();
		}
		channel.setUserId(userId);
		mainHandler
		.post(new Runnable() {
			@Override
			public void run() {
				// Posted to the main thread; conversationPresenter exists because init() must have
				// run.
				conversationPresenter.retryLoadSyncConfig();
			}
		});
		// Derived only once: a value set through setShortUserId wins, then the nickname, then the
		// short form of the user id.
		if (TextUtils.isEmpty(shortUserId)) {
			if (!TextUtils.isEmpty(nickName)) {
				shortUserId = nickName;
			}else{
				shortUserId = AccountUtils.getShortUserID(userId);
			}
		}
		if (firstLogin) {
			firstLogin = false;
			HttpChannel.getInstance().asyncGetAccountProfile(channel, null);
		}
		
		AppIdUtils.update(this);
		msgReadedHandlerMgr.onLogin();
		// The login is done: later logins answer at once, and the waiting callbacks hear of it.
		synchronized (loginState) {
			loginState.state = 2;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (IWxCallback callback : loginCallbacks) {
					callback.onSuccess();
				}
				loginCallbacks.clear();
			}
		});
		// The same statistics report as in onLoginFail, without the network check, using the step
		// detail for code 0 and "1" as the result.
		Map<String, List<String>> args = dispatcher.getLoginStatistics();
		if (channel.getLoginParam() != null && channel.getLoginParam().getPwdType() != null){
			WXPwdType pwd = channel.getLoginParam().getPwdType();
			List<String> allStepList = args.get("consume_login_allstep");
			String allstep = null;
			if (allStepList != null && allStepList.size() > 0){
				allstep = allStepList.get(0);
			}
			String stepDetail = dispatcher.getLoginStepDetail(0);
			Map<String, String> utMap = new HashMap<String, String>();
			if (!TextUtils.isEmpty(stepDetail)){
				String[] a = stepDetail.split(",");
				if (a != null){
					for (String str : a){
						if (!TextUtils.isEmpty(str)){
							String[] b = str.split("=");
							if (b != null && b.length == 2){
								utMap.put(b[0], b[1]);
							}
						}
					}
				}
			}
			UTWrapper.commitCustomUTEvent("Page_Login", 65101,false, String.valueOf(pwd.getValue()), "1", allstep, utMap);
			args.clear();
		}
	}

	@Override
	public void onLoginInfo(String uid, String secret) {
		userName = uid;
		userSecret = secret;
	}

	@Override
	public void onForceDisconnect(byte code, String msg, String userId) {
		WxLog.d(TAG, "onForceDisconnect");
		PrefsTools.setBooleanPrefs(IMChannel.getAppContext(), "hasLoginOut", true);
		synchronized (loginState) {
			loginState.state = 0;
		}
		channel.setInitState(WXInitState.idle);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (connectionListeners != null){
					for (IYWConnectionListener l :connectionListeners){
						l.onDisconnect(WXType.YWLoginCode.onForceDisconnect, userId);
					}
				}
			}
		});
	}
	
	@Override
	public void onStatus(int arg0, int arg1, int arg2) {
	}

	@Override
	public void onConnecting() {
		synchronized (loginState) {
			loginState.state = 1;
		}
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for (IYWConnectionListener listener : connectionListeners){
					ConversationPresenter2 presenter = getConversationPresenter();
					if (presenter != null){
						listener.onStateChange(YWConnectionState.CONNECTING, WXType.WXNetWorkStatus.net_looping.getValue());
						presenter.notifyConnection(YWConnectionState.CONNECTING, WXType.WXNetWorkStatus.net_looping.getValue());
					}else{
						listener.onStateChange(YWConnectionState.CONNECTING, WXType.WXNetWorkStatus.net_looping.getValue());
					}
					
				}
			}
		});
	}

	@Override
	public void onNetworkReady() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (IYWConnectionListener ln : connectionListeners) {
					ln.onStateChange(YWConnectionState.CONNECTING,
							WXType.WXNetWorkStatus.net_try_next.getValue());
				}
			}
		});
	}

	@Override
	public void onLogout() {
		WxLog.d(TAG, "onLogout");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (IYWConnectionListener listener : connectionListeners){
					ConversationPresenter2 presenter = getConversationPresenter();
					if (presenter != null){
						listener.onStateChange(YWConnectionState.IDLE, WXNetWorkStatus.net_user_logout.getValue());
						presenter.notifyConnection(YWConnectionState.IDLE, WXNetWorkStatus.net_user_logout.getValue());
					}else{
						listener.onStateChange(YWConnectionState.IDLE, WXNetWorkStatus.net_user_logout.getValue());
					}
				}
				// The field is cleared before the call, so a second logout event cannot answer the
				// same callback twice.
				if (quitCallback != null) {
					IWxCallback cb = quitCallback;
					quitCallback = null;
					cb.onSuccess();
				}
			}
		});
	}

	public SettingsManager getSettings() {
		return settingsStore;
	}

	public void login(IWxCallback callback, long loginTimeoutTime) {
		// When logged in, the callback is answered at once; when a login is running, the callback
		// only joins the waiting set; only from idle does the state move to 1 and the request go
		// out.
		synchronized (loginState) {
			WxLog.d(TAG, "mLoginState" + loginState.state + " this:"
					+ LoginPresenter.this);
			if (loginState.state == 2) {
				if (callback != null) {
					callback.onSuccess();
				}
				return;
			}
			if (callback != null) {
				WxLog.d(TAG, "start login : new notify = " + callback);
				loginCallbacks.add(callback);
			}
			WxLog.d(TAG, "当前已有的notify+++++++++++++++++++");
			for (IWxCallback cb: loginCallbacks) {
				WxLog.d(TAG, "notify = " + cb);
			}
			WxLog.d(TAG, "当前已有的notify+++++++++++++++++++");
			if (loginState.state == 1) {
				return;
			}
			loginState.state = 1;
		}
		// Reset for the new attempt outside the lock, before any timeout task is scheduled.
		loggedIn = false;
		timedOut = false;
		// A per-install id is made once, a random UUID lowercased with its dashes removed (32 hex
		// characters), and reused for every later login.
		String uuid = PrefsTools.getStringPrefs(IMChannel.getAppContext(), "login_uuid");
		if (TextUtils.isEmpty(uuid)){
			uuid = UUID.randomUUID().toString().toLowerCase().replace("-", "");
			PrefsTools.setStringPrefs(IMChannel.getAppContext(), "login_uuid", uuid);
		}
		channel.getLoginParam().setLoginUuid(uuid);
		// Any non-auth login while the session holds a token switches to openimToken and carries
		// that token.
		if(channel.getLoginParam().getPwdType() != WXPwdType.auth && !TextUtils.isEmpty(channel.getToken())){
			channel.getLoginParam().setPwdType(WXPwdType.openimToken);
			channel.getLoginParam().setToken(channel.getToken());

		}
		final WXType.WXPwdType pwdType = channel.getLoginParam().getPwdType();
		// Token logins go through loginWithToken, moved to the thread pool when called on the main
		// thread; other types schedule the timeout here and send directly.
		if (pwdType == WXPwdType.ssoToken || pwdType == WXPwdType.token|| pwdType == WXPwdType.openimToken
				) {
			if (Util.isMainThread()) {
				WXThreadPoolMgr.getInstance().doAsyncRun(
						new Runnable() {
							@Override
							public void run() {
								loginWithToken(pwdType, callback, loginTimeoutTime);
							}
						});
			} else {
				loginWithToken(pwdType, callback, loginTimeoutTime);
			}
		} else {
			// A timeout of zero or less schedules no timeout task.
			if (loginTimeoutTime > 0){
				mainHandler.removeCallbacks(timeoutTask);
				mainHandler.postDelayed(timeoutTask, loginTimeoutTime);
			}
			RequestDispatcher.getInstance().login(channel, dispatcher, PrefsTools.getStringPrefs(IMChannel.getAppContext(), "login_success_address"));
		}
	}
	
	/**
	 * Sets up the sub-presenters and marks the session initialized before sending, which password
	 * logins leave to onLoginSuccess. The handleLoginTimeout call removes any earlier timeout task
	 * and stops here if one already fired; loggedIn is then cleared again so the new task can time
	 * out this attempt.
	 */
	private void loginWithToken(final WXPwdType pwdType, IWxCallback callback,
			long loginTimeoutTime) {
		initSubPresenters();
		WXInitState initState = channel.getInitState();
		synchronized (initState) {
			channel.setInitState(WXInitState.success);
			initState.notifyAll();
		}
		if (loginTimeoutTime > 0) {
			if (handleLoginTimeout()){
				return;
			}
			loggedIn = false;
			mainHandler.postDelayed(timeoutTask, loginTimeoutTime);
		}
		RequestDispatcher.getInstance().login(channel, dispatcher, PrefsTools.getStringPrefs(IMChannel.getAppContext(), "login_success_address"));
	}

	/**
	 * Set by quit and answered once in onLogout on the main thread.
	 */
	IWxCallback quitCallback;

	/**
	 * Removes a pending timeout, asks the request dispatcher to log out and resets both states;
	 * the callback is answered only when onLogout arrives.
	 */
	public void quit(IWxCallback callback) {
		quitCallback = callback;
		WxLog.d(TAG, "quit");
		synchronized (loginState) {
			loginState.state = 0;
		}
		mainHandler.removeCallbacks(timeoutTask);
		RequestDispatcher.getInstance().logout(channel);
		channel.setInitState(WXInitState.idle);
	}

	@Override
	public ConversationPresenter2 getConversationPresenter() {
		return this.conversationPresenter;
	}

	public ContactPresenter2 getContactPresenter() {
		return this.contactPresenter;
	}

	public MessageSyncTask getSyncTask(){
		return this.syncTask;
	}
	
	@Override
	public ChannelSession getChannel() {
		return this.channel;
	}

	@Override
	public void onKick(byte code) {
	}

	/**
	 * Falls back to the short form of the session's user id while no short id has been set or
	 * derived.
	 */
	public String getShortUserId() {
		if (!TextUtils.isEmpty(shortUserId)){
			return shortUserId;
		}else{
			return AccountUtils.getShortUserID(channel.getUserId());
		}
	}

	public WXLoginState getLoginState() {
		return channel.getLoginState();
	}

	public String getUserId() {
		return channel.getUserId();
	}

	/**
	 * Must run after setAccount, since it reads the account's contact manager. The conversation
	 * presenter is registered under three listener interfaces, with each cast choosing the
	 * matching addListener overload.
	 */
	public void init() {
		if (!initialized) {
			synchronized (initLock) {
				if (!initialized) {
					this.settingsStore = new SettingsStore(channel);
					this.contactPresenter = new ContactPresenter(this, IMChannel.getAppContext());
					this.tribePresenter = new TribePresenter(getChannel(), IMChannel.getAppContext());
					this.syncTask = CloudMsgManagerFactory.createRecentManager(IMChannel.getAppContext(), this);
					this.conversationPresenter = new ConversationPresenter(this, IMChannel.getAppContext(),contactPresenter);
					conversationPresenter.setContactManager(account.getContactManager());
					this.msgReadedHandlerMgr = new MsgReadedHandlerMgr(this);
					dispatcher = new MessageDispatcher(channel,IMChannel.getAppContext());
					dispatcher.addListener(this);
					dispatcher.addListener((IChannelListener) conversationPresenter);
					dispatcher.addListener((IChannelNotifyListener) conversationPresenter);
					dispatcher.addListener((ILoginListener) conversationPresenter);
					dispatcher.addListener(contactPresenter);
					dispatcher.addListener(msgReadedHandlerMgr);
					dispatcher.addListener(tribePresenter);
					initialized = true;
				}
			}
		}
	}
	
	/**
	 * Needs the presenters and settings store created by init(); runs on the first of
	 * loginWithToken or onLoginSuccess to reach it.
	 */
	private void initSubPresenters(){
		if (!subPresentersReady) {
			synchronized (subPresenterLock) {
				if (!subPresentersReady) {
					contactPresenter.init();
					tribePresenter.init();
					conversationPresenter.refresh2();
					settingsStore.loadConfig(IMChannel.getAppContext());
					subPresentersReady = true;
				}
			}
		}
	}

	public long getServerTime() {
		return channel.getServerTime();
	}

	public long getLoginTime() {
		return this.loginTime;
	}

	public void setLoginTime(long time) {
		this.loginTime = time;
	}
	public ConversationStore getMessageStore(){
		return storeEnabled?msgReadedHandlerMgr:null;
	}
	
	@Override
	public boolean isStoreEnabled(){
		return storeEnabled;
	}
	
	/**
	 * Static, so it is shared by every LoginPresenter instance.
	 */
	final static Object timeoutLock = new Object();

	private Runnable timeoutTask =  new Runnable() {

		@Override
		public void run() {
			// The loginState lock is held throughout, so a login() call cannot add a callback
			// between the error loop and the clear below.
			synchronized (loginState) {
				loginState.state = 0;
				synchronized (timeoutLock) {
					// timedOut is set only when no result has claimed the attempt through
					// handleLoginTimeout; if one has, the task stops after resetting the state.
					if (!loggedIn) {
						timedOut = true;
					}
				}
				if (!timedOut){
					return;
				}
				for (IWxCallback l : loginCallbacks) {
					l.onError(ChannelConstants.IMPAAS_LOGIN_TIMEOUT, "");
				}
				loginCallbacks.clear();
				// quit takes the loginState lock again, which works because Java monitors are
				// reentrant; its callback only clears quitCallback.
				quit(new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						quitCallback = null;
					}

					@Override
					public void onProgress(int progress) {

					}

					@Override
					public void onError(int code, String info) {

					}
				});
			}
		}
	};

	/**
	 * A HashSet, so the same callback added twice while a login runs is answered only once.
	 */
	Set<IWxCallback> loginCallbacks = new HashSet<IWxCallback>();

	Set<IYWConnectionListener> connectionListeners = new HashSet<IYWConnectionListener>();
	/**
	 * When the session has no user id or is not logged in, the new listener first gets
	 * onDisconnect with lastFailCode, then is added.
	 */
	public void addConnectionListener(final IYWConnectionListener listener){
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (channel.getUserId() == null || channel.getLoginState() != WXLoginState.success){
					listener.onDisconnect(lastFailCode, "");
				}
				connectionListeners.add(listener);
			}
		});
	}
	public void removeConnectionListener(final IYWConnectionListener listener){
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				connectionListeners.remove(listener);
			}
		});
		
	}

    public void setShortUserId(String shortUserId) {
        this.shortUserId = shortUserId;
    }

	public String getLoginExtra() {
		return loginExtra;
	}

	public void setLoginExtra(String loginExtra) {
		this.loginExtra = loginExtra;
	}

    public TribeManager getTribeManager() {
        return tribePresenter;
    }
	
	// set when the login timeout fired before a login result arrived
	volatile boolean timedOut;
	/**
	 * True once a login result has claimed the attempt through handleLoginTimeout; login() clears
	 * it for each new attempt.
	 */
	volatile boolean loggedIn;
}
