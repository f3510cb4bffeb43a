/*
 * Completes a successful login. Holding the loginState lock, it sets the state to 2, logs each
 * pending callback's hash, calls onSuccess on each and clears the list, so each waiting callback
 * fires once; connection listeners are not told here.
 */
package com.alibaba.mobileim.gingko.presenter.settings;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

class LoginSuccessNotifier implements Runnable {
    final LoginManager manager;

    LoginSuccessNotifier(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // This is the same lock the failure and reconnect notifiers hold, so whichever runs first
        // drains the pending callbacks and the next finds the list empty.
        synchronized (manager.loginState) {
            manager.loginState.state = 2;
            if (manager.pendingCallbacks.size() > 0) {
                WxLog.d(LoginManager.TAG, "当前已有的notify**********************************");
                for (IWxCallback callback : manager.pendingCallbacks) {
                    WxLog.d(LoginManager.TAG, "notify = " + callback.hashCode());
                }
                WxLog.d(LoginManager.TAG, "当前已有的notify**********************************");
                for (IWxCallback callback : manager.pendingCallbacks) {
                    WxLog.d(LoginManager.TAG, "login success notifying : notify = " + callback.hashCode());
                    callback.onSuccess();
                }
                manager.pendingCallbacks.clear();
            } else {
                WxLog.d(LoginManager.TAG, "onLoginSuccess, notify == null");
            }
        }
    }
}
