/*
 * Receives the authorization result for the login screen. An error shows a failure toast and sets
 * loginByOther to false, while a non-null token passes a value read from it to
 * onAddAuthorizationLogin.
 */
package com.ixtelin.online;

import sdk.meizu.auth.OAuthError;
import sdk.meizu.auth.OAuthToken;
import sdk.meizu.auth.callback.g;

import com.ixtelin.online.util.ToastUtils;

class MeizuAuthCallback extends g {
        final Login loginActivity;

        MeizuAuthCallback(Login login) {
            loginActivity = login;
        }

        @Override
        public void a(OAuthError error) {
            String msg = "OAuthError: " + error.a();
            ToastUtils.show(loginActivity, "魅族授权失败");
            loginActivity.loginByOther = false;
        }

        @Override
        public void a(OAuthToken oAuthToken) {
            if (oAuthToken != null) {
                // 授权成功
                loginActivity.onAddAuthorizationLogin(oAuthToken.b());
            }
        }

    }
