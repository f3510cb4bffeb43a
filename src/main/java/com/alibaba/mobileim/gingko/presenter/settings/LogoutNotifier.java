/*
 * Finishes a logout. It calls the stored logout callback once and clears it, so a repeated run
 * cannot call it again, then sends code 0 to every connection listener.
 */
package com.alibaba.mobileim.gingko.presenter.settings;

import com.alibaba.mobileim.login.IYWConnectionListener;

class LogoutNotifier implements Runnable {
    final LoginManager manager;

    LogoutNotifier(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.logoutCallback != null) {
            manager.logoutCallback.onSuccess();
        }
        manager.logoutCallback = null;

        for (IYWConnectionListener listener : manager.connectionListeners) {
            listener.onDisconnect(0, "正常登出");
        }
    }
}
