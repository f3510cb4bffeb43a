package com.alibaba.mobileim.gingko.presenter.settings;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAccount;
import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.contact.ContactManager;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.IYWLoginStateCallback;
import com.alibaba.mobileim.login.YWConnectionState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's IM account (YWAccount): each login runs on a LoginPresenter of the user's channel
 * session, and its results reach the callbacks and connection listeners through the notifiers,
 * on the main thread. loginState.state is 0 (idle), 1 (logging in) or 2 (logged in).
 */
public class LoginManager implements YWAccount {
	static final String TAG = "LoginManager";
	/** Guards loginDone and loginTimedOut, so that a login's result and its timeout do not both act. */
	static final Object LOCK = new Object();

	static class LoginState {
		int state;
	}

	final LoginState loginState = new LoginState();
	final List<IWxCallback> pendingCallbacks = new ArrayList<IWxCallback>();
	final Set<IYWConnectionListener> connectionListeners = new CopyOnWriteArraySet<IYWConnectionListener>();
	boolean loginDone;
	boolean loginTimedOut;
	ChannelSession channel;
	IWxCallback logoutCallback;
	private volatile LoginPresenter presenter;
	private LoginResult loginResult;
	private String sessionId;
	private IYWLoginStateCallback loginStateCallback;
	private boolean reconnecting;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Hears the presenter's connection: a logout, a reconnect, and a kick by another login. */
	private final IYWConnectionListener presenterListener = new IYWConnectionListener() {
		@Override
		public void onDisconnect(int code, String info) {
			if (code == WXType.YWLoginCode.onForceDisconnect) {
				synchronized (loginState) {
					loginState.state = 0;
				}
				handler.post(new DisconnectNotifier(LoginManager.this, info));
			}
		}

		@Override
		public void onReConnecting() {
		}

		@Override
		public void onReConnected() {
		}

		@Override
		public void onStateChange(YWConnectionState state, int status) {
			if (state == YWConnectionState.IDLE && status == WXType.WXNetWorkStatus.net_user_logout.getValue()) {
				handler.post(new LogoutNotifier(LoginManager.this));
			} else if (state == YWConnectionState.CONNECTING && loginState.state == 2) {
				reconnecting = true;
				handler.post(new ReconnectingNotifier(LoginManager.this));
			}
		}
	};

	/** Hears the results of the logins of the presenter it is made for; once another replaces that one, they are ignored. */
	private class LoginResult implements IWxCallback {
		final LoginPresenter from = presenter;

		@Override
		public void onSuccess(Object... result) {
			synchronized (LOCK) {
				if (loginTimedOut || from != presenter) {
					return;
				}
				loginDone = true;
			}
			post(reconnecting ? new ReconnectedNotifier(LoginManager.this) : new LoginSuccessNotifier(LoginManager.this));
			reconnecting = false;
		}

		@Override
		public void onError(int code, String info) {
			synchronized (LOCK) {
				if (loginTimedOut || from != presenter) {
					return;
				}
				loginDone = true;
			}
			post(new LoginFailureNotifier(LoginManager.this, code));
		}

		@Override
		public void onProgress(int progress) {
		}

		/** Runs the notifier on the main thread, unless another presenter has replaced this one's by then. */
		private void post(final Runnable notifier) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (from == presenter) {
						notifier.run();
					}
				}
			});
		}
	}

	public LoginManager(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Logs userId in with the token the SDK's gateway issued (password type ssoToken). A login
	 * from idle, or of another user, starts a channel session of its own.
	 */
	@Override
	public void login(String userId, String token, long timeout, IWxCallback callback) {
		synchronized (loginState) {
			if (loginState.state == 0 || !TextUtils.equals(channel.getAccount(), userId)) {
				if (presenter != null) {
					presenter.removeConnectionListener(presenterListener);
					// a session that logout() or a failure already ended isn't ended again
					if (loginState.state != 0) {
						presenter.quit(null);
					}
				}
				channel = new ChannelSession(userId);
				presenter = new LoginPresenter(channel);
				presenter.setAccount(this);
				presenter.init();
				presenter.addConnectionListener(presenterListener);
				loginResult = new LoginResult();
				loginState.state = 0;
			}
			if (loginState.state == 2) {
				if (callback != null) {
					callback.onSuccess();
				}
				return;
			}
			if (callback != null) {
				pendingCallbacks.add(callback);
			}
			if (loginState.state == 1) {
				return;
			}
			loginState.state = 1;
		}
		channel.getLoginParam().setToken(token);
		handler.post(new DelayedLoginTask(this, WXType.WXPwdType.ssoToken, callback, timeout));
	}

	/** Runs a login with the session's login parameters; over 0, time (ms) limits its wait. */
	void doLogin(WXType.WXPwdType type, IWxCallback callback, long time) {
		synchronized (LOCK) {
			loginDone = false;
			loginTimedOut = false;
		}
		if (time > 0) {
			handler.postDelayed(new LoginTimeoutTask(this), time);
		}
		channel.getLoginParam().setPwdType(type);
		presenter.login(loginResult, 0);
	}

	void notifyLoginError(int code) {
		handler.post(new LoginFailureNotifier(this, code));
	}

	/** Logs out; the callback and the connection listeners (code 0) hear when it is done. */
	@Override
	public void logout(IWxCallback callback) {
		logoutCallback = callback;
		synchronized (loginState) {
			loginState.state = 0;
		}
		if (presenter != null) {
			presenter.quit(null);
		} else {
			handler.post(new LogoutNotifier(this));
		}
	}

	@Override
	public void addConnectionListener(IYWConnectionListener listener) {
		handler.post(new AddListenerTask(this, listener));
	}

	@Override
	public void removeConnectionListener(IYWConnectionListener listener) {
		handler.post(new RemoveListenerTask(this, listener));
	}

	@Override
	public void setLoginStateCallback(IYWLoginStateCallback callback) {
		loginStateCallback = callback;
	}

	public IYWLoginStateCallback getLoginStateCallback() {
		return loginStateCallback;
	}

	@Override
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/** The presenter of the current user's IM session, or null before the first login. */
	public LoginPresenter getPresenter() {
		return presenter;
	}

	@Override
	public ContactManager getContactManager() {
		return presenter == null ? null : presenter.getContactPresenter();
	}
}
