/*
 * Exercises the Login screen reached from the main screen's menu. It covers input checks, a phone
 * and password login, and sign-in with a Wechat or Meizu account. Success is judged by the screen
 * finishing and by the user JSON saved under config_user in the config_user_info preferences,
 * which storedUser reads back. The phone test then sends a request through HttpUtilsHelp to show
 * that the saved token travels with later requests.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import sdk.meizu.auth.MzAuthenticator;

import com.c.a.d.c_2;
import com.c.a.e.a.RequestCallBack;
import com.c.a.e.e;
import com.ixtelin.online.data.User;
import com.ixtelin.online.util.PreferenceWrapper;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.SimpleBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in with phone and password, or with a third-party account. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /** The Login screen as the main screen's menu opens it for a user not logged in. */
    private static Login openLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no user stored, tapping the user area is expected to start Login. The same intent
        // then builds the screen, so any extras it carries reach it.
        main.findViewById(R.id.layout_user).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Login.class, intent).setup().get();
    }

    private static User storedUser(Login login) {
        // Reads the same preferences file and key that a successful login writes. A change to
        // either name on the app side breaks these tests.
        return JSONUtils.fromJson(new PreferenceWrapper(login, "config_user_info").getString("config_user"), User.class);
    }

    private static void tryLogin(Login login, String phone, String password) {
        ((EditText) login.findViewById(R.id.edit_user)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_psd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void phoneLoginStoresTheUserWhoseTokenLaterRequestsCarry() {
        Login login = openLogin();
        tryLogin(login, "13800000000", "123456");
        AppTestSupport.idleUntil(login::isFinishing);
        User user = storedUser(login);
        assertEquals(1, user.getId());
        assertNotNull(user.getToken());

        // the feedback thread is only given to a signed-in user's token
        String[] code = new String[1];
        new HttpUtilsHelp(login).getSuggestions(0, new RequestCallBack<String>() {
            @Override public void a(e<String> reply) {
                code[0] = JSONUtils.fromJson(reply.a, SimpleBean.class).getCode();
            }

            @Override public void a(c_2 error, String msg) {
                code[0] = msg;
            }
        });
        AppTestSupport.idleUntil(() -> code[0] != null);
        assertEquals("0", code[0]);
    }

    @Test
    public void emptyFieldsBadPhoneAndWrongPasswordAreRefused() {
        Login login = openLogin();
        // These three are refused before any request, so the toasts are checked right away: a
        // phone of only a space counts as empty, 7 digits fail the format check, and an empty
        // password is refused. Each call overwrites both fields.
        tryLogin(login, " ", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        tryLogin(login, "1380000", "123456");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        tryLogin(login, "13800000000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        tryLogin(login, "13800000000", "wrong1");
        // Only the server can reject a wrong password, so the test waits for its toast. Afterwards
        // the progress dialog must be gone and the screen still open for another try.
        AppTestSupport.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isDialogShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wechatAccountSignsInAsThirdPartyUser() {
        Login login = openLogin();
        // Filling the platform's stored account with an id, nickname and gender lets the button
        // sign in from that data. A gender of "f" is expected to end up as sex 1 on the stored
        // user.
        PlatformDb account = ShareSDK.getPlatform(Wechat.NAME).getDb();
        account.put("userID", "wx-openid-1");
        account.put("nickname", "微信好友");
        account.put("gender", "f");
        login.findViewById(R.id.login_weixin).performClick();
        AppTestSupport.idleUntil(login::isFinishing);
        User user = storedUser(login);
        assertEquals("微信好友", user.getNickname());
        assertEquals(1, user.getSex());
        assertNotNull(user.getToken());
    }

    @Test
    public void meizuAccountIsReadWithItsTokenThenSignsIn() {
        Login login = openLogin();
        // grantedToken is static, so it is cleared in finally to keep later tests from inheriting
        // it. The nickname checked afterwards comes back from the sign-in, not from this test.
        MzAuthenticator.grantedToken = "mz-token-1";
        try {
            login.findViewById(R.id.login_meizu).performClick();
            AppTestSupport.idleUntil(login::isFinishing);
        } finally {
            MzAuthenticator.grantedToken = null;
        }
        assertEquals("魅友小明", storedUser(login).getNickname());
    }
}
