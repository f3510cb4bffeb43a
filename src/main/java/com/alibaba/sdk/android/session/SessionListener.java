package com.alibaba.sdk.android.session;

import com.alibaba.sdk.android.session.model.Session;

/**
 * Hears each sign-in and sign-out; plug-ins register one with the AppContext.
 */
public interface SessionListener {

    /**
     * session.isLogin() tells a sign-in from a sign-out.
     */
    void onStateChanged(Session session);
}
