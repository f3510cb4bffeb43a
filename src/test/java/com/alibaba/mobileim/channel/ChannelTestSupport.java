/*
 * Test helpers for the channel layer: bind() starts the StandInServer and wires InetIOService into
 * Robolectric so that binding to it yields the service's own binder, the login overloads drive
 * RequestDispatcher through a MessageDispatcher, and Result and LoginResult turn asynchronous
 * callbacks into a blocking await with a ten-second limit. Tests call login first, then issue
 * requests with a Result and await it.
 */
package com.alibaba.mobileim.channel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.mobileim.channel.constant.WXConstant;
import com.alibaba.mobileim.channel.event.ILoginListener;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.service.InetIOService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Starts the stand-in, binds the channel service as the app does, and logs accounts in. */
public final class ChannelTestSupport {

	public static void bind() {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		InetIOService service = Robolectric.setupService(InetIOService.class);
		// Without this registration Robolectric's bindService would not hand out this service's
		// binder, so the channel could not reach InetIOService.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InetIOService.class),
				service.onBind(new Intent(app, InetIOService.class)));
		IMChannel.prepare(app, WXConstant.APPID.APPID_OPENIM);
		// Runs the main-looper tasks queued so far, which is where Robolectric delivers the
		// service connection, so the channel is bound before any login is sent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Binds, logs account in and waits for the result. */
	public static LoginResult login(ChannelSession session, String password) {
		bind();
		session.getLoginParam().setPassword(password);
		MessageDispatcher dispatcher = new MessageDispatcher(session, RuntimeEnvironment.getApplication());
		LoginResult result = new LoginResult();
		// The listener is added before login is called so that a quick success or failure is never
		// delivered to a dispatcher that has no listener yet.
		dispatcher.addListener(result);
		RequestDispatcher.getInstance().login(session, dispatcher, null);
		return result.await();
	}

	public static ChannelSession login(String account, String password) {
		ChannelSession session = new ChannelSession(account);
		// Fails the test at once when login reports failure or when await times out.
		assertTrue(login(session, password).success);
		return session;
	}

	public static class Result implements IWxCallback {
		private final CountDownLatch done = new CountDownLatch(1);
		public volatile Object[] values;
		/**
		 * Integer.MIN_VALUE marks that no onError arrived; after a success it keeps that value,
		 * which tests check.
		 */
		public volatile int code = Integer.MIN_VALUE;
		public int progress = -1;

		@Override
		public void onSuccess(Object... result) {
			values = result;
			// The latch counts down once, so whichever of onSuccess or onError comes first
			// releases await; a later call still overwrites the fields but does not affect the
			// wait.
			done.countDown();
		}

		@Override
		public void onError(int code, String info) {
			this.code = code;
			done.countDown();
		}

		@Override
		public void onProgress(int progress) {
			this.progress = progress;
		}

		/**
		 * Fails the test if neither callback arrives within ten seconds; an interrupt becomes an
		 * AssertionError so callers need not handle a checked exception.
		 */
		public Result await() {
			try {
				assertTrue(done.await(10, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			return this;
		}
	}

	public static class LoginResult implements ILoginListener {
		private final CountDownLatch done = new CountDownLatch(1);
		public volatile boolean success;
		public volatile int code = Integer.MIN_VALUE;
		public volatile String nick;

		LoginResult await() {
			try {
				assertTrue(done.await(10, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			return this;
		}

		@Override
		public void onLoginSuccess(String userId, String nickName) {
			// nick is written before success and the latch, so a waiter that sees success also
			// sees the nickname.
			nick = nickName;
			success = true;
			done.countDown();
		}

		@Override
		public void onLoginFail(int code) {
			this.code = code;
			done.countDown();
		}

		/**
		 * The remaining listener events are ignored; only success or failure ends the wait.
		 */
		@Override
		public void onConnecting() {
		}

		@Override
		public void onNetworkReady() {
		}

		@Override
		public void onLoginAddress(String address) {
		}

		@Override
		public void onLoginInfo(String uid, String secret) {
		}

		@Override
		public void onStatus(int status, int arg1, int arg2) {
		}

		@Override
		public void onKick(byte code) {
		}

		@Override
		public void onForceDisconnect(byte code, String msg, String userId) {
		}

		@Override
		public void onLogout() {
		}
	}
}
