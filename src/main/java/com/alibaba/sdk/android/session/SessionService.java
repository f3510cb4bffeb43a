package com.alibaba.sdk.android.session;

import com.alibaba.sdk.android.model.Result;

/**
 * The current session, as the sign-in service keeps it.
 */
public interface SessionService {

    /** The session id in data, null when nobody is signed in. */
    Result<String> getSId();
}
