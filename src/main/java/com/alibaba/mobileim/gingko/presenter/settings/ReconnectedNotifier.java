/*
 * Marks the connection restored. Under the loginState lock it sets state 2, succeeds and clears
 * all pending callbacks, then, outside the lock, calls onReConnected on every listener. With no
 * pending callbacks the loop is simply skipped.
 */
package com.alibaba.mobileim.gingko.presenter.settings;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.IYWConnectionListener;

class ReconnectedNotifier implements Runnable {
    final LoginManager manager;

    ReconnectedNotifier(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        synchronized (manager.loginState) {
            manager.loginState.state = 2;

            for (IWxCallback callback : manager.pendingCallbacks) {
                callback.onSuccess();
            }
            manager.pendingCallbacks.clear();
        }

        for (IYWConnectionListener listener : manager.connectionListeners) {
            listener.onReConnected();
        }
    }
}
