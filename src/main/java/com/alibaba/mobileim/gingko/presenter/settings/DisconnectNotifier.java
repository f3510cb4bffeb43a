/*
 * Tells every registered connection listener that the connection dropped, with the fixed code -3
 * and the message given at construction; login state and pending callbacks stay untouched.
 */
package com.alibaba.mobileim.gingko.presenter.settings;

import com.alibaba.mobileim.login.IYWConnectionListener;

class DisconnectNotifier implements Runnable {
    final LoginManager manager;
    final String message;

    DisconnectNotifier(LoginManager manager, String message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run() {
        for (IYWConnectionListener listener : manager.connectionListeners) {
            listener.onDisconnect(-3, message);
        }
    }
}
