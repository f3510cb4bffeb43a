/*
 * Robolectric tests of FreeActivity, opened with the intent that tapping the "每日免费" home slide
 * produces. join taps the button, fills the dialog's name, phone and address, and confirms. Signed
 * in as user 1, the test checks the offer's label, tip and detail HTML, and that joining disables
 * the button and stores the details in the server's entries. It then checks that sharing through
 * the action bar gives a chance back after the page reloads. Signed out, the server's refusal
 * leaves the button usable.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

/** A free offer (opened by its home slide) and joining it with one's details; sharing it adds a chance. */
@RunWith(RobolectricTestRunner.class)
public class FreeActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    private static ActivityController<FreeActivity> open() {
        // The intent comes from HomeFragment2Test.tapSlide, so this test also depends on that
        // slide opening this page.
        ActivityController<FreeActivity> page = Robolectric.buildActivity(FreeActivity.class,
                HomeFragment2Test.tapSlide("每日免费")).setup();
        // The button gets its text only after the offer has loaded, so an empty label means the
        // load is still pending.
        AppTestSupport.idleUntil(() -> button(page.get()).length() > 0);
        return page;
    }

    private static TextView button(FreeActivity page) {
        return (TextView) page.findViewById(R.id.tv_buy_btn);
    }

    /** Taps the join button and fills the dialog's name, phone and address, then confirms. */
    private static void join(FreeActivity page) {
        button(page).performClick();
        // The join button's tap must have shown the details dialog, as the latest dialog is taken
        // to be it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("小优");
        ((EditText) dialog.findViewById(R.id.et_phone_no)).setText("13800000000");
        ((EditText) dialog.findViewById(R.id.et_addr)).setText("北京市朝阳区 1 号");
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void joiningSendsTheDetailsAndUsesTheChanceAndSharingGivesAnother() {
        AppTestSupport.signIn(1);
        ActivityController<FreeActivity> controller = open();
        FreeActivity page = controller.get();
        // The label carries the offer's saving of 69.0, and the tip says one chance is left.
        assertEquals("我要参与(省￥69.0)", button(page).getText().toString());
        assertEquals("您还有1次参与机会，首次分享可获得一次机会",
                ((TextView) page.findViewById(R.id.tv_buy_count_tip)).getText().toString());
        assertEquals("<p>香薰蜡烛：天然大豆蜡</p>", AppTestSupport.webData(page.findViewById(R.id.wv_goods_detail)));

        join(page);
        // The button is disabled once the server accepts the join, and it then reads 已参与.
        AppTestSupport.idleUntil(() -> !button(page).isEnabled());
        assertEquals("已参与", button(page).getText().toString());
        // The first offer's first entry is expected to be the one this join created.
        JsonObject entry = ShopServer.state().getAsJsonArray("free").get(0).getAsJsonObject()
                .getAsJsonArray("entries").get(0).getAsJsonObject();
        assertEquals("小优", entry.get("name").getAsString());
        assertEquals("13800000000", entry.get("phone").getAsString());
        assertEquals("北京市朝阳区 1 号", entry.get("address").getAsString());

        // The first child of the action bar's right view opens the share dialog; sharing to a
        // WeChat friend is reported with a 分享成功 toast.
        page.getCustomActionBar().getRightView().getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_wechat_friend).performClick();
        AppTestSupport.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // back from the platform's app, the page reloads the offer
        controller.pause().resume();
        // Sharing restored the chance the join used, so the button is enabled again and the tip
        // reads as before joining.
        AppTestSupport.idleUntil(() -> button(page).isEnabled());
        assertEquals("您还有1次参与机会，首次分享可获得一次机会",
                ((TextView) page.findViewById(R.id.tv_buy_count_tip)).getText().toString());
    }

    @Test
    public void joiningSignedOutShowsTheServersRefusal() {
        // No user is stored, but the join still goes to the server, whose 请先登录 refusal arrives as
        // a toast.
        FreeActivity page = open().get();
        join(page);
        AppTestSupport.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the button stays enabled.
        assertTrue(button(page).isEnabled());
    }
}
