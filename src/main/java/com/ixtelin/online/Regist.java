/*
 * Registers a new account on top of the inherited phone and password flow. The registration reply
 * under request 4099 is parsed, and a returned user is saved and announced, after which
 * MainActivity opens and this screen finishes.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;

import com.ixtelin.online.data.User;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.MessageCenter;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;

/**
 * 类描述： 注册
 */
public class Regist extends ResetPasswordActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        setTitleWithLeftIcon(getString(R.string.regist), R.drawable.icon_nav_back);
        // Gives the inherited getCodeRequestId the value 4098 before bindViews runs.
        getCodeRequestId = 4098;
        bindViews();
        findViewById(R.id.text_regist_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.text_regist_agreement:
            Intent itBrand = new Intent(Regist.this, WebviewActivity.class);
            itBrand.putExtra("webview_type", 2);
            startActivity(itBrand);
            break;
        }
    }

    @Override
    protected void onHttpSuccess(int requestCode, Object requestObj, String data) {
        super.onHttpSuccess(requestCode, requestObj, data);
        // Only the registration reply is handled here. A null bean or a null user falls through to
        // the error toast.
        if (requestCode == 4099) {
            dismissDialog();
            MsgBean bean = JSONUtils.fromJson(data, new RegistUserTypeToken(this));
            if (bean != null) {
                User user = (User) bean.getResult();
                LogUtil.info("onDataSuccess user = " + user);
                if (user != null) {
                    saveUser(user);
                    notifyRegistered();
                    submitNext();
                    return;
                }
            }
            ToastUtils.show(this, getString(R.string.toast_regist_wrong));
        }
    }

    private void submitNext() {
        Intent it = new Intent(Regist.this, MainActivity.class);
        startActivity(it);
        finish();
    }

    /**
     * Passes message 554766617 directly to the callback held by MessageCenter. With no callback
     * set, the notice is dropped.
     */
    private void notifyRegistered() {
        Message msg = Message.obtain();
        msg.what = 554766617;
        Handler.Callback callback = MessageCenter.getInstance().getCallback();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    @Override
    protected void onAddImage() {
        // The parent's onAddImage step runs first, and this override then uses it as the trigger
        // for sending the registration request.
        super.onAddImage();
        requestRegister();
    }

    private void requestRegister() {
        showNonCancelableDialog(null);
        // mobile and password are inherited fields. The reply returns to onHttpSuccess with
        // request code 4099.
        new HttpUtilsHelp(this).registUser(mobile, password, getChannelName(this), new ResponseCallback(4099));
    }
}
