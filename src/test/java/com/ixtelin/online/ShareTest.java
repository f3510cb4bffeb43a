package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtelin.online.data.ActivityBean;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.SystemInfo;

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
 * Sharing from a page (a shop's article, a home slide's page, a link in the
 * start-page ad's page): recorded on the server, then posted to the chosen platform.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /** Picks a platform in the share popup showing, and waits for the share's toast. */
    private static void shareTo(int platform) {
        // Clears earlier toasts so a success toast from a previous share in the same test cannot
        // end the wait early.
        ShadowToast.reset();
        // The share popup must already be the latest dialog when this runs.
        ShadowDialog.getLatestDialog().findViewById(platform).performClick();
        AppTestSupport.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareOfAShopArticleReachesTheChosenPlatformAndCounts() {
        AppTestSupport.signIn(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeShopDetails.class).putExtra("id", 2);
        LifeShopDetails details = Robolectric.buildActivity(LifeShopDetails.class, intent).setup().get();
        TextView shares = (TextView) details.findViewById(R.id.text_share);
        // The count text stays empty until the details have loaded, so the baseline is read only
        // after it fills.
        AppTestSupport.idleUntil(() -> shares.getText().length() > 0);
        int before = Integer.parseInt(shares.getText().toString());

        shares.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Dismissing hides the popup, and the next tap shows the same Dialog instance again.
        popup.findViewById(R.id.tv_share_dismiss).performClick();
        assertFalse(popup.isShowing());
        shares.performClick();
        assertTrue(popup.isShowing());
        shareTo(R.id.tv_share_wechat_friend);
        // Integer addition happens before the string concatenation, so a count of 7 must become
        // "8".
        assertEquals(before + 1 + "", shares.getText().toString());
        // obj_id 2 is the id the details were opened with, and the wechat-friend option is
        // recorded with target Wechat.
        assertTrue(ShopServer.state().getAsJsonArray("shares").toString()
                .contains("\"type\":13,\"obj_id\":2,\"target\":\"Wechat\""));
    }

    @Test
    public void adPagesAndALinkInThemAreShared() {
        // The new user's id is needed to find this user's share rows afterwards.
        int user = AppTestSupport.signInNewUser();
        WebviewActivity slidePage = Robolectric.buildActivity(WebviewActivity.class,
                HomeFragment2Test.tapSlide("新人专享")).setup().get();
        WebView web = (WebView) slidePage.findViewById(R.id.webview);
        // The slide's page is loaded as HTML data with a base URL, so the wait is on that call
        // rather than on a URL load.
        AppTestSupport.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(AppTestSupport.webData(web).contains("新人专享，一元抢好货"));
        // The first child of the action bar's right view opens the share popup.
        slidePage.getCustomActionBar().getRightView().getChildAt(0).performClick();
        shareTo(R.id.tv_share_wechat_friend);

        // the splash's start-page ad, tapped, opens its page on the image server; a share link in it
        ActivityBean ad = JSONUtils.fromJson(ShopServer.state().getAsJsonArray("startpages").get(0).toString(),
                ActivityBean.class);
        // With webview_type 5 the ad's page loads by URL from the image server, as the next
        // assertion checks.
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("content", ad).putExtra("webview_type", 5);
        WebviewActivity startPage = Robolectric.buildActivity(WebviewActivity.class, tapped).setup().get();
        WebView startWeb = (WebView) startPage.findViewById(R.id.webview);
        assertEquals(SystemInfo.IMAGE_BASE_URL + "/page/newcomer.html", shadowOf(startWeb).getLastLoadedUrl());
        // Returning true means the activity handles the share link itself by opening the share
        // popup, instead of loading it.
        assertTrue(shadowOf(startWeb).getWebViewClient().shouldOverrideUrlLoading(startWeb, "share://1"));
        shareTo(R.id.tv_share_qq);
        String shares = ShopServer.state().getAsJsonArray("shares").toString();
        // Both shares carry this user's id; the slide page's share is recorded with obj_id 12 and
        // target Wechat.
        assertTrue(shares.contains("\"user_id\":" + user + ",\"type\":3,\"obj_id\":12,\"target\":\"Wechat\""));
        assertTrue(shares.contains("\"user_id\":" + user + ",\"type\":9,\"obj_id\":1,\"target\":\"QQ\""));
    }

    @Test
    public void shareAsksAGuestToSignIn() {
        // No sign-in happens in this test, so the detail is opened as a guest.
        GoodsDetail detail = GoodsDetailTest.open(2);
        detail.findViewById(R.id.icon_right_2).performClick();
        assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
