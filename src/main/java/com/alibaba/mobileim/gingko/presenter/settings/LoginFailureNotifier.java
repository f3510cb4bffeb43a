/*
 * Reports a failed login in two steps. Holding the loginState lock, it resets the state to 0,
 * fails every pending callback with the code and its description, and clears the list. Then,
 * outside the lock, it tells each connection listener of the disconnect with a code and message
 * mapped from the login code.
 */
package com.alibaba.mobileim.gingko.presenter.settings;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginCode;

class LoginFailureNotifier implements Runnable {
    final LoginManager manager;
    final int code;

    LoginFailureNotifier(LoginManager manager, int code) {
        this.manager = manager;
        this.code = code;
    }

    @Override
    public void run() {
        synchronized (manager.loginState) {
            manager.loginState.state = 0;
            if (manager.pendingCallbacks.size() > 0) {
                for (IWxCallback callback : manager.pendingCallbacks) {
                    callback.onError(code, YWLoginCode.getErrorDescription(code));
                }
                manager.pendingCallbacks.clear();
            }
        }

        for (IYWConnectionListener listener : manager.connectionListeners) {

            // Codes 34, 1, 3 and -2 pass through with their own message; -2, which
            // LoginTimeoutTask reports, gets the generic retry text. Code 2 becomes -253 and any
            // other code becomes -255, so code 7 yields onDisconnect(-255, ...).
            if (code == 34 || code == 1 || code == 3 || code == -2) {

                String message;
                if (code == 3) {
                    message = "登录失败。";
                } else if (code == 34) {
                    message = "当前版本已过期，请升级后使用。";
                } else if (code == 1) {
                    message = "帐号不存在。";
                } else {
                    message = "登录失败，请稍后重试。";
                }

                listener.onDisconnect(code, message);

            } else if (code == 2) {
                listener.onDisconnect(-253, "登录失败，请稍后重试。");
            } else {
                listener.onDisconnect(-255, "登录失败，请稍后重试。");
            }
        }
    }
}
