/*
 * Plain stand-in for the account SDK's sign-in plug-in, which can't be had here: it shows no page.
 * showLogin signs in at once as the user the setting "sdk.login.user" names ("guest" when unset),
 * with a fresh session id; logout (a test's own call) signs out. Each change is told to the
 * listener set with setSessionListener and to every SessionListener registered with the SDK.
 */
package com.alibaba.sdk.android.login;

import android.app.Activity;

import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.model.Result;
import com.alibaba.sdk.android.plugin.PluginContext;
import com.alibaba.sdk.android.plugin.PluginLifecycleAdapter;
import com.alibaba.sdk.android.runtime.SdkGlobals;
import com.alibaba.sdk.android.session.SessionListener;
import com.alibaba.sdk.android.session.SessionService;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.session.model.User;

import java.util.UUID;

public class LoginComponent implements PluginLifecycleAdapter, LoginService, SessionService {

    private volatile SessionListener sessionListener;
    private volatile String sid;

    @Override
    public void start(AppContext appContext, PluginContext pluginContext) {
        appContext.registerService(new Class[] { LoginService.class, SessionService.class }, this, null);
    }

    @Override
    public void showLogin(Activity activity, LoginCallback callback) {
        User user = new User();
        user.id = System.getProperty("sdk.login.user", "guest");
        sid = UUID.randomUUID().toString();
        Session session = new Session(user);
        changed(session);
        callback.onSuccess(session);
    }

    public void logout() {
        sid = null;
        changed(new Session(null));
    }

    @Override
    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    @Override
    public Result<String> getSId() {
        Result<String> result = new Result<String>();
        result.data = sid;
        return result;
    }

    private void changed(Session session) {
        if (sessionListener != null) {
            sessionListener.onStateChanged(session);
        }
        for (SessionListener listener : SdkGlobals.registry.getServices(SessionListener.class, null)) {
            listener.onStateChanged(session);
        }
    }
}
