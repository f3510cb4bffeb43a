package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

/** Issue 5, job 6: sharing from a page: recorded on the server, then posted to the chosen platform. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void shareOfAShopArticleReachesTheChosenPlatformAndCounts() {
        AppTestSupport.signIn(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeShopDetails.class).putExtra("id", 2);
        LifeShopDetails details = Robolectric.buildActivity(LifeShopDetails.class, intent).setup().get();
        TextView shares = (TextView) details.findViewById(R.id.text_share);
        AppTestSupport.idleUntil(() -> shares.getText().length() > 0);
        int before = Integer.parseInt(shares.getText().toString());

        shares.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.tv_share_dismiss).performClick();
        assertFalse(popup.isShowing());
        shares.performClick();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.tv_share_wechat_friend).performClick();
        AppTestSupport.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1 + "", shares.getText().toString());
        assertTrue(ShopServer.state().getAsJsonArray("shares").toString()
                .contains("\"type\":13,\"obj_id\":2,\"target\":\"Wechat\""));
    }

    @Test
    public void shareAsksAGuestToSignIn() {
        GoodsDetail detail = GoodsDetailTest.open(2);
        detail.findViewById(R.id.icon_right_2).performClick();
        assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
