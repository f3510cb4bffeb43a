/*
 * Covers the main screen. Tabs are built from the server's category list after the two fixed tabs.
 * A failed or unreadable category list shows the empty layout, whose tap retries. The tests also
 * cover the side menu's user and version display, the update offer and the two-press back exit.
 * Tests that change ShopServer or process-wide state undo it in finally, and the server tests wait
 * out the HTTP cache first so an earlier cached answer cannot mask the change.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ixtelin.online.image.CircleDrawable;
import com.ixtelin.online.update.UpdateService;
import com.ixtelin.online.util.PreferenceWrapper;
import com.ixtelin.service.util.SystemInfo;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ViewPager pager(MainActivity main) {
        return (ViewPager) main.findViewById(R.id.vp_materials);
    }

    @Test
    public void categoriesFillTabsAfterHomeAndToday() {
        MainActivity main = startMain();
        AppTestSupport.idleUntil(() -> pager(main).getAdapter() != null);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        // Home and today come before the categories, so n categories from the server give n + 2
        // tabs.
        int categories = ShopServer.state().getAsJsonArray("categories").size();
        assertEquals(categories + 2, tabs.getChildCount());
        assertEquals("首页", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("今日轻松省", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("美食", ((TextView) tabs.getChildAt(2)).getText().toString());
    }

    @Test
    public void failedCategoryRequestShowsEmptyLayoutAndRetryLoads() throws Exception {
        AppTestSupport.waitOutHttpCache();
        ShopServer.setDown("/api/home/category", true);
        MainActivity main;
        try {
            main = startMain();
            AppTestSupport.idleUntil(() -> main.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        } finally {
            ShopServer.setDown("/api/home/category", false);
        }
        // While the empty layout shows, both the tab strip and the pager stay hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tabs).getVisibility());
        assertEquals(View.GONE, pager(main).getVisibility());

        main.findViewById(R.id.empty_tip_content).performClick();
        AppTestSupport.idleUntil(() -> pager(main).getAdapter() != null);
        assertEquals(View.VISIBLE, pager(main).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void unreadableCategoriesShowEmptyLayout() throws Exception {
        AppTestSupport.waitOutHttpCache();
        JsonArray categories = ShopServer.state().getAsJsonArray("categories");
        // Appending a bare string means the array no longer holds only category objects. The
        // request still succeeds, yet the screen falls back to the empty layout.
        categories.add("not a category");
        try {
            MainActivity main = startMain();
            AppTestSupport.idleUntil(() -> main.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        } finally {
            // The extra entry is removed and the cache waited out again, so the next test reads
            // the real list rather than a cached bad one.
            categories.remove(categories.size() - 1);
            AppTestSupport.waitOutHttpCache();
        }
    }

    @Test
    public void sideMenuShowsLoginOrTheUserAndTheVersion() {
        MainActivity main = startMain();
        assertEquals("登录", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals("当前版本V1.0.1", ((TextView) main.findViewById(R.id.text_version)).getText().toString());
        main.findViewById(R.id.icon_left).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_zhezhao).getVisibility());
        // Back while the menu is open only closes the menu and hides the shade.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, main.findViewById(R.id.view_zhezhao).getVisibility());

        // Storing a user before a second MainActivity starts makes the menu show that nickname.
        // The wait is for the head image, set once loaded as a CircleDrawable.
        new PreferenceWrapper(main, "config_user_info").putString("config_user",
                "{\"id\":1,\"nickname\":\"小优\",\"headshow\":\"/upload/head/1.png\"}");
        MainActivity signedIn = startMain();
        assertEquals("小优", ((TextView) signedIn.findViewById(R.id.user_name)).getText().toString());
        ImageView icon = (ImageView) signedIn.findViewById(R.id.user_icon);
        AppTestSupport.idleUntil(() -> icon.getDrawable() instanceof CircleDrawable);
    }

    @Test
    public void newerVersionOffersTheUpdateDownload() {
        MainActivity main = startMain();
        // The prompt follows the version check's answer, so the test waits until the latest dialog
        // is one with a confirm view.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_msg_content)).getText().toString().contains("首页改版"));
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Confirming starts UpdateService on the application. The download url is
        // SystemInfo.IMAGE_BASE_URL followed by the apk path.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals(SystemInfo.IMAGE_BASE_URL + "/download/youme.apk", service.getStringExtra("url"));
    }

    @Test
    public void secondBackWithinTheResetTimeExits() {
        MainActivity main = startMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // backPressed is a static flag that clears after a delay. Once it clears, the next press
        // counts as a first press again, so the screen must not finish.
        AppTestSupport.idleUntil(() -> !MainActivity.backPressed);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        // The third press is expected to call System.exit. This security manager turns that call
        // into a SecurityException, so the JVM running the tests survives, and its empty
        // checkPermission blocks nothing else. The previous manager and the static flag are
        // restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) {
            }

            @Override public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertThrows(SecurityException.class, () -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        } finally {
            System.setSecurityManager(previous);
            MainActivity.backPressed = false;
        }
        // The exception came out of onKeyDown, yet the activity is finishing, which shows finish
        // ran before the exit was attempted.
        assertTrue(main.isFinishing());
    }
}
