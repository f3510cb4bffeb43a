/*
 * Drives the settings screen opened from the main menu, one test per feature. The features are
 * clearing the disk cache, the about page, calling the hotline, and checking for and downloading a
 * newer version. The rest are logging out, changing the password and the feedback thread.
 * Sub-pages use the activity's fragment back stack, so views are looked up on the activity, and
 * returning is checked by an empty back stack. The local click helper idles the main looper after
 * each click; work waiting on the server is polled with AppTestSupport.idleUntil.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtelin.online.data.Feedback;
import com.ixtelin.online.image.DataCacheManager;
import com.ixtelin.online.update.UpdateService;
import com.ixtelin.online.util.PreferenceWrapper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

/**
 * The settings screen (cache, about, contact, version check and download), with
 * the password change, logging out and the feedback thread it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /** The settings screen as the main screen's menu opens it. */
    private static SettingsActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.text_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static void click(SettingsActivity settings, int id) {
        // Clicks, then runs whatever the click posted to the main looper, such as a page change,
        // before the caller asserts.
        settings.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        // Reads the text of the TextView with that id under view, which here may be the activity's
        // decor, a dialog's decor or an inflated notification.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void clearsTheCacheAndShowsAboutUs() throws Exception {
        File cached = new File(DataCacheManager.getDefaultCacheDir(), "cached.png");
        // A 2048-byte file in the default cache dir makes the cache size label visible before
        // clearing.
        Files.write(cached.toPath(), new byte[2048]);
        SettingsActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_discCache_size).getVisibility());
        // Clearing deletes that file, hides the size label and shows the success toast.
        click(settings, R.id.rlay_delete_cache_panel);
        assertFalse(cached.exists());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_discCache_size).getVisibility());
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());

        click(settings, R.id.tv_about_us);
        assertEquals("V1.0.1", text(settings.getWindow().getDecorView(), R.id.app_version));
        // The left button pops the about page off the back stack without finishing the activity.
        settings.getLeftView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, settings.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void contactUsOffersTheHotlineToCall() {
        SettingsActivity settings = openSettings();
        click(settings, R.id.tv_settings_contact_us);
        // The first hotline in the contact dialog starts ACTION_CALL with a tel: Uri.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_contact_phone1).performClick();
        Intent call = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13000000001", call.getDataString());
    }

    @Test
    public void newerVersionIsDownloadedAndAnUnsignedPackageRefused() {
        SettingsActivity settings = openSettings();
        TextView tip = (TextView) settings.findViewById(R.id.tv_version_tip);
        // The version check runs as the screen opens, and the tip turns to the new-version text
        // once the server answers.
        AppTestSupport.idleUntil(() -> "发现新版本".equals(tip.getText().toString()));
        click(settings, R.id.tv_version_tip);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Confirming starts UpdateService through the application, so its intent is read from the
        // application's shadow.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();

        // Robolectric does not run started services, so this one is created and given the intent
        // by hand, then polled until it stops itself.
        UpdateService service = Robolectric.buildService(UpdateService.class, download).create().get();
        service.onStartCommand(download, 0, 1);
        AppTestSupport.idleUntil(() -> shadowOf(service).isStoppedBySelf());
        // the file came whole, but it is no package signed as the app, so it is not installed
        assertFalse(new File(service.getExternalFilesDir(null), "download/Youme.apk").exists());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The notification shows the failure text with the bar at 100, since the download itself
        // completed.
        Notification notice = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        // The notification's RemoteViews are inflated into a spare parent so their texts can be
        // read.
        View shown = notice.contentView.apply(service, new FrameLayout(service));
        assertEquals("下载失败。", text(shown, R.id.content_view_text1));
        assertEquals(100, ((ProgressBar) shown.findViewById(R.id.content_view_progress)).getProgress());
    }

    @Test
    public void logoutClearsTheStoredUser() {
        AppTestSupport.signIn(1);
        SettingsActivity settings = openSettings();
        // Logging out asks for confirmation; confirming empties the stored user and finishes the
        // screen.
        click(settings, R.id.tv_exit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录？", text(confirm.getWindow().getDecorView(), R.id.tv_dialog_msg_content));
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertEquals("", new PreferenceWrapper(settings, "config_user_info").getString("config_user"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void passwordChangeNeedsTheOldOne() {
        int id = AppTestSupport.newUser("13900000010", "oldpass1");
        AppTestSupport.signIn(id);
        SettingsActivity settings = openSettings();
        // A wrong old password is refused first; the right one is then typed while the new one
        // stays entered, and the server row takes it.
        click(settings, R.id.setting_modify_psd);
        ((EditText) settings.findViewById(R.id.edit_old_psd)).setText("wrong12");
        ((EditText) settings.findViewById(R.id.edit_new_psd)).setText("newpass1");
        click(settings, R.id.btn_modify_psd);
        AppTestSupport.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) settings.findViewById(R.id.edit_old_psd)).setText("oldpass1");
        click(settings, R.id.btn_modify_psd);
        AppTestSupport.idleUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newpass1", ShopServer.find(ShopServer.state().getAsJsonArray("users"), id).get("password").getAsString());
        // After the success toast the page is popped by posted work, so the looper is idled before
        // the back stack is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, settings.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void feedbackThreadListsAndSendsFeedback() throws Exception {
        AppTestSupport.signIn(1);
        SettingsActivity settings = openSettings();
        click(settings, R.id.tv_settings_suggest);
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // User 1's thread holds two entries in the server data, listed oldest first.
        AppTestSupport.idleUntil(() -> list.getChildCount() == 2);
        // oldest first; the user's own entry on the sender side, the shop's reply on the other
        assertEquals("发货能再快一点吗？", text(list.getChildAt(0), R.id.sender_content));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.suggest_receive_layout).getVisibility());

        AppTestSupport.waitOutHttpCache();
        ((EditText) settings.findViewById(R.id.input_sms)).setText("希望多上新品");
        // Sending adds the entry as the third item and clears the input box.
        click(settings, R.id.send_sms);
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("希望多上新品", ((Feedback) list.getAdapter().getItem(2)).getContent());
        assertEquals("", ((EditText) settings.findViewById(R.id.input_sms)).getText().toString());
    }
}
