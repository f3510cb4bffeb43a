/*
 * Runnable that looks up the XPush client ID and passes it to the given PushListener; it runs on
 * its own thread when the push service is reported enabled.
 */
package com.alibaba.tcms;

import android.text.TextUtils;

class ClientIdFetcher implements Runnable {

    /**
     * 处理器
     */
    final TCMSBroadcastReceiver receiver;

    /**
     * 接口实现
     */
    final PushListener listener;

    ClientIdFetcher(TCMSBroadcastReceiver receiver, PushListener listener) {
        this.receiver = receiver;
        this.listener = listener;
    }

    @Override
    public void run() {
        TCMResult<String> xpush_result = XPushManager.getInstance().getClientId();
        // The listener is called only when the lookup succeeds and the ID is non-empty, so a
        // failure produces no callback.
        if (xpush_result.isSuccess()) {
            String clientId = xpush_result.getData();
            if (!TextUtils.isEmpty(clientId)) {
                listener.onClientIdUpdate(clientId);
            }
        }
    }
}
