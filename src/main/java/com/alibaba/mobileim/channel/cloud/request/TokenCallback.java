/*
 * Handles the reply to a cloud token request. It expects one ImRspGetToken whose token field is a
 * JSON object with "uniqkey", "token" and "expire". It stores these in the shared IEgoAccount
 * along with the current time, which CloudRequest's expiry check later reads, and then calls the
 * wrapped callback's onSuccess with no arguments. Any other shape, an empty token string or a
 * missing JSON key ends in onError(255, "").
 */
package com.alibaba.mobileim.channel.cloud.request;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;
import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

class TokenCallback implements IWxCallback {
    private static final String TAG = TokenCallback.class.getSimpleName();
    private IWxCallback callback;
    private IEgoAccount account;
    TokenCallback(IWxCallback callback, IEgoAccount account){
        this.callback = callback;
        this.account = account;
    }

    @Override
    public void onSuccess(Object... result) {
        if(result != null && result.length == 1) {
            ImRspGetToken tokenObj = (ImRspGetToken) result[0];
            if (tokenObj != null) {
                WxLog.d(TAG, "ReqGetToken retcode:" + tokenObj.getRetcode()+" type:"+(int) tokenObj.getType());
            }
            String jsonStr = null;
            if (tokenObj != null) {
                jsonStr = tokenObj.getToken();
                try {
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (jsonObject != null) {
                            // getString and getLong throw JSONException when a key is absent,
                            // which falls through to the error path below.
                            String uniqkey = jsonObject.getString("uniqkey");
                            String token = jsonObject.getString("token");
                            long expire = jsonObject.getLong("expire");
                            if(account != null) {
                                try {
                                    account.setCloudUniqKey(uniqkey);
                                    account.setCloudExpire(expire);
                                    account.setCloudToken(token);
                                    // The fetch time in milliseconds is combined with expire in
                                    // seconds to decide expiry.
                                    account.setCloudTokenTime(System.currentTimeMillis());
                                } catch (RemoteException e) {
                                    WxLog.e("WxException", e.getMessage(), e);
                                }
                            }
                            if(callback != null) {
                                callback.onSuccess();
                            }
                            // Returning here skips the final onError, which every other path
                            // reaches.
                            return;

                        }
                    }
                } catch (JSONException e) {
                    WxLog.e("WxException", e.getMessage(), e);
                }
            }

        }
        onError(255, "");
    }

    @Override
    public void onError(int code, String info) {
        if(callback != null) {
            callback.onError(code, info);
        }
    }

    @Override
    public void onProgress(int progress) {

    }

}
