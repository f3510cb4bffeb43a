package com.alibaba.mobileim;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.service.InetIOService;
import com.alibaba.mobileim.gingko.presenter.cloud.SyncedConversationCache;
import com.alibaba.mobileim.gingko.presenter.cloud.TimelineStore;
import com.alibaba.mobileim.gingko.presenter.settings.LoginManager;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.registry.impl.DefaultServiceRegistry;
import com.alibaba.sdk.android.runtime.SdkGlobals;
import com.alibaba.sdk.android.session.model.Session;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Starts the IM model as the app does: the stand-in server, the channel service bound, the SDK
 * started (its IM plug-in included) and the user signed in through the sign-in stand-in.
 */
public final class ImTestSupport {

	/** Starts the SDK afresh; returns the IM account, logged out. */
	public static LoginManager startSdk() throws Exception {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		InetIOService service = Robolectric.setupService(InetIOService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InetIOService.class),
				service.onBind(new Intent(app, InetIOService.class)));
		LoginManager account = (LoginManager) YWSDK.getTBUIAPI().getAccount();
		account.logout(null);
		// the store is new to each test: forget what the process cached of an earlier one's
		Field timelines = TimelineStore.class.getDeclaredField("timelines");
		timelines.setAccessible(true);
		timelines.set(TimelineStore.getInstance(), null);
		SyncedConversationCache.clearSynced();
		SdkGlobals.initialized = false;
		SdkGlobals.registry = new DefaultServiceRegistry();
		final boolean[] started = new boolean[1];
		AlibabaSDK.asyncInit(app, new InitResultCallback() {
			public void onSuccess() {
				started[0] = true;
			}

			public void onFailure(int code, String message) {
			}
		});
		await(() -> started[0]);
		return account;
	}

	/** Signs user in; the IM plug-in logs the IM account in. */
	public static void signIn(String user) {
		System.setProperty("sdk.login.user", user);
		AlibabaSDK.getService(LoginService.class).showLogin(null, new LoginCallback() {
			public void onSuccess(Session session) {
			}

			public void onFailure(int code, String message) {
			}
		});
	}

	/** Starts the SDK, signs user in and waits for the IM login; returns its presenter. */
	public static LoginPresenter login(String user) throws Exception {
		LoginManager account = startSdk();
		signIn(user);
		await(() -> account.getPresenter() != null && account.getPresenter().getLoginState() == WXLoginState.success);
		return account.getPresenter();
	}

	/** The codes of the disconnects that account's connection listeners hear from now on. */
	public static List<Integer> disconnects(LoginManager account) {
		final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
		account.addConnectionListener(new IYWConnectionListener() {
			public void onDisconnect(int code, String info) {
				codes.add(code);
			}

			public void onReConnecting() {
			}

			public void onReConnected() {
			}
		});
		return codes;
	}

	/** Runs the main looper, its clock along, until condition holds (at most 10 s). */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", false);
	}

	/** Another IM client of the stand-in, speaking the channel's wire form. */
	public static final class Peer {
		private final String session;

		public Peer(String account, String password) throws Exception {
			StandInServer.start();
			byte[] form = ("account=" + account + "&password=" + password + "&pwdType=0").getBytes("UTF-8");
			session = new JSONObject(new String(post("/inet/login", form, null), "UTF-8")).getString("session");
		}

		/** A cloud request (scene) as the channel packs it; returns the reply. */
		public JSONObject call(int scene, JSONObject request) throws Exception {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			byte[] req = request.toString().getBytes("UTF-8");
			out.writeInt(1);
			out.writeInt(scene);
			out.writeInt(req.length);
			out.write(req);
			DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(post("/inet/call?cmd=16777329", bytes.toByteArray(), session)));
			in.readInt();
			byte[] rsp = new byte[in.readInt()];
			in.readFully(rsp);
			return new JSONObject(new String(rsp, "UTF-8"));
		}

		/** Sends text to the account to (scene 4097), or to the tribe tid (4105). */
		public void send(Object to, String text) throws Exception {
			JSONObject req = new JSONObject().put("msg", new JSONArray().put(new JSONArray().put("T").put(text)));
			call(to instanceof Long ? 4105 : 4097, to instanceof Long ? req.put("tid", to) : req.put("to", to));
		}

		/** The messages queued for this client. */
		public JSONArray poll() throws Exception {
			return new JSONObject(new String(post("/inet/poll", new byte[0], session), "UTF-8")).getJSONArray("msgs");
		}

		private static byte[] post(String path, byte[] body, String session) throws Exception {
			HttpURLConnection conn = (HttpURLConnection) new URL(HttpChannel.getServerUrl() + path).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			if (session != null) {
				conn.setRequestProperty("Session", session);
			}
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return conn.getInputStream().readAllBytes();
		}
	}
}
