/*
 * Base class for cloud requests, which obtain a token if needed, send a parameter string and turn
 * the raw reply back into text. request() either calls the subclass's refresh() directly or first
 * runs requestToken(). requestToken() chains TokenCallback, which stores the new token in the
 * shared account, into RefreshCallback, which calls refresh(false) or reports the error here.
 * Subclasses build their parameters in refresh() and pass them to postRequest(). The reply comes
 * back to this object as the IWxCallback, and decryptResponse() turns its bytes into a string,
 * using the stored cloud token as the AES key source.
 */
package com.alibaba.mobileim.channel.cloud.request;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.RequestDispatcher;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.CloudPacketDecoder;
import com.alibaba.mobileim.channel.util.EventReporter;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public abstract class CloudRequest implements IWxCallback {
    protected static final String TAG = CloudRequest.class.getSimpleName();


    /**
     * Copied from CloudConfig.enabled at construction; when true, the token checks and AES
     * decryption are skipped.
     */
    protected boolean cloudEnabled = CloudConfig.enabled;

    protected ChannelSession imChannel;
    protected IEgoAccount account;
    protected int type;
    public IWxCallback callback;
    protected int retryCount;
    protected CloudTimer timer;

    public CloudRequest(ChannelSession imChannel,int type, IWxCallback callback){
        this.imChannel = imChannel;
        this.callback = callback;
        // The account is fetched once here; token reads and the writes made by TokenCallback all
        // go through this same object.
        this.account = imChannel.getEgoAccount();
        this.type = type;
    }

    // Hook for subclasses; does nothing by default.
    public void onTokenResult(boolean isSuccess) {
    }


    public boolean isCloudEnabled(){
        return cloudEnabled;
    }

    /**
     * 请求token
     */
    protected void requestToken(){
        // On success, TokenCallback saves uniq key, token, expiry and fetch time into the account,
        // then RefreshCallback calls refresh(false). On failure, onError on this request receives
        // the code.
        RequestDispatcher.getInstance().getAppToken(
                imChannel,
                new TokenCallback(new RefreshCallback(this), account),
                WXType.WXAppTokenType.cloudSync,
                10,
                null
        );
    }


    /**
     * Treats the token as expired if the account cannot be read, so a RemoteException leads to a
     * new token request.
     */
    private boolean isTokenExpired(){
        boolean isTokenExpired = true;
        try {
            // The token time is in milliseconds and the expiry in seconds, and 1000L makes the
            // product a long. For example, time 1,000,000 with expiry 3600 expires at 4,600,000
            // ms.
            isTokenExpired = System.currentTimeMillis() >= account.getCloudTokenTime() + account.getCloudExpire() * 1000L;
        } catch (RemoteException e) {
            WxLog.e("WxException", e.getMessage(), e);
        }
        return isTokenExpired;
    }

    /**
     * Entry point for sending the request.
     */
    public void request(){

        // With cloud mode on, no token is needed, so refresh goes ahead at once.
        if(cloudEnabled) {
            refresh(false);
        } else {


            try {
                // A new token is fetched when the uniq key or the token is empty, or the stored
                // expiry has passed; otherwise the stored token is reused.
                if (TextUtils.isEmpty(account.getCloudUniqKey()) || TextUtils.isEmpty(account.getCloudToken())
                        || isTokenExpired()) {
                    requestToken();
                } else {
                    refresh(false);
                }
            } catch (RemoteException e) {
                requestToken();
                WxLog.w(TAG, e);
                EventReporter.report(24215, "最近联系人", "RemoteException=" + e.getMessage());
                onError(2, "");
            }
        }
    }

    /**
     * 刷新请求
     */
    protected abstract void refresh(boolean requestToken);

    /**
     * Passes this object as the callback, so the sender's ResponseCallback delivers the unwrapped
     * response string to this request's onSuccess or onError.
     */
    protected void postRequest(String reqParam){
        CloudRequestSender.send(imChannel, this, getRequestType(), reqParam);
    }

    /**
     * Forwards errors to the caller's callback; a null callback drops them.
     */
    @Override
    public void onError(int code, String info) {
        if(callback != null){
            callback.onError(code, info);
        }
    }

    @Override
    public void onProgress(int progress) {
        if(callback != null){
            callback.onProgress(progress);
        }
    }

    protected abstract int getRequestType();

    /**
     * Converts the channel's account id with AccountUtils.hupanIdToTbId for use in request
     * parameters.
     */
    protected String getTbId(){
        return AccountUtils.hupanIdToTbId(imChannel.getAccountId());
    }

    /**
     * Returns null for null input. With cloud mode on, it returns the bytes as UTF-8. Otherwise a
     * reply that parses as JSON is kept as it is. Any other reply is unpacked with
     * CloudPacketDecoder and AES-decrypted with a key built from the MD5 of the stored cloud
     * token. If all of these fail, the raw bytes are returned as UTF-8 text.
     */
    protected String decryptResponse(byte[] result){
        String response = null;
        if (result != null) {
            if(isCloudEnabled()){
                try {
                    response = new String(result, "UTF-8");
                    return response;
                } catch (UnsupportedEncodingException e) {
                    WxLog.w(TAG, e);
                    e.printStackTrace();
                }
            }

            String keyToken = null;
            try {
                // A response that is already plain JSON is returned unchanged.
                String resultString = new String(result);
                // Parsing succeeds only for a well-formed JSON object; the string uses the
                // platform default charset.
                JSONObject jObject = new JSONObject(resultString);
                response = resultString;
            } catch (Exception e1) {
                try {
                    // The key depends on the current account token, so a token refreshed after the
                    // request was sent changes the key used here.
                    byte[] data = CloudPacketDecoder.decode(result, 0);
                    keyToken = WXUtil.getMD5Value(account.getCloudToken());
                    byte[] response_byte = aesDecrypt(data, keyToken);
                    if(IMChannel.DEBUG) {
                        WxLog.d(TAG, "decryptCloudResponse:" + new String(response_byte, "UTF-8"));
                    }
                    if(null!=response_byte)
                        response = new String(response_byte, "UTF-8");

                } catch (UnsupportedEncodingException e2) {
                    WxLog.w(TAG, e2);
                    WxLog.e("WxException", e2.getMessage(), e2);
                } catch (IllegalBlockSizeException e) {
                    // The undecodable reply is logged as text to help diagnosis.
                    WxLog.w(TAG, new String(result));
                    WxLog.e("WxException", e.getMessage(), e);
                } catch (Exception e) {
                    WxLog.e("WxException", e.getMessage(), e);
                }

            }
            try {
                // Fallback used whenever both the JSON and the decryption paths left no result.
                if (response == null) {
                    response = new String(result, "UTF-8");
                }

            } catch (UnsupportedEncodingException e) {
                WxLog.w(TAG, e);
                WxLog.e("WxException", e.getMessage(), e);
            }
        }

        return response;
    }


    /**
     * Decrypts with AES in ECB mode with PKCS5 padding. It returns null on algorithm, padding or
     * key errors, but lets IllegalBlockSizeException reach decryptResponse, which logs the raw
     * reply.
     */
    private static byte[] aesDecrypt(byte[] data, String keyString)
            throws IllegalBlockSizeException {
        byte[] encrypted = null;
        SecretKeySpec key = buildAesKey(keyString);

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            encrypted = cipher.doFinal(data);
            return encrypted;
        } catch (NoSuchAlgorithmException e) {
            WxLog.w(TAG, e);
            WxLog.e("WxException", e.getMessage(), e);
        } catch (NoSuchPaddingException e) {
            WxLog.w(TAG, e);
            WxLog.e("WxException", e.getMessage(), e);
        } catch (BadPaddingException e) {
            WxLog.w(TAG, e);
            WxLog.e("WxException", e.getMessage(), e);
        } catch (InvalidKeyException e) {
            WxLog.w(TAG, e);
            WxLog.e("WxException", e.getMessage(), e);
        }

        return null;
    }

    /**
     * Builds a key of exactly 32 characters, so 32 ASCII characters give a 32-byte AES key.
     */
    private static SecretKeySpec buildAesKey(String uniqToken){
        if(uniqToken == null){
            uniqToken = "";
        }
        StringBuffer keyString = new StringBuffer(32);
        keyString.append(uniqToken);
        // Pads short input with '0' characters. For example, "abc" becomes "abc" followed by 29
        // zeros.
        while(keyString.length() < 32){
            keyString.append("0");
        }
        // Longer input is cut to its first 32 characters.
        if(keyString.length() > 32){
            keyString.setLength(32);
        }


        byte[] keyBytes = null;
        try {
            keyBytes = keyString.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            WxLog.e("WxException", e.getMessage(), e);
        }

        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        return key;
    }


}
