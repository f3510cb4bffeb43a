/*
 * Ends a login that has not finished in time. Under LoginManager.LOCK, if loginDone is still
 * false, it flags the timeout, cancels the channel's login request, sets the init state to idle
 * and reports error -2; otherwise it does nothing.
 */
package com.alibaba.mobileim.gingko.presenter.settings;

import com.alibaba.mobileim.channel.RequestDispatcher;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.WxLog;

class LoginTimeoutTask implements Runnable {
    final LoginManager manager;

    LoginTimeoutTask(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        synchronized (LoginManager.LOCK) {
            if (!manager.loginDone) {
                manager.loginTimedOut = true;
                WxLog.d(LoginManager.TAG, " login timeout");
                RequestDispatcher.getInstance().cancelLogin(manager.channel);
                manager.channel.setInitState(WXType.WXInitState.idle);
                manager.notifyLoginError(-2);
            }
        }

    }

}
