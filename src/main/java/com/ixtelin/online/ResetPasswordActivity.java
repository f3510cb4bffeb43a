/*
 * Base screen for phone verification followed by a new password. Tapping get-code first checks the
 * phone with the server; that success starts a 60-second countdown on the button and asks the SMS
 * SDK to send a code. Tapping next validates the number, code and password, stops the countdown
 * and checks the code with the server. A reply status of 200, or an SDK submit-code success, calls
 * the onAddImage hook, which does nothing here. SMS SDK events arrive as messages through
 * filterMessage. bindViews is not called here; it must run after a layout holding these ids is set
 * and before any view is used.
 */
package com.ixtelin.online;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.util.PhoneFormatUtils;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;

import java.util.HashMap;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    protected static final int TYPE_REGISTER = 0;
    protected static final int TYPE_RESET = 1;

    // 第一步按钮
    protected TextView nextText;

    protected CheckBox showPasswordCheck;

    // 手机号码输入框
    protected EditText mobileInput;

    protected EditText codeInput;

    // 发送验证码
    protected TextView getCodeText;

    // 密码输入框
    protected EditText passwordInput;

    protected String mobile;
    protected String code;
    protected String password;

    /**
     * Created on the first startCountdown and reused for every later one.
     */
    protected CodeCountDownTimer countDownTimer;

    protected int retryCount = 0;

    /**
     * The phone check made before sending a code uses this tag; onHttpSuccess matches the same
     * value to start the countdown and send the code.
     */
    protected int getCodeRequestId = 0x00001002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRegistry();
    }

    protected void initRegistry() {
        // 初始化短信验证SDK
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // The handler forwards SDK events as messages; onDestroy unregisters it.
        SMSSDK.registerEventHandler(new SmsEventHandler(this));
    }

    protected void bindViews() {
        mobileInput = (EditText) findViewById(R.id.edit_mobile);
        codeInput = (EditText) findViewById(R.id.edit_code);
        passwordInput = (EditText) findViewById(R.id.edit_psd);
        getCodeText = (TextView) findViewById(R.id.text_get_code);
        showPasswordCheck = (CheckBox) findViewById(R.id.text_psd_show);
        nextText = (TextView) findViewById(R.id.text_next);

        nextText.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        showPasswordCheck.setOnCheckedChangeListener(this);
    }

    /**
     * The blocking dialog shown here is dismissed in onHttpSuccess for the code-sending tags.
     */
    protected void checkPhone(int tag) {
        showNonCancelableDialog(null);
        HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(ResetPasswordActivity.this);
        httpUtilsHelp.chkPhone(mobile, new ResponseCallback(tag));
    }

    @Override
    protected void onHttpSuccess(int tag, Object result, String msg) {
        super.onHttpSuccess(tag, result, msg);
        switch (tag) {
        // The countdown starts before the SDK request, so the button is disabled even while the
        // code is still on its way.
        case 0x00001002:
        case 0x0001005:
            dismissDialog();
            startCountdown();
            sendCode();
            break;
        case 0x0001008:
            // map.get returns an Integer; a reply without "status" falls to the failure toast.
            HashMap<String, Integer> map = JSONUtils.fromJson(msg, new StatusMapType(this));
            if (map != null && Integer.valueOf(200).equals(map.get("status"))) {
                // 验证码验证成功
                onAddImage();
            } else {
                // 验证失败
                ToastUtils.show(ResetPasswordActivity.this, "验证码验证失败，请稍后再试");
            }
            break;
        }
    }

    @Override
    public boolean filterMessage(Message msg) {
        // SmsEventHandler sends SDK events with this same code through MessageCenter; every
        // message still goes on to the base class.
        switch (msg.what) {
        // 短信SDK事件
        case 554766616:
            onSmsEvent(msg);
            break;
        }

        return super.filterMessage(msg);
    }

    /**
     * 短信SDK事件监听
     * 
     * @param msg
     *            消息内容
     */
    private void onSmsEvent(Message msg) {
        dismissDialog();
        int event = msg.arg1;
        int result = msg.arg2;
        Object data = msg.obj;
        Log.e("event", "event=" + event);
        Log.e("event", "result=" + result);
        Log.e("event", "data=" + data);

        // Any result other than -1 is treated as failure, and data is then read as a Throwable.
        if (result == -1) {
            // 短信注册成功
            if (event == 3) {// 提交验证码成功
                // 提交验证码成功
                onAddImage();
            } else if (event == 2) {
                // 获取验证码成功
                ToastUtils.show(this, getString(R.string.toast_code_sended));
            }
        } else {
            ((Throwable) data).printStackTrace();
            // The Throwable's message is parsed as JSON; if it parses into an SmsErrorBean the
            // get-code failure toast shows, otherwise the verify failure toast.
            String text = ((Throwable) data).getMessage();
            Log.e("event", "data 11 =" + ((Throwable) data).getMessage());
            SmsErrorBean error = JSONUtils.fromJson(text, SmsErrorBean.class);
            if (error != null) {
                String des = error.message;
                String detail = error.detail;
                cn.smssdk.framework.utils.R.getStringRes(this, "smssdk_network_error");
                ToastUtils.show(this, "验证码获取失败，请稍后再试");
            } else {
                ToastUtils.show(this, "验证码验证失败，请稍后再试");
            }
        }
    }

    protected void onAddImage() {

    }

    // 获取验证码
    protected void sendCode() {
        // 获取验证码
        Log.i("sms", "getCode mMobile = " + mobile);
        // Uses the mobile stored by validateMobile, with country code 86.
        SMSSDK.getVerificationCode("86", mobile);
    }

    // 提交验证码
    protected void verifyCode() {
        HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(this);
        // The reply comes back tagged 0x0001008, where onHttpSuccess reads its status.
        httpUtilsHelp.chkCode(mobile, code, new ResponseCallback(0x0001008));
    }

    protected void unregisterSmsHandler() {
        SMSSDK.unregisterAllEventHandler();
    }

    public void resetGetCodeButton() {
        getCodeText.setEnabled(true);
        getCodeText.setText(R.string.send_repeat);
    }

    public void updateCountdown(long millisUntilFinished) {
        if (getCodeText != null) {
            // Whole seconds by integer division, e.g. 59400 ms left shows "59s".
            getCodeText.setText(millisUntilFinished / 1000 + "s");
        }
    }

    protected void startCountdown() {
        if (countDownTimer == null) {
            // 60000 ms in total with a tick every 1000 ms.
            countDownTimer = new CodeCountDownTimer(60000, 1000);
        }
        countDownTimer.start();
        // The button stays disabled until the timer finishes or cancelCountdown runs.
        getCodeText.setEnabled(false);
    }

    protected void cancelCountdown() {
        // running turns true only on the first tick, so a cancel before that tick leaves the
        // button disabled.
        if (countDownTimer != null && countDownTimer.running) {
            countDownTimer.cancel();
            getCodeText.setEnabled(true);
            getCodeText.setText(R.string.send_repeat);
        }
    }

    protected boolean validateMobile() {
        // Stores the text in mobile as a side effect, which checkPhone, sendCode and verifyCode
        // read afterwards.
        mobile = mobileInput.getText().toString();
        if (isBlank(mobile)) {
            ToastUtils.show(this, getString(R.string.toast_input_user_name));
        } else if (PhoneFormatUtils.isMobile(mobile) == false) {
            ToastUtils.show(this, getString(R.string.toast_phone_is_illegal));
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.text_get_code:
            if (validateMobile()) {
                checkPhone(getCodeRequestId);
            }
            break;
        case R.id.text_next:
            submitNext();
            break;
        }
    }

    private void submitNext() {
        if (validateMobile()) {
            code = codeInput.getText().toString();
            if (isBlank(code)) {
                ToastUtils.show(this, getString(R.string.hint_input_code));
            } else {
                password = passwordInput.getText().toString();
                // The trimmed length must be 6 to 20 inclusive, e.g. "  abc12  " trims to 5
                // characters and is rejected.
                if (isBlank(password) || password.trim().length() < 6 || password.trim().length() > 20) {
                    ToastUtils.show(this, getString(R.string.toast_psd_is_illegal));
                } else {
                    // Stopping the countdown first enables the button again and restores its
                    // resend text before the code is checked.
                    cancelCountdown();
                    verifyCode();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {// 显示
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {// 隐藏
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type moves the cursor, so it is put back at the end of the text.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    class CodeCountDownTimer extends CountDownTimer {

        /**
         * Set on every tick and cleared on finish; cancelCountdown reads it.
         */
        public boolean running = false;

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            running = false;
            resetGetCodeButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            running = true;
            updateCountdown(millisUntilFinished);
        }
    }

    /**
     * Gson fills these fields from the JSON carried in a failed SMS event's message.
     */
    class SmsErrorBean {

        int status;

        String message;

        String detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating views after destroy, and the SMS handlers
        // are removed last.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        unregisterSmsHandler();
    }

}
