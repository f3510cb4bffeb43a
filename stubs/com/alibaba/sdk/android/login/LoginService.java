/*
 * Stands in for the account SDK's sign-in service (its API as the app and the IM plug-in call it);
 * LoginComponent beside it is the plain stand-in sign-in.
 */
package com.alibaba.sdk.android.login;

import android.app.Activity;

import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.SessionListener;

public interface LoginService {

    void showLogin(Activity activity, LoginCallback callback);

    void setSessionListener(SessionListener listener);
}
