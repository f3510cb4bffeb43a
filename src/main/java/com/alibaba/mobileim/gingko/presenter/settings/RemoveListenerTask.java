/*
 * Removes one connection listener from the manager's shared list when run, after which the
 * disconnect, logout and reconnect notifiers no longer reach it.
 */
package com.alibaba.mobileim.gingko.presenter.settings;

import com.alibaba.mobileim.login.IYWConnectionListener;

class RemoveListenerTask implements Runnable {
    final LoginManager manager;
    final IYWConnectionListener listener;

    RemoveListenerTask(LoginManager manager, IYWConnectionListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        manager.connectionListeners.remove(listener);
    }
}
