/*
 * Plugin that ties the app's login session to a login on an instant-messaging account. start
 * stores the context and prepares the IM environment and channel. If the IM kit class loads, it
 * wires listeners to mWXAccount, and it then registers a SessionListener. Each session change
 * passes the session id on, logs out a previous user and, for a non-empty user id, fetches a token
 * over RPC on a worker thread and logs mWXAccount in. mOpenId and mCacheCallback are shared by the
 * session listener and the login-state callback, so a request made while logged out is answered by
 * the login that a later session change runs. Failures post a toast on the main thread and usually
 * log the IM account out.
 */
package com.taobao.tae.sdk.openim;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.YWAccount;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWSDK;
import com.alibaba.mobileim.SessionIdHolder;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXConstant;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.UTWrapper;
import com.alibaba.mobileim.channel.util.WXThreadPoolMgr;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.IYWLoginStateCallback;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ConfigManager;
import com.alibaba.sdk.android.Environment;
import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.model.Result;
import com.alibaba.sdk.android.plugin.PluginContext;
import com.alibaba.sdk.android.plugin.PluginLifecycleAdapter;
import com.alibaba.sdk.android.rpc.RpcService;
import com.alibaba.sdk.android.rpc.model.RpcRequest;
import com.alibaba.sdk.android.session.SessionListener;
import com.alibaba.sdk.android.session.SessionService;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.util.JSONUtils;
import com.alibaba.sdk.android.util.TaeSdkLog;
import com.alibaba.sdk.android.wx.WxService;
import com.alibaba.tcms.env.YWEnvManager;
import com.alibaba.tcms.env.YWEnvType;
import com.taobao.tae.sdk.api.IOpenWxUiApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YWComponent
  implements PluginLifecycleAdapter
{
  /**
   * Set by start; login's worker thread reads it to find RpcService, so login must not run before
   * start.
   */
  AppContext mAppContext;
  /**
   * Set by checkLoginState while the login UI is shown; the next login run by the session listener
   * answers it once and then clears it.
   */
  IWxCallback mCacheCallback;
  /**
   * Read from the plugin configuration key aliwxEnable, default true; when false, start logs both
   * accounts out right after init.
   */
  private boolean aliwxEnable;
  YWAccount mOpenAccount;
  /**
   * User id of the current session; when it is null or empty, checkLoginState shows the login UI
   * instead of logging in directly.
   */
  String mOpenId;
  YWAccount mWXAccount;
  /**
   * Bound to the main looper, so toasts are shown on the main thread whichever thread reports the
   * failure.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * Only disconnects do anything: code 0 is ignored, any other code picks a fixed message
   * (unlisted codes share the generic one), shows it and logs mWXAccount out.
   */
  private IYWConnectionListener mConnectionListener = new IYWConnectionListener()
  {
    public void onReConnecting()
    {
    }

    public void onReConnected()
    {
    }

    public void onDisconnect(int code, String info)
    {
      if (code != 0)
      {
        String message;
        if (code == -2)
          message = "登录失败，请稍后重试";
        else if (code == 2)
          message = "登录失败，请稍后重试。";
        else if (code == 3)
          message = "登录失败。";
        else if (code == 34)
          message = "当前版本已过期，请升级后使用。";
        else if (code == -255)
          message = "登录失败，请稍后重试。";
        else if (code == 1)
          message = "帐号不存在。";
        else if (code == -3)
          message = "您的帐号在其他终端已登录，请重新登录。";
        else
          message = "登录失败，请稍后重试。";
        onWxLoginFail(message);
        if (YWComponent.this.mWXAccount != null)
          YWComponent.this.mWXAccount.logout(null);
      }
    }
  };
  /**
   * Runs when the IM side needs a logged-in user: with no mOpenId it stores the callback and opens
   * the login UI, leaving the IM login to the session listener; otherwise it logs in at once with
   * the stored id.
   */
  private IYWLoginStateCallback mLoginStateListener = new IYWLoginStateCallback()
  {
    public void checkLoginState(final Activity activity, final IWxCallback callback)
    {
      if (TextUtils.isEmpty(YWComponent.this.mOpenId))
      {
        YWComponent.this.mCacheCallback = callback;
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        if (loginService != null)
          loginService.showLogin(activity, new LoginCallback()
          {
            // Left empty: the IM login for the new session is run by the SessionListener
            // registered in start, which reports to mCacheCallback.
            public void onSuccess(Session session)
            {
            }

            public void onFailure(int code, String message)
            {
              YWComponent.this.onWxLoginFail(message);
              activity.finish();
              if (YWComponent.this.mWXAccount != null)
                YWComponent.this.mWXAccount.logout(null);
            }
          });
      }
      else
      {
        // Wraps the caller's callback so that an error also shows a toast and logs the IM account
        // out after it is passed on.
        YWComponent.this.login(YWComponent.this.mOpenId, new IWxCallback()
        {
          public void onSuccess(Object[] results)
          {
            if (callback != null)
              callback.onSuccess(results);
          }

          public void onProgress(int progress)
          {
          }

          public void onError(int code, String message)
          {
            YWComponent.this.onWxLoginFail(message);
            if (callback != null)
              callback.onError(code, message);
            if (YWComponent.this.mWXAccount != null)
              YWComponent.this.mWXAccount.logout(null);
          }
        });
      }
    }
  };

  /**
   * Order matters: mAppContext is stored before the session listener can call login, and
   * initOpenIMSdk runs before quitWx and the listener so that mWXAccount and mOpenAccount are
   * already set when they are used.
   */
  public void start(AppContext appContext, PluginContext pluginContext)
  {
    this.mAppContext = appContext;
    this.aliwxEnable = pluginContext.getPluginConfigurations().getBooleanValue("aliwxEnable", true);
    initOpenIMSdk(appContext);
    if (!this.aliwxEnable)
      quitWx();
    appContext.registerService(new Class[] { SessionListener.class }, new SessionListener()
    {
      public void onStateChanged(Session session)
      {
        // A session that is no longer logged in ends the IM login, clears mOpenId and stops here.
        if (!session.isLogin())
        {
          if (YWComponent.this.mWXAccount != null)
            YWComponent.this.mWXAccount.logout(null);
          YWComponent.this.mOpenId = null;
          return;
        }
        SessionService sessionService = YWComponent.this.mAppContext.getService(SessionService.class, null);
        if (sessionService != null)
        {
          Result sessionIdResult = sessionService.getSId();
          if (sessionIdResult != null)
          {
            // The session id goes to each account that exists, or to SessionIdHolder.setSessionId when that account is
            // null.
            if (YWComponent.this.mWXAccount != null)
              YWComponent.this.mWXAccount.setSessionId((String)sessionIdResult.data);
            else
              SessionIdHolder.setSessionId((String)sessionIdResult.data);
            if (YWComponent.this.mOpenAccount != null)
              YWComponent.this.mOpenAccount.setSessionId((String)sessionIdResult.data);
            else
              SessionIdHolder.setSessionId((String)sessionIdResult.data);
          }
        }
        // a different user logged in: drop the old IM login
        if (!TextUtils.isEmpty(YWComponent.this.mOpenId)
            && !TextUtils.equals(YWComponent.this.mOpenId, session.getUser().id)
            && YWComponent.this.mWXAccount != null)
          YWComponent.this.mWXAccount.logout(null);
        // Stored even when empty, so a later checkLoginState sees no user and shows the login UI.
        YWComponent.this.mOpenId = session.getUser().id;
        if (!TextUtils.isEmpty(YWComponent.this.mOpenId))
        {
          // For example, a chat opened while logged out stores its callback in checkLoginState;
          // after sign-in this callback gives that chat the login result and clears the stored
          // reference.
          IWxCallback loginCallback = new IWxCallback()
          {
            public void onSuccess(Object[] results)
            {
              if (YWComponent.this.mCacheCallback != null)
                YWComponent.this.mCacheCallback.onSuccess(results);
              YWComponent.this.mCacheCallback = null;
            }

            public void onProgress(int progress)
            {
            }

            public void onError(int code, String message)
            {
              YWComponent.this.onWxLoginFail(message);
              if (YWComponent.this.mCacheCallback != null)
                YWComponent.this.mCacheCallback.onError(code, message);
              YWComponent.this.mCacheCallback = null;
              if (YWComponent.this.mWXAccount != null)
                YWComponent.this.mWXAccount.logout(null);
            }
          };
          // Returns at once; the token fetch and IM login finish on a pool thread.
          YWComponent.this.login(YWComponent.this.mOpenId, loginCallback);
        }
      }
    }
    , null);
  }

  /**
   * Run by start; until the IM kit is found, mWXAccount and mOpenAccount stay null, and every use
   * of those fields checks for null first.
   */
  private void initOpenIMSdk(AppContext appContext)
  {
    // Maps the SDK environment to the IM one: PRE and TEST map directly, and any other value falls
    // back to ONLINE.
    Environment environment = appContext.getEnvironment();
    YWEnvType envType = YWEnvType.ONLINE;
    if (environment == Environment.PRE)
      envType = YWEnvType.PRE;
    else if (environment == Environment.TEST)
      envType = YWEnvType.TEST;
    UTWrapper.setUTEnable(true);
    // The environment and channel are prepared even without the IM kit; the cast below requires
    // the Android context to be an Application, or a ClassCastException is thrown.
    YWEnvManager.prepare(appContext.getAndroidContext(), envType);
    YWChannel.prepare((Application)appContext.getAndroidContext(), WXConstant.APPID.APPID_OPENIM, "OPENIM", appContext.getAppKey());
    if (isIMKitExist())
    {
      // Registered under both interface types, so a lookup by either one finds the same
      // OpenWXUiApiImpl, built with the app key.
      appContext.registerService(new Class[] { IOpenWxUiApi.class, WxService.IOpenWxUiApi.class }, new OpenWXUiApiImpl(appContext.getAppKey()), null);
      this.mWXAccount = YWSDK.getTBUIAPI().getAccount();
      this.mOpenAccount = YWSDK.getOpenUIAPI().getAccount();
      // Listeners go only on mWXAccount; mOpenAccount receives session ids and logouts but no
      // listeners.
      this.mWXAccount.addConnectionListener(this.mConnectionListener);
      this.mWXAccount.setLoginStateCallback(this.mLoginStateListener);
    }
  }

  /**
   * Uses IMChannel's context for the toast; a null or empty message falls back to a fixed generic
   * text.
   */
  final void onWxLoginFail(final String message)
  {
    if (!TextUtils.isEmpty(message))
      this.mHandler.post(new Runnable()
      {
        public void run()
        {
          Toast.makeText(IMChannel.getContext(), message, Toast.LENGTH_SHORT).show();
        }
      });
    else
      this.mHandler.post(new Runnable()
      {
        public void run()
        {
          Toast.makeText(IMChannel.getContext(), "旺信在开小差，请稍后重试", Toast.LENGTH_SHORT).show();
        }
      });
  }

  /**
   * Logs out each account that is not null (both stay null when the IM kit is absent); called by
   * start when aliwxEnable is false and by stop.
   */
  private void quitWx()
  {
    if (this.mWXAccount != null)
      this.mWXAccount.logout(null);
    if (this.mOpenAccount != null)
      this.mOpenAccount.logout(null);
  }

  /**
   * Fetches a token by RPC off the caller's thread, then logs mWXAccount in with it. When
   * RpcService or mWXAccount is absent, no login is attempted and callback is not invoked.
   */
  final void login(final String userId, final IWxCallback callback)
  {
    WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable()
    {
      public void run()
      {
        RpcService rpcService = YWComponent.this.mAppContext.getService(RpcService.class, null);
        if (rpcService != null)
        {
          // Blocking RPC call; data stays unset when the response has no data object.
          String token = (String)new WXTokenServiceImpl(rpcService).getToken().data;
          if (YWComponent.this.mWXAccount != null)
            YWComponent.this.mWXAccount.login(userId, token, 0L, callback);
        }
      }
    });
  }

  /**
   * Checks for the IM kit by loading YWSDK by name; a missing class is logged as a warning and
   * gives false instead of failing start.
   */
  private boolean isIMKitExist()
  {
    boolean exists;
    try
    {
      Class.forName("com.alibaba.mobileim.YWSDK");
      exists = true;
    }
    catch (ClassNotFoundException e)
    {
      WxLog.w("TAE", e);
      exists = false;
    }
    return exists;
  }

  /**
   * Logs both accounts out; the listeners and the registered services stay in place.
   */
  public void stop(AppContext appContext, PluginContext pluginContext)
  {
    quitWx();
  }

  /**
   * Fetches the IM login token with one RPC call to the thirdpartloginww target, sent with empty
   * params.
   */
  class WXTokenServiceImpl
    implements YWComponent.WXTokenService
  {
    private RpcService rpcService;

    public WXTokenServiceImpl(RpcService rpcService)
    {
      this.rpcService = rpcService;
    }

    /**
     * Parses the response as JSON into code, message and data.token; for example, a body with code
     * 0 and data holding token abc gives code 0 and data abc, while a body without data leaves
     * data null. Text that cannot be parsed yields the SYSTEM_EXCEPTION code with a fixed message.
     */
    public Result<String> getToken()
    {
      RpcRequest request = new RpcRequest();
      request.target = "thirdpartloginww";
      request.version = ConfigManager.HSF_SERVICE_VERSION;
      request.params = new HashMap();
      String response = this.rpcService.invoke(request);
      Result result;
      try
      {
        JSONObject json = new JSONObject(response);
        result = new Result();
        result.code = json.optInt("code");
        result.message = JSONUtils.optString(json, "message");
        // json is reused for the nested object; optJSONObject returns null when data is absent or
        // is not an object.
        json = json.optJSONObject("data");
        if (json != null)
          result.data = JSONUtils.optString(json, "token");
      }
      catch (JSONException e)
      {
        TaeSdkLog.printStackTraceAndMore(e);
        result = Result.result(ResultCode.SYSTEM_EXCEPTION.code, "Fail to parse the response json");
      }
      return result;
    }
  }

  /**
   * Token source used by login; WXTokenServiceImpl provides it through RpcService.
   */
  static abstract interface WXTokenService
  {
    public abstract Result<String> getToken();
  }
}
