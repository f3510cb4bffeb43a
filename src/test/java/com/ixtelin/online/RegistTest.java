/*
 * Covers the two screens that the Login screen links to: sign-up by phone and password recovery.
 * Regist and FindBackPsd are both passed where ResetPasswordActivity is expected and are driven
 * through the same fields. A code is asked for first, and the code itself is read back with
 * SMSSDK.sentCode; then the code and password are submitted. Success is judged by the screen
 * finishing, by the user stored in preferences, or by the password kept in ShopServer.state;
 * refusals are judged by toasts.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.ixtelin.online.data.User;
import com.ixtelin.online.util.PreferenceWrapper;
import com.ixtelin.service.util.JSONUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

/** Registering and finding the password back with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegistTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /** The screen that the Login screen's link opens. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openFromLogin(Login login, int link, Class<T> screen) {
        // Clicks the link, checks the intent targets the expected class, and builds the screen
        // from that same intent so it gets any extras the link set.
        login.findViewById(link).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Asks for a code for the phone; the code the SMS service sent once the server let it. */
    private static String askCode(ResetPasswordActivity screen, String phone) {
        type(screen, R.id.edit_mobile, phone);
        screen.findViewById(R.id.text_get_code).performClick();
        // The sent toast comes only after the server allows the phone, and the get-code button is
        // then disabled.
        AppTestSupport.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.findViewById(R.id.text_get_code).isEnabled());
        // sentCode reads back the code sent to that phone, so the test can enter it as a user
        // would.
        return SMSSDK.sentCode(phone);
    }

    private static void submit(ResetPasswordActivity screen, String code, String password) {
        type(screen, R.id.edit_code, code);
        type(screen, R.id.edit_psd, password);
        screen.findViewById(R.id.text_next).performClick();
    }

    @Test
    public void registerWithTheSmsCodeSignsTheNewUserIn() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Regist regist = openFromLogin(login, R.id.text_regist, Regist.class);
        submit(regist, askCode(regist, "13900000001"), "secret1");
        // Registering finishes the screen, stores the new user under config_user and starts
        // MainActivity, and the login screen finishes too.
        AppTestSupport.idleUntil(regist::isFinishing);

        User user = JSONUtils.fromJson(new PreferenceWrapper(regist, "config_user_info").getString("config_user"), User.class);
        assertEquals("13900000001", user.getPhone());
        assertEquals(MainActivity.class.getName(),
                shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
        AppTestSupport.idleUntil(login::isFinishing);
    }

    @Test
    public void usedPhoneAndWrongCodeAreRefused() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Regist regist = openFromLogin(login, R.id.text_regist, Regist.class);
        // This phone is already registered in the server data, so no code is sent and the button
        // stays enabled.
        type(regist, R.id.edit_mobile, "13800000000");
        regist.findViewById(R.id.text_get_code).performClick();
        AppTestSupport.idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(regist.findViewById(R.id.text_get_code).isEnabled());

        String code = askCode(regist, "13900000002");
        // Appending a digit makes the code wrong: the screen stays open, and preferences hold no
        // user, read back as an empty string.
        submit(regist, code + "1", "secret1");
        AppTestSupport.idleUntil(() -> "验证码验证失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(regist.isFinishing());
        assertEquals("", new PreferenceWrapper(regist, "config_user_info").getString("config_user"));
    }

    @Test
    public void findBackPasswordSetsTheNewOne() {
        // newUser creates the account on the server and returns its id, used afterwards to look up
        // its row.
        int id = AppTestSupport.newUser("13900000003", "oldpass1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        FindBackPsd find = openFromLogin(login, R.id.text_forget_psd, FindBackPsd.class);
        // Resetting finishes the screen with a toast asking to sign in, and the server row then
        // holds the new password.
        submit(find, askCode(find, "13900000003"), "newpass1");
        AppTestSupport.idleUntil(find::isFinishing);
        assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", ShopServer.find(ShopServer.state().getAsJsonArray("users"), id).get("password").getAsString());
    }
}
