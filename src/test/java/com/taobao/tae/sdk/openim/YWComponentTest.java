/*
 * Runs the IM login flow under Robolectric with a plain Application, through ImTestSupport. The IM
 * account from LoginManager must follow the app session's user, including quick back-and-forth
 * switches, and answer a login-state check with success. It must log out when the session does,
 * and on a refused sign-in show a toast and log out. disconnects collects the codes the account
 * reports on disconnect, which the later steps wait on.
 */
package com.taobao.tae.sdk.openim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.alibaba.mobileim.ImTestSupport;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.gingko.presenter.settings.LoginManager;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginComponent;
import com.alibaba.sdk.android.login.LoginService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YWComponentTest {

	@Test
	public void imLoginFollowsTheSessionAndARefusedOneIsShownAndLoggedOut() throws Exception {
		final LoginManager account = ImTestSupport.startSdk();
		final List<Integer> disconnects = ImTestSupport.disconnects(account);
		ImTestSupport.signIn("lily");
		// getPresenter may still be null right after start, so it is checked before reading the
		// state.
		ImTestSupport.await(() -> account.getPresenter() != null
				&& account.getPresenter().getLoginState() == WXLoginState.success);
		// The IM user id is the session name with the cnhhupan prefix: lily gives cnhhupanlily.
		assertEquals("cnhhupanlily", account.getPresenter().getUserId());
		// another user signs in at once, and back: the IM account follows each switch
		for (String user : new String[] { "tom", "lily", "tom", "lily" }) {
			ImTestSupport.signIn(user);
			// Each switch must settle on the new user's id with state success before the next
			// sign-in.
			ImTestSupport.await(() -> ("cnhhupan" + user).equals(account.getPresenter().getUserId())
					&& account.getPresenter().getLoginState() == WXLoginState.success);
		}
		// an IM screen asking for the login hears at once that the account is logged in
		final boolean[] loggedIn = new boolean[1];
		account.getLoginStateCallback().checkLoginState(null, new IWxCallback() {
			public void onSuccess(Object... result) {
				// A one-element array lets the anonymous callback set a flag that the lambda below
				// reads, since captured locals must be effectively final.
				loggedIn[0] = true;
			}

			public void onError(int code, String info) {
			}

			public void onProgress(int progress) {
			}
		});
		ImTestSupport.await(() -> loggedIn[0]);

		((LoginComponent) AlibabaSDK.getService(LoginService.class)).logout();
		// A 0 code marks the disconnect from this logout.
		ImTestSupport.await(() -> disconnects.contains(0));
		assertNotEquals(WXLoginState.success, account.getPresenter().getLoginState());

		// dave is forbidden: the disconnect's message shows and the IM account logs out
		ImTestSupport.signIn("dave");
		ImTestSupport.await(() -> disconnects.contains(-255));
		assertEquals("登录失败，请稍后重试。", ShadowToast.getTextOfLatestToast());
		// The logout after the refusal is shown by a 0 later than the -255; the 0 from the earlier
		// logout comes before it and does not count.
		ImTestSupport.await(() -> disconnects.lastIndexOf(0) > disconnects.indexOf(-255));
	}
}
