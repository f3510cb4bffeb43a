/*
 * Tests login at two levels. A ChannelSession logs in directly through ChannelTestSupport,
 * including a wrong password and a refused account, and the IM account switches users through
 * LoginManager.login. The first test also turns CloudConfig off and sends a cloud request over
 * HTTP, to show that the cloud token is fetched through the logged-in channel.
 */
package com.alibaba.mobileim.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.mobileim.ImTestSupport;
import com.alibaba.mobileim.YWSDK;
import com.alibaba.mobileim.channel.ChannelTestSupport.Result;
import com.alibaba.mobileim.channel.cloud.auth.CloudQStatRequest;
import com.alibaba.mobileim.channel.cloud.request.CloudConfig;
import com.alibaba.mobileim.channel.constant.EnumConstants;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.gingko.presenter.settings.LoginManager;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.rpc.RpcService;
import com.alibaba.sdk.android.rpc.model.RpcRequest;

import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginTest {

	/**
	 * CloudConfig.enabled is static and shared by every test, and the first test sets it to false,
	 * so it is reset after each test whether that test passed or failed.
	 */
	@After
	public void restore() {
		CloudConfig.enabled = true;
	}

	@Test
	public void accountLogsInThroughTheServiceAndGetsSessionAndCloudToken() throws Exception {
		ChannelSession session = ChannelTestSupport.login("alice", "alice-pw");
		assertEquals("cnhhupanalice", session.getUserId());
		assertEquals(WXType.WXLoginState.success, session.getLoginState());
		assertFalse(TextUtils.isEmpty(session.getToken()));
		// The session's server time must lie within a minute (60000 ms) of the local clock.
		assertTrue(Math.abs(session.getServerTime() - System.currentTimeMillis()) < 60000);

		// over HTTP a cloud request first fetches the cloud token through the channel
		CloudConfig.enabled = false;
		// Result collects the callback's values, and await blocks until they arrive.
		Result result = new Result();
		new CloudQStatRequest(session, 0, true, result).request();
		assertEquals(Boolean.TRUE, result.await().values[0]);
		assertFalse(TextUtils.isEmpty(session.getEgoAccount().getCloudToken()));
		assertFalse(TextUtils.isEmpty(session.getEgoAccount().getCloudUniqKey()));
	}

	@Test
	public void refusedLoginReachesTheListenerWithTheServersCode() {
		// The session is new and was never logged in, so a refused password leaves its state at
		// fail and its user id null.
		ChannelSession session = new ChannelSession("alice");
		assertEquals(EnumConstants.WXNetWorkStatus.s_pwd_error, ChannelTestSupport.login(session, "wrong").code);
		assertEquals(WXType.WXLoginState.fail, session.getLoginState());
		assertNull(session.getUserId());
		// A second account is refused with a different code, s_forbidden, which shows that the
		// listener receives the refusal code and not a single fixed failure.
		assertEquals(EnumConstants.WXNetWorkStatus.s_forbidden,
				ChannelTestSupport.login(new ChannelSession("dave"), "dave-pw").code);
	}

	@Test
	public void anotherUsersLoginEndsTheFormerSessionWithoutALogoutNotice() throws Exception {
		// The first user's presenter is kept so that its state can be checked after the account
		// moves to another user.
		LoginPresenter alice = ImTestSupport.login("alice");
		LoginManager account = (LoginManager) YWSDK.getTBUIAPI().getAccount();
		// The listener is added before the switch, so it records every disconnect code that
		// follows.
		final List<Integer> disconnects = ImTestSupport.disconnects(account);
		RpcRequest request = new RpcRequest();
		request.target = "thirdpartloginww";
		String token = new JSONObject(AlibabaSDK.getService(RpcService.class).invoke(request)).getJSONObject("data").getString("token");
		Result bob = new Result();
		// The account's user differs from the channel's, so login() removes presenterListener from
		// the old presenter and quits it, because its state is not 0. It then builds a new
		// ChannelSession and presenter. A timeout of 0 posts no LoginTimeoutTask.
		account.login("bob", token, 0, bob);
		ImTestSupport.await(() -> bob.values != null);
		assertEquals("cnhhupanbob", account.getPresenter().getUserId());
		assertEquals(WXType.WXLoginState.success, account.getPresenter().getLoginState());
		assertEquals(WXType.WXLoginState.idle, alice.getLoginState());
		// presenterListener was detached before the old presenter quit, so that logout never posts
		// a LogoutNotifier and no code 0 reaches the listeners.
		assertFalse(disconnects.contains(0));
		// bob's session is also the channel tests' bob: leave it logged out
		account.logout(null);
		// Logout finishes asynchronously, so the test waits until the presenter reports idle.
		ImTestSupport.await(() -> account.getPresenter().getLoginState() == WXType.WXLoginState.idle);
	}
}
