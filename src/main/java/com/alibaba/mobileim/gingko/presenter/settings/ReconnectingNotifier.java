/*
 * Calls onReConnecting on every registered connection listener; it changes no login state and
 * touches no pending callbacks.
 */
package com.alibaba.mobileim.gingko.presenter.settings;

import com.alibaba.mobileim.login.IYWConnectionListener;

class ReconnectingNotifier implements Runnable {
    final LoginManager manager;

    ReconnectingNotifier(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        for (IYWConnectionListener listener : manager.connectionListeners) {
            listener.onReConnecting();
        }
    }
}
