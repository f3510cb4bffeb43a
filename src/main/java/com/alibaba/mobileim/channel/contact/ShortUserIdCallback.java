/*
 * Wraps an IWxCallback and turns a successful string response into a short user id before passing
 * it on; any unusable response becomes an error on the wrapped callback.
 */
package com.alibaba.mobileim.channel.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;

public class ShortUserIdCallback implements IWxCallback {
    private IWxCallback callback;
    
    public ShortUserIdCallback(IWxCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object... result) {
        if (null != callback) {
            if (null != result && result.length != 0){
                String json = (String)result[0];
                // 用户id位于第一对单引号之间
                String[] users = json.split("'");
                // For "x='abc'", split gives ["x=", "abc"] and the id is abc. With no quote the
                // array has one element, and the whole response is reported with error code 255,
                // as is the unknown-marker literal.
                if (users.length > 1) {
                    String user = users[1].trim();
                    if (!user.equals("cntaobaounknown")) {
                        String shortId = AccountUtils.getShortUserID(user);
                        callback.onSuccess(shortId);
                        return;
                    }
                }
                onError(255, (String) result[0]);
            }else{
                // An empty or null result array is reported as error 1 with an empty description.
                onError(1, "");
            }
        }
    }

    @Override
    public void onError(int errCode, String description) {
        if (null != callback) {
            callback.onError(errCode, description);
        }
    }

    @Override
    public void onProgress(int process) {
    }

}
