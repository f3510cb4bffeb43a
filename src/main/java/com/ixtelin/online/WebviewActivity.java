/*
 * Shows a web page in a JavaScript-enabled WebView, choosing its source from the webview_type
 * extra read in initRegistry. Types 2 and 4 load fixed rule pages. Types 3 and 6 build a URL from
 * an ActivityBean plus the user's id and token, and type 5 loads the bean's URL. Type 1 fetches ad
 * content over HTTP and renders the returned HTML in onHttpSuccess. Types 1 and 5 show a share
 * button for the current bean, and type 5 pages return to MainActivity when left.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtelin.online.data.ActivityBean;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;
import com.ixtelin.service.util.SystemInfo;

public class WebviewActivity extends ShareActivity {
    private WebView webView;
    private WebViewClient webViewClient = new WebviewActivityWebViewClient(this);
    private String webUrl;
    private ActivityBean activityBean;
    /**
     * Stays 2, the registration-terms page, when the extra is missing.
     */
    private int webviewType = 2;
    private String pageTitle;
    private boolean loaded=true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        setupActionBarWithLeftIcon(getString(R.string.regist_compony), R.drawable.icon_nav_back, R.drawable.icon_nav_share);
        // The share button starts hidden; initRegistry reveals it only for types 1 and 5.
        setRightVisibility(View.GONE);
        // The WebView must be found and configured before initRegistry, which loads URLs into it.
        onAddImage();
        initRegistry();
    }


    private void onAddImage() {
        webView=(WebView) findViewById(R.id.webview);
        WebSettings webSettings=webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);   
    }

    private void initRegistry() {
        // The blocking dialog goes up for every type; in this class, dismissDialog is called only
        // when the ad reply fails to parse.
        showNonCancelableDialog(null);
        Intent intent=getIntent();
        webviewType = intent.getIntExtra("webview_type", 2);
        if (webviewType == 2) {
            setTitle(getString(R.string.regist_compony));
            webUrl = SystemInfo.COM_RULE_URL;
            LogUtil.info("initData mWebUrl = " +webUrl);
            webView.loadUrl(webUrl);
        } else if (webviewType == 4) { // 抢购说明
            setTitle(getString(R.string.bargain_rules));
            webUrl = SystemInfo.BARGAIN_RULE_URL;
            LogUtil.info("initData mWebUrl = " + webUrl);
            webView.loadUrl(webUrl);
        } else if (webviewType == 1 || webviewType == 3 || webviewType == 6) {
            activityBean = (ActivityBean) intent.getSerializableExtra("content");
            if (activityBean != null) {
                loadUserInfo();
                setTitle(activityBean.getName());
                if (webviewType == 1) {
                    setRightVisibility(View.VISIBLE);
                    loadHomeAd();
                } else {
                    // Example: bean url act, userId 12, token abc and bean id 7 give act/12-abc-7
                    // before getImageUrl is applied. user comes from loadUserInfo and is
                    // dereferenced here, so types 3 and 6 need a signed-in user.
                    String url = getImageUrl(activityBean.getUrl()+ "/" +userId+ "-" +user.getToken()+ "-" + activityBean.getId());
                    System.out.println("initData url = " + activityBean.getUrl());
                    webView.loadUrl(url);
                }
            }
        } else if (webviewType == 5) {
            activityBean = (ActivityBean) intent.getSerializableExtra("content");
            if (activityBean != null) {
                loadUserInfo();
                setRightVisibility(View.VISIBLE);
                setTitle(activityBean.getName());
                webView.loadUrl(getImageUrl(activityBean.getUrl()));
            }
        }
    }
    
    private void loadHomeAd() {
        showNonCancelableDialog(null);
        HttpUtilsHelp utilsHelp = new HttpUtilsHelp(this);
        // The ad is requested by the bean's id under request id 4148, which onHttpSuccess matches.
        utilsHelp.getHomeAd(activityBean.getId(), new ResponseCallback(4148));
    }
 
    @Override
    protected void onHttpSuccess(int requestId, Object result, String resultJson) {
        super.onHttpSuccess(requestId, result, resultJson);
        if (requestId == 4148) {
            // On a parsed result, the bean is replaced by the server copy and its content HTML is
            // rendered against about:blank. A null bean or result only dismisses the dialog.
            MsgBean<ActivityBean> resultBean = JSONUtils.fromJson(resultJson, new WebviewActivityBeanToken(this));
            if (resultBean != null && resultBean.getResult() != null) {
                activityBean = resultBean.getResult();
                webView.loadDataWithBaseURL("about:blank", activityBean.getContent(), "text/html", "utf-8", null);
            } else {
                dismissDialog();
            }
        }
    }

    
    @Override
    public void onNavigationAction(int action) {
        // Action 2 opens the share dialog, kind 3, for the current bean and does nothing without
        // one. Other actions go to the base handler, after first starting MainActivity on type 5
        // pages, because the welcome screen that opens them has already finished.
        if (action == 2) {
            if (activityBean != null) {
                showShareDialog(3, activityBean.getId());
            }
        } else {
            if (webviewType == 5) {
                startActivity(new Intent(this, MainActivity.class));
            }
            super.onNavigationAction(action);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back first walks the WebView's own history. Only when there is none does a type 5 page
        // start MainActivity and finish before the base handler runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { //表示按返回键 时的操作
            webView.goBack(); //后退
            result = true; //已处理
        } else {
            if (webviewType == 5 && keyCode == KeyEvent.KEYCODE_BACK) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
