package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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

/** The web pages (rules, an activity page and its links) and the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    private static WebviewActivity open(Intent intent) {
        // Sets the component, so callers can pass bare intents that hold only extras.
        intent.setClass(RuntimeEnvironment.getApplication(), WebviewActivity.class);
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }

    @Test
    public void rulePageLoadsItsAddressAndClosesTheDialogWhenLoaded() {
        WebviewActivity page = open(new Intent().putExtra("webview_type", 4));
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals(SystemInfo.BARGAIN_RULE_URL, shadowOf(web).getLastLoadedUrl());
        assertEquals("砍价说明", ((TextView) page.findViewById(R.id.actionbar_title)).getText().toString());
        // The loading dialog shows from the start and is closed by onPageFinished, which the test
        // calls on the client directly to simulate the page finishing.
        assertTrue(page.isDialogShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, SystemInfo.BARGAIN_RULE_URL);
        assertFalse(page.isDialogShowing());
    }

    @Test
    public void activityPageCarriesTheUserAndHandsOnShareAndMailLinks() {
        AppTestSupport.signIn(1);
        // Parsed from JSON with id 5 and a relative url, as the activity would receive it.
        ActivityBean bean = JSONUtils.fromJson("{\"id\":5,\"name\":\"夏日狂欢\",\"url\":\"/page/summer\"}", ActivityBean.class);
        WebviewActivity page = open(new Intent().putExtra("webview_type", 3).putExtra("content", bean));
        WebView web = (WebView) page.findViewById(R.id.webview);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The URL is the image base plus the bean's url and a segment that starts with the
        // signed-in user 1 and ends with the bean's id 5. One part is matched as any run of digits
        // because its value is not fixed.
        assertTrue(loaded, loaded.matches(SystemInfo.IMAGE_BASE_URL + "/page/summer/1-token-1-\\d+-5"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "share://1&2"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_wechat_friend));
        // A mailto: link is handed on as an ACTION_VIEW intent with the address as its data.
        client.shouldOverrideUrlLoading(web, "mailto:help@example.com");
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
    }

    @Test
    public void goodsPictureOpensInTheViewer() {
        GoodsDetail detail = GoodsDetailTest.open(1);
        detail.findViewById(R.id.iv_one_yuan_pic).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ImageShow show = Robolectric.buildActivity(ImageShow.class, intent).setup().get();
        // The goods has one picture, so the viewer shows 1/1.
        assertEquals("1/1", ((TextView) show.findViewById(R.id.current_page)).getText().toString());
        // The loading view may not exist until the viewer's page is created, so it is checked for
        // null before its visibility.
        AppTestSupport.idleUntil(() -> show.findViewById(R.id.loading) != null
                && show.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertNotNull(((ImageView) show.findViewById(R.id.imageview)).getDrawable());
        show.findViewById(R.id.btn_back).performClick();
        // The back button finishes the viewer.
        assertTrue(show.isFinishing());
    }
}
