/*
 * Adds one connection listener to the manager's shared connectionListeners list when run, the list
 * that the disconnect, logout and reconnect notifiers walk.
 */
package com.alibaba.mobileim.gingko.presenter.settings;

import com.alibaba.mobileim.login.IYWConnectionListener;

class AddListenerTask implements Runnable {
    final LoginManager manager;
    final IYWConnectionListener listener;

    AddListenerTask(LoginManager manager, IYWConnectionListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        manager.connectionListeners.add(listener);
    }
}
