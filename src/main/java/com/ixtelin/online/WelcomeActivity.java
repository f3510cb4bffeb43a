/*
 * Runs the splash screen: it starts the loading animation, requests the start-page ad for this
 * install's channel, and schedules WelcomeTimerTask for 2500 ms later. initRegistry opens
 * MainActivity and finishes, and the skip label calls it. Tapping the ad instead opens it in
 * WebviewActivity as type 5 and finishes. The package-private fields are left open to
 * WelcomeHandler, WelcomeHttpCallback and WelcomeTimerTask, each of which receives this activity.
 */
package com.ixtelin.online;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.ActivityBean;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.service.util.HttpUtilsHelp;

import java.util.Timer;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for splashHandler; onDestroy removes any pending MSG_AD_TIMEOUT messages.
     */
    static final int MSG_SPLASH_DONE = 1;

    static final int MSG_AD_TIMEOUT = 2;

    private TextView appStoreLabel;

    com.e.a.b.c_2 loadingImageOptions;
    RelativeLayout splashLayout, adLayout;
    ImageView adImage;

    Handler splashHandler = new WelcomeHandler(this);

    boolean jumped = false;
    /**
     * The ad opened by tapping the ad image; while it is null, ad taps do nothing.
     */
    ActivityBean adBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        loadStartPage();
        onAddImage();

        // The task runs on a background Timer thread, 2500 ms after onCreate.
        Timer timer = new Timer();
        timer.schedule(new WelcomeTimerTask(this), 2500);
    }

    private void onAddImage() {
        TextView welcomeIcon = (TextView) findViewById(R.id.welcome_icon);
        // The welcome icon's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable anim = (AnimationDrawable) welcomeIcon.getBackground();
        anim.start();

        loadingImageOptions = ImageOptionsFactory.createOptions(R.drawable.icon_loading_default);
        splashLayout = (RelativeLayout) findViewById(R.id.layout_content);
        adLayout = (RelativeLayout) findViewById(R.id.layout_ad);
        adImage = (ImageView) findViewById(R.id.image_ad);
        appStoreLabel = (TextView) findViewById(R.id.appstore_image);
        appStoreLabel.setVisibility(View.GONE);

        findViewById(R.id.text_pass).setOnClickListener(this);
        adImage.setOnClickListener(this);
    }

    final void initRegistry() {
        // Finishing here removes the splash from the back stack, so back from MainActivity does
        // not return to it.
        Intent intent = new Intent();
        intent.setClass(WelcomeActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    private void loadStartPage() {
        HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(this);
        httpUtilsHelp.getHomeStartpage(getChannelName(this), new WelcomeHttpCallback(this));
    }

    /**
     * 获取渠道信息
     */
    @Override
    public String getChannelName(Context ctx) {
        // Falls back to norvo when there is no metadata bundle or the package lookup fails.
        String channelName = "norvo";// 渠道名
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // String concatenation converts the value to text, so a missing UMENG_CHANNEL key
                // gives the string null rather than the default.
                channelName = appInfo.metaData.get("UMENG_CHANNEL") + "";// 取渠道信息
            } else {
                channelName = "norvo";
            }
            Log.d("Channel", "getChannelName channelName 11-- " + channelName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Channel", "getChannelName channelName 22-- " + channelName);
            e.printStackTrace();
        }
        Log.d("Channel", "getChannelName channelName-- " + channelName);
        return channelName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.text_pass:
            initRegistry();
            break;
        case R.id.image_ad: {
            if (adBean != null) {
                adBean.getAd_type();
                Intent intent = new Intent();
                intent.setClass(this, WebviewActivity.class);
                intent.putExtra("content", adBean);
                // Type 5 makes WebviewActivity load the bean's URL and go to MainActivity when
                // left, since this screen finishes right after.
                intent.putExtra("webview_type", 5);
                startActivity(intent);
                finish();
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info("start onDestroy ---------------");
        if (splashHandler != null) {
            // Pending ad-timeout messages are dropped, so none reaches the handler after the
            // activity is gone.
            splashHandler.removeMessages(MSG_AD_TIMEOUT);
        }
    }
}
