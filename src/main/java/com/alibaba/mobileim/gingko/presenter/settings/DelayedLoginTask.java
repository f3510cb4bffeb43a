/*
 * Holds the password type, callback and time for one login attempt. When run, it passes them
 * unchanged to the manager's doLogin, so that call can be deferred as a plain Runnable.
 */
package com.alibaba.mobileim.gingko.presenter.settings;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;

class DelayedLoginTask implements Runnable {
    final LoginManager manager;
    final WXType.WXPwdType type;
    final IWxCallback callback;
    final long time;

    DelayedLoginTask(LoginManager manager, WXType.WXPwdType type, IWxCallback callback, long time) {
        this.manager = manager;
        this.type = type;
        this.callback = callback;
        this.time = time;
    }

    @Override
    public void run() {
        manager.doLogin(type, callback, time);
    }
}
